/*
 * Shows the page named by the "url" extra in a WebView with JavaScript enabled, under the "title"
 * extra. Every link is loaded inside the same WebView. JavaScript alert() calls appear as a
 * CommonAlertDialog. Back steps through the WebView history before it closes the screen. Pulling
 * down reloads the starting URL.
 */
package handa.health.corona.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import handa.health.corona.R;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.util.GpsInfo;

public class BannerWebActivity extends BaseActivity {
    private String web_url;
    private String locale_parm = "";
    private String strTitle = "";
    private String url_page5 ;
    private String url_end ;
    private TextView tvLocale, tvTitle;
    private RelativeLayout btnBack;
    private WebView contentWebView;
    private LinearLayout btnRefreshLocal, llayoutForLocale, llayoutForTopBtn;

    private SwipeRefreshLayout contentSwipeLayout;

    private boolean isRefreshLocale = false;
    private boolean isLoadNotGpsLocation = false;
    private GpsInfo gpsInfo;


    public static final int PERMISSION_REQUEST_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_area_web layout; the top button row that layout contains is hidden
        // in initController.
        setContentView(R.layout.activity_area_web);
        Intent intent = getIntent();
        if (intent.hasExtra("url"))
            web_url = intent.getExtras().getString("url");
        if(intent.hasExtra("title"))
            strTitle = intent.getExtras().getString("title");

        init();
        initController();

    }
    private void init(){
        btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        contentWebView = (WebView) findViewById(R.id.contentWebView);
        contentSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.contentSwipeLayout);
        btnRefreshLocal = (LinearLayout) findViewById(R.id.btnRefreshLocal);
        tvLocale = (TextView) findViewById(R.id.tvLocale);
        llayoutForLocale = (LinearLayout) findViewById(R.id.llayoutForLocale);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTopBtn = findViewById(R.id.llayoutForTopBtn);
    }

    private void initController(){
        tvTitle.setText(strTitle);
        llayoutForTopBtn.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the URL from the intent rather than the current page, so a refresh after
                // following links goes back to the start page.
                contentWebView.loadUrl(web_url);

                Handler handler = new Handler();
                // The refresh spinner is stopped after a fixed 500 ms, whether or not the page has
                // finished loading.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentSwipeLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClientClass());
        contentWebView.setWebChromeClient(new WebViewChromeClient());
        contentWebView.loadUrl(Uri.parse(web_url)+"");

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back first walks back through the WebView history; the activity closes only when there is no
     * earlier page.
     */
    private void canGoBack() {
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        canGoBack();
    }


    private class WebViewChromeClient extends WebChromeClient{
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The page's alert text becomes the dialog message under a fixed title; the false
            // argument is passed to the dialog unchanged.
            final CommonAlertDialog dg = new CommonAlertDialog(BannerWebActivity.this, "우리동네 백신", message, false);
            dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // result is confirmed only when the dialog reports OK; if it closes any other
                    // way, this listener calls neither confirm nor cancel.
                    if (dg.isOk())
                        result.confirm();
                }
            });
            // No dialog is shown while the activity is finishing, but true is still returned
            // below.
            if (!isFinishing())
                dg.show();
            // Returning true tells the WebView that this client handles the alert, so it shows no
            // default dialog.
            return true;
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("handa_log", "url : "+url);
            // Every URL is loaded in this WebView and never handed to another app. Returning true
            // stops the WebView's own handling, which the explicit loadUrl replaces.
            contentWebView.loadUrl(url);
            return true;
        }
    }




}
