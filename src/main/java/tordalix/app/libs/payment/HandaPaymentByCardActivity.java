/*
 * Runs a card payment in a WebView. onCreate checks the member and item extras, sets up the
 * WebView and sends a "pay.card" request, and getUrlResult loads the page URL from the reply.
 * CustomWebView then sorts each navigation. Links that match its substring list are handed to
 * other apps, or to a market search when the target app is missing. "toapp:success:…" and
 * "toapp:fail:…" URLs call the abstract result methods, and a URL ending in "close" finishes the
 * Activity. For the bank-pay scheme, getCallbackparam stores the decoded request's callback
 * params, the bank app is started for a result, and onActivityResult posts its answer with those
 * params back into the WebView.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tordalix.app.libs.HALApplication;
import tordalix.app.libs.R;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.RetrofitModel;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 신용카드결제 결제 정보를 표시하기 위한 Activity
 * Activity를 상속하여 추가해야 함.
 * ActivityManifest.xml에 등록해야 함.
 */
public abstract class HandaPaymentByCardActivity extends Activity
{
	/**
	 * 결제가 성공적으로 이루어졌을 때 호출되는 추상 함수.
	 * @param item_no 상품번호
	 */
	public abstract void onSuccessPayment(String item_no);
	/**
	 * 결제에 실패했을 때 호출되는 추상 함수.
	 */
	public abstract void onFailedPayment();
	
	/**
	 * Request code that links startActivityForResult for the bank app to the check in
	 * onActivityResult.
	 */
	private final int REQ_KFTC = 1;
	private WebView _webview;
	String strItemNo = null;
	private String strUserNo = null;
	
	/**
	 * getCallbackparam fills these before the bank app starts, and onActivityResult reads them
	 * back. They stay null if the request data lacks them, and a later launch overwrites them.
	 */
	private String mCallbackparam1;
	private String mCallbackparam2;
	private String mCallbackparam3;
	
	String strFromMethod = null;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    Intent intent = getIntent();

		strUserNo = intent.getExtras().getString("mem_no");
		
		// finish() returns normally, so each return is what stops setup when "mem_no" or "item_no"
		// is missing or empty.
		if (strUserNo == null || strUserNo.length() == 0)
		{
			finish();
			return;
		}

		strItemNo = intent.getExtras().getString("item_no");
		
		if ( (strItemNo == null || strItemNo.toString().length() == 0) )
		{
			finish();
			return;
		}
		
		// May be null; in that case "item_code_opt" is left out of the request.
		String strItemCodeOtp = intent.getExtras().getString("item_code_opt");
		
	    if ( intent.hasExtra("from_method") ) strFromMethod = intent.getExtras().getString("from_method");
		
	    setContentView(R.layout.handa_activity_common_payment);
	    
	    _webview = (WebView)findViewById(R.id.webview);
	    
	    DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
         
        if(metrics.densityDpi==DisplayMetrics.DENSITY_HIGH)
        {
        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        else if(metrics.densityDpi==DisplayMetrics.DENSITY_MEDIUM)
        {
        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        else if(metrics.densityDpi==DisplayMetrics.DENSITY_LOW)
        {
        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }

        _webview.getSettings().setLoadWithOverviewMode(true);
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.setWebChromeClient(new CustomWebChrome());                     // Alert 받기
		_webview.setWebViewClient(new CustomWebView());
		_webview.addJavascriptInterface(new JavaScriptExtention(), "android");	// 웹페이지에서 호출할 인터페이스
		_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		_webview.getSettings().setUseWideViewPort(true);
		
		RetrofitModel req = new RetrofitModel(this);
	    req.addParam("mem_no", strUserNo);
	    req.addParam("item_no", strItemNo);
	    if ( strItemCodeOtp != null ) req.addParam("item_code_opt", strItemCodeOtp);
	    req.addParam("by_app", "true");
	    if ( strFromMethod != null ) req.addParam("from_method", strFromMethod);
	    req.setResultHandler(getUrlResult);
	    req.callBackHttp("pay.card");
	}
	
	/**
	 * 웹뷰 호출시 전달받은 URL을 로딩.
	 */
	private Handler getUrlResult = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// The reply must be a JSONObject with a boolean "result". On true its "poq_url" is
			// loaded; on false any "errmsg" is shown; JSON errors are only logged.
			if ( msg.obj != null )
			{
				JSONObject m = (JSONObject)msg.obj;
					
				try {
					if (m.getBoolean("result"))
					{
						String strUrl = m.getString("poq_url");
						_webview.loadUrl(strUrl);
					}
					else
					{
						if ( !m.isNull("errmsg")) new AlertDialog(HandaPaymentByCardActivity.this, m.getString("errmsg"), false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			// prevPage is the only sender; a WebView with no back history stays where it is.
			if( msg.what == 0 && _webview.canGoBack() )
			{
				_webview.goBack();
			}
		}
	};
	
	private class JavaScriptExtention
	{
		@JavascriptInterface
		public void payResult(String message)
		{
			onSuccessPayment(strItemNo);
		}
		@JavascriptInterface
		public void closePage()
		{
			finish();
		}
		@JavascriptInterface
		public void setKeyboard(String str)
		{
			
		}
		@JavascriptInterface
		public void prevPage()
		{
			// Runs on the bridge thread, so the WebView is checked and moved on the UI thread.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Back key 눌렀을 때 결제를 중단할지 확인 Dialog표시.
	 * 확인을 누르면 Activity를 종료함.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed to show the confirm dialog, which finishes only if isOk is true
		// on dismiss. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
			final AlertDialog dg = new AlertDialog(this, "결제를 중단하시겠습니까?", true);
			dg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if ( dg.isOk() ) finish();
				}
				
			});
			dg.show();
			
			return true;
        }
		return false;
	}
	
