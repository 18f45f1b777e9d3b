/*
 * Runs a phone-payment page inside a WebView and hands its result to a subclass. onCreate requires
 * member and item numbers from the Intent, wires the WebView's chrome client, URL handler and
 * "android" bridge, and then posts "pay.phone" through RetrofitModel. That order matters, because
 * getUrlResult writes the returned URL into _webview. Success or failure reaches onSuccessPayment
 * or onFailedPayment through "toapp:" URLs or bridge calls. Back-key confirmation, closePage and a
 * URL ending in "close" each finish the activity.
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public abstract class HandaPaymentByPhoneActivity extends Activity {
	private WebView _webview;
	private String strUserNo = null;
	String strFromMethod = null;
	String strItemNo = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent it = getIntent();
		// An absent or empty mem_no finishes the activity before setContentView, so no request is
		// sent.
		strUserNo = it.getExtras().getString("mem_no");
		if (strUserNo == null || strUserNo.length() == 0) {
			finish();
			return;
		}
		strItemNo = it.getExtras().getString("item_no");
		// item_no must be non-empty as well; it is the value given to onSuccessPayment.
		if (strItemNo == null || strItemNo != null && strItemNo.toString().length() == 0) {
			finish();
			return;
		}
		String strItemCodeOpt = it.getExtras().getString("item_code_opt");
		if(it.hasExtra("from_method") == true) {
			strFromMethod = it.getExtras().getString("from_method");
		}
		setContentView(R.layout.handa_activity_common_payment);
		
		_webview = (WebView) findViewById(R.id.webview);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Zoom is set only for high, medium or low density; other densities leave the default.
		switch (metrics.densityDpi) {
	        case DisplayMetrics.DENSITY_HIGH:
	        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	            break;
	        case DisplayMetrics.DENSITY_LOW:
	        	_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
	            break;
	    }

		WebSettings set = _webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setPluginState(WebSettings.PluginState.ON);

		_webview.setWebChromeClient(new CustomWebChrome());
		_webview.setWebViewClient(new CustomWebView());
		// Script on the page calls JavaScriptExtention methods through the global name "android".
		_webview.addJavascriptInterface(new JavaScriptExtention(), "android");

		RetrofitModel http = new RetrofitModel(this);
		http.addParam("mem_no", strUserNo);
		http.addParam("item_no", strItemNo);
		if(strItemCodeOpt != null) http.addParam("item_code_opt", strItemCodeOpt);
		http.addParam("by_app", "true");
		if(strFromMethod != null)
		{
			http.addParam("from_method", strFromMethod);
		}
		// Registered before callBackHttp, so the reply JSON arrives in getUrlResult.
		http.setResultHandler(getUrlResult);
		http.callBackHttp("pay.phone");

	}
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back is swallowed in all cases and never navigates WebView history; finish() runs only
		// when the dialog ends with isOk(). Other keys return false.
		if(KeyCode == KeyEvent.KEYCODE_BACK){
			final AlertDialog dg = new AlertDialog(HandaPaymentByPhoneActivity.this, "결제를 중단하시겠습니까?", true); // true 선택
			dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface arg) {
					if (dg.isOk()) {
						finish();
					}
				}
			});
			dg.show();
			return true;
		}
		return false;
	}
	private class CustomWebView extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "toapp:fail:y" splits into three parts and calls onFailedPayment. A URL with one or
			// three-plus colons whose first part is not "toapp" skips this block.
			String[] urlParts = url.split(":");
			//url 스플릿( 앱:상태:전달파라미터)
			if (urlParts.length == 3) {
				if(urlParts[0].compareTo("toapp") == 0) {
					try { URLDecoder.decode(urlParts[2], "utf-8"); } catch(UnsupportedEncodingException e) { }
					if(urlParts[1].compareTo("success") == 0) {
						onSuccessPayment(strItemNo);
					} else if(urlParts[1].compareTo("fail") == 0) {
						onFailedPayment();
					}
					// Any three-part toapp URL is swallowed here, even with an unknown status.
					return true;
				}
			}

			// lastIndexOf("/") + 1 takes the final segment, so ".../close" finishes the activity.
			// The method still falls through to the default return.
			String res = url.substring(url.lastIndexOf("/") + 1);
			if( res.equals("close") ){
				finish();
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	private class CustomWebChrome extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final  JsResult result) {
			// confirm() waits for dismissal so the page resumes only after the user closes the
			// dialog; if building or showing the dialog throws, it confirms immediately.
			try {
				AlertDialog dialog = new AlertDialog(view.getContext(), message, false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						result.confirm();
					}
				});
				dialog.show();
			}catch(Throwable e){
				result.confirm();
				e.printStackTrace();
			}
			return true;
		}
	}

	private class JavaScriptExtention {
		@JavascriptInterface
		public void payResult(String str) {
			// The string from the page is not read; the call alone signals success.
			onSuccessPayment(strItemNo);
		}
		@JavascriptInterface
		public void setKeyboard(String str) {
		}
		@JavascriptInterface
		public void prevPage() {
			// Runs on the bridge thread, so the WebView is checked and moved on the UI thread.
			handler.sendEmptyMessage(0);
		}
		@JavascriptInterface
		public void closePage() {
			// Finishes without asking, unlike the back key.
			finish();
		}
	}
	/**
	 * Only what == 0 is handled, posted by prevPage; it moves back only when history exists.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (_webview.canGoBack()) _webview.goBack();
					break;
			}
		}
	};
	private Handler getUrlResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages without obj are skipped. A true "result" loads "poq_url"; a false one shows
			// "errmsg" when not null. JSON errors are printed and nothing is loaded.
			if(msg.obj != null){
					JSONObject returnObject = (JSONObject)msg.obj;
					try {
						if (returnObject.getBoolean("result")) {
							String strBillUrl = returnObject.getString("poq_url");
							_webview.loadUrl(strBillUrl);
						} else {
							if(!returnObject.isNull("errmsg")) {
								AlertDialog dialog = new AlertDialog(HandaPaymentByPhoneActivity.this, returnObject.getString("errmsg"), false);
								dialog.show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	};

	/**
	 * Reached from the URL handler or the bridge's payResult, so subclasses may see it twice for
	 * one payment.
	 */
	public abstract void onSuccessPayment(String strItemNo);
	public abstract void onFailedPayment();
}
