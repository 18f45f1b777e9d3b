/*
 * Shows an automatic-payment page in a WebView. onCreate checks the member and item numbers from
 * the launching Intent, sets up the WebView and sends an "auto.pay" request. The reply goes to
 * getUrlResult, which loads the returned page URL. From then on the page drives the flow through
 * the "android" JavaScript bridge, while URLs ending in "close" finish the Activity. Back-key
 * presses and page alerts become the library's AlertDialog. prevPage goes through a main-thread
 * Handler because bridge calls arrive on another thread.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import tordalix.app.libs.R;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.RetrofitModel;

import org.json.JSONObject;

/**
 * 자동 결제의 결제 정보를 표시하기 위한 Activity
 * Activity를 상속하여 추가해야 함.
 * ActivityManifest.xml에 등록해야 함.
 */
public abstract class HandaPaymentByAutoActivity extends Activity
{
	/**
	 * Holds the "mem_no" extra. onCreate finishes the Activity when it is null or empty, so later
	 * code only runs with a non-empty value.
	 */
	private String strUserNo = null;
	String strItemNo = null;
	
	/**
	 * 결제가 성공적으로 이루어졌을 때 호출되는 추상 함수.
	 * @param item_no 상품번호
	 */
	public abstract void onSuccessPayment(String item_no);
	/**
	 * 결제에 실패했을 때 호출되는 추상 함수.
	 */
	public abstract void onFailedPayment();
	
	private WebView _webview;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    Intent intent = getIntent();

		strUserNo = intent.getExtras().getString("mem_no");
		
		// finish() does not end onCreate, so the return is what stops an invalid launch from
		// building the view and sending the request.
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
		
	    setContentView(R.layout.handa_activity_common_payment);
	    
	    _webview = (WebView)findViewById(R.id.webview);
		
	    DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
         
        // Only the exact high, medium and low densities choose a zoom; any other density keeps the
        // WebView default.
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
        

        WebSettings webViewSettings = _webview.getSettings();
 
        webViewSettings.setJavaScriptEnabled(true);                           // 자바스크립트허용
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);       // 자바스크립트새창(멀티윈도우) 띄우기 허용
        webViewSettings.setPluginState(WebSettings.PluginState.ON);            // 플러그인 허용


        _webview.setWebChromeClient(new CustomWebChrome());                     // Alert 받기
		_webview.setWebViewClient(new CustomWebView());
		// Page script reaches JavaScriptExtention as window.android.
		_webview.addJavascriptInterface(new JavaScriptExtention(), "android");	// 웹페이지에서 호출할 인터페이스
		
		RetrofitModel req = new RetrofitModel(this);
	    req.addParam("mem_no", strUserNo);
	    req.addParam("item_no", strItemNo);
	    req.addParam("pay_method", intent.getExtras().getString("pay_method"));
	    req.setResultHandler(getUrlResult);
	    req.callBackHttp("auto.pay");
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
			
			String tmp = url.substring( url.lastIndexOf( "/" ) + 1 );
			
			if ( tmp.equals("close") )
			{
				finish();
			}
			
		    return super.shouldOverrideUrlLoading(view, url);
		}
	}
	/**
	 * 웹뷰 호출시 전달받은 URL을 로딩.
	 */
	private Handler getUrlResult = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Expects a JSONObject reply with a boolean "result"; a null obj is ignored.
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
						// A failed reply without "errmsg" shows nothing, and JSON errors such as a
						// missing "poq_url" are only logged.
						if ( !m.isNull("errmsg")) new AlertDialog(HandaPaymentByAutoActivity.this, m.getString("errmsg"), false).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * 웹뷰의 {@link tordalix.app.libs.payment.HandaPaymentByAutoActivity.JavaScriptExtention#prevPage}를 관리하기 위한 핸들러.
	 */
	Handler handler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			// prevPage only ever sends what 0; with no back history nothing happens.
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
		// Back is always consumed and opens the confirm dialog, which finishes only if isOk is
		// true on dismiss. Other keys return false without calling super.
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
	 * 웹뷰의 {@link WebChromeClient}를 받아서 접속한 URL의 이벤트를 가로채는 부분.
	 */
	private class CustomWebChrome extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			try
			{
				// Returning true replaces the page's own alert. Calling confirm() on dismiss lets
				// the page script, which waits on the alert, continue.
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
				// If the dialog cannot be built or shown, confirming at once keeps the page from
				// waiting forever.
				result.confirm();
				t.printStackTrace();
			}
			
			return true;
		}
	}
}