	/**
	 * 웹뷰의 {@link WebViewClient}를 상속하는 클래스.
	 * Url이 로딩될 때 CustomWebView 내부의 {@link WebViewClient#shouldOverrideUrlLoading} 함수를 통해 로딩될 URL을 가로챔.
	 * 
	 */
	private class CustomWebView extends WebViewClient
	{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// These are plain substring tests anywhere in the URL, so broad entries like "market"
			// or ".apk" match any URL containing those letters, including query text.
			if( url.contains("DroidXAntivirus.apk") || 
					url.contains("droidxantivirus") ||
					url.contains("droidx3host") ||
					url.contains("vguardstart") ||
					url.contains("vguardcheck") ||
					url.contains("vguardend") ||
					url.contains("ahnlabv3mobileplus") ||
					url.contains("lottecard") ||
					url.contains("smshinhanansimclick") ||
					url.contains("smhyundaiansimclick") ||
					url.contains("hdcardappcardansimclick") ||
					url.contains("http://m.ahnlab.com/kr/site/download") ||
					url.contains(".apk") ||
					url.contains("shinhan-sr-ansimclick") ||
					url.contains("lottesmartpay") ||
					url.contains("mpocket.online.ansimclick") ||
					url.contains("ansimclickscard") ||
					url.contains("ispmobile") || url.contains("market") || url.contains("mvaccinestart") ||
					url.contains("kftc-bankpay") ||
					url.contains("cloudpay") ||
					url.contains("hanaansim") || url.contains("citispayapp") ||
					url.contains("appcard") ) 
			{
				try
				{
					Intent excepIntent = null;
					try {
						 // Builds an Intent from the URL; a malformed one returns false, so the
						 // WebView loads the URL itself.
						 excepIntent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException e1) {
						 return false;
					}
					
					// Only intent-scheme URLs go through the package lookup; any other matched URL
					// is opened with ACTION_VIEW as it is.
					if (url.startsWith("intent"))
					{
						// 앱이 설치되어 있지 않으면 마켓 검색으로 이동
						if (getPackageManager().resolveActivity(excepIntent, 0) == null) {
			                String packagename = excepIntent.getPackage();
			                if (packagename != null) {
			                    Uri uri = Uri.parse("market://search?q=pname:" + packagename);
			                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                    startActivity(intent);
			                    return true;
			                }
			            }
						if ( url.contains("kftc-bankpay") )
						{
							// Cuts off a leading part whose length equals the fixed bank-pay
							// prefix plus the configured scheme and callback address, then appends
							// "&". The data string must be at least that long, or substring
							// throws.
							String requestData = excepIntent.getDataString().substring(("kftc-bankpay://eftpay?callbackfunc=" + ((HALApplication)getApplicationContext()).getSettings().scheme() + "https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp").length()) + "&";
							
							String str = requestData;
							try {
								str = URLDecoder.decode(requestData, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							getCallbackparam(str);
							
							Intent intent = new Intent(Intent.ACTION_MAIN);
							// The component is explicit, so if that app is not installed,
							// startActivityForResult throws ActivityNotFoundException, which the
							// catch below handles.
							ComponentName componet = new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity");
							intent.setComponent(componet);
							intent.putExtra("requestInfo", str);
							startActivityForResult(intent, REQ_KFTC);
							
							return true;
						}
							
						// Other intent URLs open the Intent's data string with ACTION_VIEW, not
						// the parsed Intent itself.
						Uri uri = Uri.parse(excepIntent.getDataString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					}
					else {
						Uri excepUri = Uri.parse(url);
						Intent excepNIntent = new Intent(Intent.ACTION_VIEW, excepUri);
						
						startActivity(excepNIntent);
						
						return true;
					}
				} catch (ActivityNotFoundException ex) {
			        ex.printStackTrace();
				}
				
				// Reached only after ActivityNotFoundException; returning false lets the WebView
				// try the URL.
				return false;
			}
			
			// Splits on every colon, so "toapp:success:abc" gives three parts and passes.
			// "toapp:success:a:b" gives four and falls through to the checks below.
			String[] arr = url.split(":");
			if( arr.length == 3 )
			{
				
				if( arr[0].compareTo("toapp") == 0 )
				{
					try {
						URLDecoder.decode(arr[2],"utf-8");
					} catch (UnsupportedEncodingException e) {}
					
					if( arr[1].compareTo("success") == 0 )
					{
						onSuccessPayment(strItemNo);
					}
					else if( arr[1].compareTo("fail") == 0 )
					{
						//결제 실패
						onFailedPayment();
					}
					// Any three-part "toapp" URL is consumed, even when the middle part is neither
					// "success" nor "fail".
					return true;
				}
			}
			
			// For ".../close" the last segment is "close". The load still goes on, because the
			// superclass result is returned.
			String tmp = url.substring( url.lastIndexOf( "/" ) + 1 );
			
			if ( tmp.equals("close") )
			{
				finish();
			}
			
		    return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	
	/**
	 * Walks the "&"-separated fields and keeps the text after each callbackparam prefix. With
	 * "x=1&callbackparam2=B&", mCallbackparam2 becomes "B"; a repeated key keeps its last value.
	 */
	private void getCallbackparam(String requestInfo)
	{
		String[] fields = requestInfo.split("&");
		for (int i = 0; i < fields.length; i++) 
		{
			if (fields[i].startsWith("callbackparam1="))
				mCallbackparam1 = fields[i].substring("callbackparam1=".length());
			else if (fields[i].startsWith("callbackparam2="))
				mCallbackparam2 = fields[i].substring("callbackparam2=".length());
			else if (fields[i].startsWith("callbackparam3="))
				mCallbackparam3 = fields[i].substring("callbackparam3=".length());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled bank app may return no data; the page then stays as it is.
		if (requestCode == REQ_KFTC && data != null)
		{
			// Missing extras or params appear as the text "null" in the joined string.
			String result = "";
			String bankpay_code = data.getExtras().getString("bankpay_code");
			String bankpay_value = data.getExtras().getString("bankpay_value");
			String hd_ep_type = data.getExtras().getString("hd_ep_type");
			String callbackparam1 = mCallbackparam1;
			String callbackparam2 = mCallbackparam2;
			String callbackparam3 = mCallbackparam3;
			String launchmode = "android_app";
			
			result += "bankpay_code=" + bankpay_code
					+ "&bankpay_value=" + bankpay_value
					+ "&hd_ep_type=" + hd_ep_type
					+ "&callbackparam1=" + callbackparam1
					+ "&callbackparam2=" + callbackparam2
					+ "&callbackparam3=" + callbackparam3
					+ "&launchmode=" + launchmode;
			
			_webview.clearHistory();
            _webview.postUrl("https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp", EncodingUtils.getBytes(result, "BASE64"));
		}
	}
	
	/**
	 * 웹뷰의 {@link WebChromeClient}를 받아서 접속한 URL의 이벤트를 가로채는 부분.
	 */
	private class CustomWebChrome extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{	
			try
			{
				// Returning true replaces the page's own alert. Calling confirm() on dismiss, or
				// at once if the dialog fails, lets the waiting page script continue.
				AlertDialog dg = new AlertDialog(view.getContext(), message, false);
				dg.setOnDismissListener(new DialogInterface.OnDismissListener(){
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						result.confirm();
					}
					
				});
				dg.show();
			}
			catch(Throwable t)
			{
				result.confirm();
				t.printStackTrace();
			}
			
			return true;
		}
	}
}
