/*
 * Shows the app's web pages in a WebView inside a swipe-to-refresh layout and routes every link
 * the page opens. App-server pages are loaded in the same view, while mail, phone, map and outside
 * links are handed to other apps through intents. The interface methods let outside code reload,
 * load a URL or go back. The fragment reports back by setting Main2Activity's header, popup and
 * title. Main2Activity's static isAbout, isAreaInfo and isCheckPopup flags are shared with that
 * activity and decide how a back press unwinds.
 */
package handa.health.corona.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import handa.health.corona.R;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.interface_data.MainContent1UpdateDataChange;

public class MainContent01Fragment extends BaseRootFragment implements MainContent1UpdateDataChange {
    private View view;

    private WebView contentWebView;
    private SwipeRefreshLayout contentSwipeLayout;

    /**
     * Set by newInstance and handed to the JavaScript bridge. Because it is static, the last
     * newInstance call sets it for every instance.
     */
    private static Context ctx;

    /**
     * Updated by the first load, by loadUrl and by in-app link navigation. It is not updated by
     * reload or by goBack.
     */
    private String load_end_url = ""; //마지막 호출 URL

    public static MainContent01Fragment newInstance(Context context) {
        ctx = context;

        MainContent01Fragment fragment = new MainContent01Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept. A later onCreateView returns it as it is, so the WebView
        // keeps its page and history instead of loading the start page again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main_content_01, container, false);

            initView(view);
            controlView();
        }
        return view;
    }

    private void initView(View view) {
        contentWebView = view.findViewById(R.id.contentWebView);
        contentSwipeLayout = view.findViewById(R.id.contentSwipeLayout);
    }

    private void controlView() {
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClientClass());
        contentWebView.setWebChromeClient(new WebViewChromeClient());
        // Page scripts can reach this object under the name Corona. Only methods marked
        // @JavascriptInterface can be called from the page.
        contentWebView.addJavascriptInterface(new MainContent01Fragment.JavaScriptInterface(ctx), "Corona");

        //최초 로딩 URL
        load_end_url = "http://www.app-server.example/app/corona1.php";
        contentWebView.loadUrl(getUrl("http://www.app-server.example/app/corona1.php"));

        //refresh
        this.contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //리프래쉬
                contentWebView.reload();
                //end
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                contentSwipeLayout.setRefreshing(false);
                            }
                        }, 500);
            }
        });

    }

    //웹을 이전페이지로 이동
    private void canGoBack(){
        if( contentWebView.canGoBack() && Main2Activity.isAbout == true ){
            contentWebView.goBack();
            Main2Activity.isAbout = false;

            if(Main2Activity.getInstance() != null)
                Main2Activity.getInstance().showAboutTitleHeader(false);

        }else if( contentWebView.canGoBack() && Main2Activity.isAreaInfo == true ){
            contentWebView.goBack();
            Main2Activity.isAreaInfo = false;

            if(Main2Activity.getInstance() != null)
                Main2Activity.getInstance().showAboutTitleHeader(false);

        }else if( contentWebView.canGoBack() && Main2Activity.isCheckPopup == true ){
            contentWebView.goBack();
            Main2Activity.isCheckPopup = false;

            if(Main2Activity.getInstance() != null)
                Main2Activity.getInstance().checkPopup(false);


        }else if(contentWebView.canGoBack()){
            contentWebView.goBack();

        }else{
            if(Main2Activity.getInstance() != null)
                Main2Activity.getInstance().back();
        }
    }

    @Override
    public void refresh() {
        // View.post queues the work on the UI thread, so refresh and loadUrl can be called from a
        // thread other than the main one.
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                contentWebView.reload();
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        contentWebView.post(new Runnable() {
            @Override
            public void run() {
                // load_end_url is set inside the runnable, so it changes only when the load is
                // actually issued.
                load_end_url = url;
                contentWebView.loadUrl(url);
            }
        });
    }

    @Override
    public void goBack() {
        canGoBack();
    }

    @Override
    public void update() {

    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendAlarmToggle(String result) {
        }
    }

    /**
     * Returns its argument unchanged, both for the first load and for the area page load.
     */
    private String getUrl(String url) {
        return url;
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("app_log", "url : " + url);
            if (url.indexOf("map.corona") != -1 || url.indexOf("&pop=news") != -1 || url.indexOf("maker-site.example") != -1
                    || url.indexOf("coupang") != -1) {
                //새로창에서 켜진다.
                Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
                startActivity(intent);
            }
            else if(url.indexOf("mailto:") !=-1){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            }
            else if(url.indexOf("tel:") !=-1){
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
            else if(url.indexOf("corona5")!=-1) {

            }
            else if(url.indexOf("navermaps") != -1) {
                Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage limits the intent to that one map app's package.
                intent.setPackage("com.nhn.android.nmap");
                startActivity(intent);
            }
            else if(url.indexOf("geo") != -1){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            else if(url.indexOf("location") != -1){
                Log.e("app_log", "url : " + url);
            }
            else if(url.indexOf("pop_test.php") != -1){

                // Tells Main2Activity the popup page is showing, then loads that page in this same
                // WebView.
                if(Main2Activity.getInstance() != null)
                    Main2Activity.getInstance().checkPopup(true);

                load_end_url = url;
                view.loadUrl(url);
            }else{
                // Every other link first tells Main2Activity that the popup is no longer showing.
                if(Main2Activity.getInstance() != null)
                    Main2Activity.getInstance().checkPopup(false);

                // URLs for the listed in-app pages, or any URL on the app server, stay in this
                // WebView. Anything else goes to an outside viewer through ACTION_VIEW.
                if( url.indexOf("corona1.php") != -1 || url.indexOf("corona2.php") != -1 || url.indexOf("corona3.php") != -1 ||
                        url.indexOf("corona4.php") != -1 || url.indexOf("info.php") != -1 || url.indexOf("move_local.php") != -1 ||
                        url.indexOf("corona3-3.php") != -1|| url.indexOf("corona3-5.php") != -1 || url.indexOf("corona3-2.php") != -1 ||
                        url.indexOf("corona3-6.php") != -1|| url.indexOf("corona3-4.php") != -1 || url.indexOf("app-server.example") != -1 ){

                    // An area page (corona2.php?area=) also sets isAreaInfo and shows the titled
                    // header. The next goBack then steps back and hides the header again.
                    if(url.indexOf("corona2.php?area=") != -1){
                        Main2Activity.isAreaInfo = true;

                        //타이틀 변경
                        if(Main2Activity.getInstance() != null)
                            Main2Activity.getInstance().setHeaderTitle("우리동네");

                        //타이틀 푸시
                        if(Main2Activity.getInstance() != null)
                            Main2Activity.getInstance().showAboutTitleHeader(true);

                        load_end_url = getUrl(url);
                        contentWebView.loadUrl(getUrl(url));

                    }else{
                        load_end_url = url;
                        view.loadUrl(url);
                    }

                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }

            }
            return true;
        }
    }

    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Replaces the WebView's own alert with the app's dialog. Returning true tells the
            // WebView the alert is handled here. The page's JsResult is confirmed from the dismiss
            // listener when the dialog reports OK.
            CommonAlertDialog dg = new CommonAlertDialog(getActivity(), "우리동네 백신", message, false);
            dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dg.isOk()) {
                        result.confirm();
                    }
                }
            });
            dg.show();
            return true;
        }

    }
}
