/*
 * Shows a web page in a WebView. Four map pages get their query built from a locale and
 * coordinates, and any other URL is loaded as is. For the map pages, initController picks the
 * locale from the stored AppData slot 0, from GPS plus reverse geocoding (initLocationUrl and
 * GetAddressTask), or from a built-in default. It keeps the result in strDepth1..3, lat and lng,
 * and infoWebData turns those fields plus the tab state yn_all into the URL. Links tapped in the
 * page are routed by WebViewClientClass, either to external apps or back into this WebView.
 * onResume then reloads the page, skips once, or re-applies the stored locale, depending on flags
 * set by onUserLeaveHint and the link routing.
 */
package handa.health.corona.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import handa.health.corona.R;
import handa.health.corona.data.AppData;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class WebInfoActivity extends BaseActivity{

    /**
     * Set when location permission is granted but GPS gives no fix. refreshLocale then retries GPS
     * on a later resume, and clears the flag once a fix starts initLocationUrl or a stored
     * multi-part locale is reused.
     */
    private boolean isLoadNotGpsLocation;

    /**
     * Set only by the last branch of shouldOverrideUrlLoading, when a link outside the map site is
     * handed to an external viewer. onResume consumes it to skip one reload or refresh.
     */
    private boolean isLink;
    /**
     * Set by onUserLeaveHint and cleared by onResume after it reloads the page.
     */
    private boolean isOnUserLeaveHint;

    private RelativeLayout rlyBtn;
    private RelativeLayout btnBack;
    private TextView tvTitle;
    private TextView tvMenu01Default;
    private LinearLayout btnMenu01;
    private TextView tvMenu02Default;
    private LinearLayout btnMenu02;
    private TextView tvMenu01On;
    private LinearLayout btnMenuOn01;
    private TextView tvMenu02On;
    private LinearLayout btnMenuOn02;

    private TextView tvLocale;
    private LinearLayout btnRefreshLocal;
    private LinearLayout llayoutForLocale;

    /**
     * locale_parm holds the lat/lng query used only for the corona3-2 page. locale_parm2 holds the
     * depth/yn_all query used for the other three map pages.
     */
    private String locale_parm = "";
    private String locale_parm2 = "";
    private String web_url;
    private String strTitle = "";

    private GpsInfo gpsInfo;
    /**
     * When true, the next page load in infoWebData or initLocationUrl clears it again. It is set
     * only by the refresh-location button when a GPS fix is available.
     */
    private boolean isRefreshLocale;

    private RelativeLayout rlyCaptureLoading;

    /**
     * Stay 0 unless the intent supplies gps_lat/gps_lng. They are later overwritten from a GPS
     * fix, from stored slot 0 coordinates, or from Constant.Default_Area.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * The first, second and third space-separated parts of the current locale. strDepth3 is ""
     * when the locale has only two parts.
     */
    private String strDepth1, strDepth2, strDepth3;
    // "Y" shows the whole list, "N" filters by the current locale
    private String yn_all = "N";

    public static final int PERMISSION_REQUEST_CODE = 123;

    private WebView contentWebView ;
    private SwipeRefreshLayout contentSwipeLayout;

    /**
     * Per-page built URLs: url_page1 for corona3-3, url_page2 for corona3-4, url_page3 for
     * corona3-6 and url_page5 for corona3-2. url_end always holds the last URL chosen, for
     * logging.
     */
    private String url_page1, url_page2, url_page3, url_page4, url_page5;
    private String url_end;

    private LinearLayout llayoutForTopBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_web);

        // Extras are read before init and initController because initController branches on
        // web_url and uses strTitle, lat and lng. When no url extra is given, web_url stays null,
        // the map check fails and loadUrl gets null.
        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            web_url = intent.getExtras().getString("url");
        }
        if (intent.hasExtra("title")) {
            strTitle = intent.getExtras().getString("title");
        }

        if (intent.hasExtra("gps_lat")) {
            lat = intent.getExtras().getDouble("gps_lat");
        }

        if (intent.hasExtra("gps_lng")) {
            lng = intent.getExtras().getDouble("gps_lng");
        }

        // init must run first, because initController attaches listeners to and reads the views it
        // finds.
        init();
        initController();
    }

    private void init() {
        rlyBtn = (RelativeLayout)findViewById(R.id.rlyBtn);
        btnBack = (RelativeLayout)findViewById(R.id.btnBack);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvMenu01Default = (TextView)findViewById(R.id.tvMenu01Default);
        btnMenu01 = (LinearLayout) findViewById(R.id.btnMenu01);
        tvMenu02Default = (TextView)findViewById(R.id.tvMenu02Default);
        btnMenu02 = (LinearLayout) findViewById(R.id.btnMenu02);
        tvMenu01On = (TextView)findViewById(R.id.tvMenu01On);
        btnMenuOn01 = (LinearLayout) findViewById(R.id.btnMenuOn01);
        tvMenu02On = (TextView)findViewById(R.id.tvMenu02On);
        btnMenuOn02 = (LinearLayout) findViewById(R.id.btnMenuOn02);

        btnRefreshLocal = (LinearLayout)findViewById(R.id.btnRefreshLocal);
        tvLocale = (TextView)findViewById(R.id.tvLocale);
        llayoutForLocale = (LinearLayout)findViewById(R.id.llayoutForLocale);

        contentWebView = (WebView)findViewById(R.id.contentWebView) ;
        contentSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.contentSwipeLayout);

        llayoutForTopBtn = (LinearLayout)findViewById(R.id.llayoutForTopBtn);
        rlyCaptureLoading = (RelativeLayout)findViewById(R.id.rlyCaptureLoading);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Wires the back button, pull-to-refresh and WebView clients, then splits on web_url. The four
     * map pages get a locale, tab handlers and an initial load. Any other URL is loaded directly
     * with the top bar hidden.
     */
    private void initController() {
        tvTitle.setText(strTitle);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared on a fixed 500 ms timer, not when the reload finishes.
                contentWebView.reload();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentSwipeLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the WebView still handle the touch; the listener only logs
                // positions.
                LogUtil.i("handa_logs", " event : " + event.getY() + " getY : " + contentWebView.getY() + " , scroll Y :" + contentWebView.getScrollY());
                return false;
            }
        });

        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new WebViewClientClass());

        contentWebView.setWebChromeClient(new WebViewChromeClient());
        // Exposes JavaScriptInterface to page scripts under the name "Corona".
        contentWebView.addJavascriptInterface(new JavaScriptInterface(this), "Corona");
        gpsInfo = new GpsInfo(this);

        // map pages that take locale parameters
        if(web_url != null && (web_url.equals("https://www.mask-map.example/app/corona3-2.php") || web_url.equals("https://www.mask-map.example/app/corona3-3.php") || web_url.equals("https://www.mask-map.example/app/corona3-4.php") || web_url.equals("https://www.mask-map.example/app/corona3-6.php"))) {
            llayoutForTopBtn.setVisibility(View.VISIBLE);
            rlyBtn.setVisibility(View.VISIBLE);
            // corona3-2 shows the top area but hides rlyBtn, while the other three map pages keep
            // it visible.
            if(web_url != null && web_url.equals("https://www.mask-map.example/app/corona3-2.php"))
                rlyBtn.setVisibility(View.GONE);

            // Gives url_end a value before any locale-based URL is built.
            url_end = web_url;

            // Slot 0 holds the locale as space-separated parts, e.g. "A B C" gives depth1 A,
            // depth2 B, depth3 C; "A B" leaves depth3 empty.
            String locale = AppData.getInstance().getStrLocale2(0);
            if(locale != null && locale.length() > 0) {
                if(locale.indexOf(" ") != -1) {
                    String location[] = locale.split(" ");

                    strDepth1 = location[0];
                    strDepth2 = location[1];
                    strDepth3 = location.length > 2 ? location[2] : "";
                    // The label differs by page: corona3-3 shows the first two parts, the others
                    // show the last two. For "A B", corona3-3 shows "A B" and the others show "B"
                    // after trim.
                    if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText(location[0] + " " + location[1]);
                    else tvLocale.setText((strDepth2 + " " + strDepth3).trim());

                    infoWebData();
                } else {
                    // A one-word locale cannot be split into depths, so it is replaced by the
                    // default locale and coordinates, and moveMaskTab then tries GPS.
                    String defaultLocale = "서울특별시 중구 을지로동";
                    AppData.getInstance().setStrLocale2(defaultLocale, 0);
                    strDepth1 = "서울특별시";
                    strDepth2 = "중구";
                    strDepth3 = "을지로동";

                    lat = Constant.Default_Area.lat;
                    lng = Constant.Default_Area.lng;

                    AppData.getInstance().setlLat(lat, 0);
                    AppData.getInstance().setlLng(lng, 0);
                    if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText("서울특별시 중구");
                    else tvLocale.setText("중구 을지로동");

                    moveMaskTab();
                }
            } else {
                String defaultLocale = "서울특별시 중구 을지로동";
                AppData.getInstance().setStrLocale2(defaultLocale, 0);
                strDepth1 = "서울특별시";
                strDepth2 = "중구";
                strDepth3 = "을지로동";

                lat = Constant.Default_Area.lat;
                lng = Constant.Default_Area.lng;
                AppData.getInstance().setlLat(lat, 0);
                AppData.getInstance().setlLng(lng, 0);
                if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText("서울특별시 중구");
                else tvLocale.setText("중구 을지로동");

                moveMaskTab();
            }

            // The default and highlighted versions of each tab both route to the same updateMenu
            // index, so a tap works whichever view is on top.
            btnMenu01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMenu(0);
                }
            });
            btnMenuOn01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMenu(0);
                }
            });
            btnMenu02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMenu(1);
                }
            });
            btnMenuOn02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateMenu(1);
                }
            });

            // Refresh-location button. With permission and a fix, it marks the load as a refresh
            // and resolves a new address. With a permission but no fix, it records that for a
            // later GPS retry and reloads from stored data. Without permission it reloads from
            // stored data only and never asks for permission.
            btnRefreshLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    if(EasyPermissions.hasPermissions(WebInfoActivity.this, perms)) {
                        Log.d("trace", "hasPermissions");
                        if (gpsInfo != null) {
                            gpsInfo.getLocation();
                            if(gpsInfo.isGetLocation()) {
                                isRefreshLocale = true;
                                initLocationUrl();
                            } else {
                                isLoadNotGpsLocation = true;
                                getDefaultNoDataGps();
                                infoWebData();
                            }
                        }
                    } else {
                        getDefaultNoDataGps();
                        infoWebData();
                    }
                }
            });

            if(!web_url.equals("https://www.mask-map.example/app/corona3-2.php") && !web_url.equals("https://www.mask-map.example/app/corona3-3.php") && !web_url.equals("https://www.mask-map.example/app/corona3-4.php")) {
                web_url.equals("https://www.mask-map.example/app/corona3-6.php");
            }

            // Runs after the locale branch above, so it selects tab 0 (yn_all N) and calls
            // infoWebData again. A GPS path may also load once more later, when the address lookup
            // finishes.
            updateMenu(0);
        } else {
            // For non-map URLs, url_end is the raw URL and no query is added.
            url_end = web_url;
            llayoutForTopBtn.setVisibility(View.GONE);
            contentWebView.loadUrl(url_end);
        }
    }

    /**
     * Restores the depth fields, label and coordinates from AppData slot 0, falling back to the
     * built-in default when the stored locale is null or empty. A non-empty one-word locale leaves
     * the depth fields and label untouched, and the coordinates are still written back. It loads
     * nothing, so every caller follows it with infoWebData.
     */
    private void getDefaultNoDataGps() {
        String locale = AppData.getInstance().getStrLocale2(0);
        lat = AppData.getInstance().getlLat(0);
        lng = AppData.getInstance().getlLng(0);

        if(locale != null && locale.length() > 0) {
            if(locale.indexOf(" ") != -1) {
                String location[] = locale.split(" ");

                strDepth1 = location[0];
                strDepth2 = location[1];
                strDepth3 = location.length > 2 ? location[2] : "";
                // Writes back the same parts that were just read, so any tokens after the third are
                // dropped.
                AppData.getInstance().setStrLocale2((strDepth1 + " " + strDepth2 + " " + strDepth3).trim(), 0);
                if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText(location[0] + " " + location[1]);
                else tvLocale.setText((strDepth2 + " " + strDepth3).trim());
            }
        } else {
            String defaultLocale = "서울특별시 중구 을지로동";
            AppData.getInstance().setStrLocale2(defaultLocale, 0);
            strDepth1 = "서울특별시";
            strDepth2 = "중구";
            strDepth3 = "을지로동";

            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
            if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText("서울특별시 중구");
            else tvLocale.setText("중구 을지로동");
        }
        AppData.getInstance().setlLat(lat, 0);
        AppData.getInstance().setlLng(lng, 0);
    }

    /**
     * Resets all four tab labels to color_04 and hides both highlights, then turns on the chosen
     * tab. Index 0 sets yn_all to "N" and shows the locale bar. Index 1 sets yn_all to "Y" and
     * hides it. Any other index leaves every tab off and yn_all unchanged, but still reloads.
     */
    private void updateMenu(int index) {
        tvMenu01Default.setTextColor(ContextCompat.getColor(this, R.color.color_04));
        tvMenu02Default.setTextColor(ContextCompat.getColor(this, R.color.color_04));
        tvMenu01On.setTextColor(ContextCompat.getColor(this, R.color.color_04));
        tvMenu02On.setTextColor(ContextCompat.getColor(this, R.color.color_04));

        btnMenuOn01.setVisibility(View.INVISIBLE);
        btnMenuOn02.setVisibility(View.INVISIBLE);

        switch(index) {
            case 0:
                yn_all = "N";
                btnMenuOn01.setVisibility(View.VISIBLE);
                tvMenu01On.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                tvMenu01Default.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                llayoutForLocale.setVisibility(View.VISIBLE);
                break;

            case 1:
                llayoutForLocale.setVisibility(View.GONE);
                yn_all = "Y";
                btnMenuOn02.setVisibility(View.VISIBLE);
                tvMenu02On.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                tvMenu02Default.setTextColor(ContextCompat.getColor(this, R.color.color_white));
                break;
        }
        infoWebData();
    }

    /**
     * Clears isRefreshLocale, then uses GPS if permitted and a fix exists. Otherwise it stores and
     * applies the built-in default locale and Constant.Default_Area coordinates, ignoring any
     * stored locale, and loads. When permission is granted but gpsInfo is null, nothing is loaded
     * here.
     */
    private void moveMaskTab() {
        isRefreshLocale = false;
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if(EasyPermissions.hasPermissions(WebInfoActivity.this, perms)) {
            Log.d("trace", "hasPermissions");
            if (gpsInfo != null) {
                gpsInfo.getLocation();
                if (gpsInfo.isGetLocation()) {
                    initLocationUrl();
                } else {
                    // Permission is granted but there is no fix, so refreshLocale may retry GPS on
                    // a later resume.
                    isLoadNotGpsLocation = true;
                    String defaultLocale = "서울특별시 중구 을지로동";
                    AppData.getInstance().setStrLocale2(defaultLocale, 0);
                    strDepth1 = "서울특별시";
                    strDepth2 = "중구";
                    strDepth3 = "을지로동";

                    lat = Constant.Default_Area.lat;
                    lng = Constant.Default_Area.lng;
                    AppData.getInstance().setlLat(lat, 0);
                    AppData.getInstance().setlLng(lng, 0);
                    if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText("서울특별시 중구");
                    else tvLocale.setText("중구 을지로동");
                    infoWebData();
                }
            }
        }else {
            String defaultLocale = "서울특별시 중구 을지로동";
            AppData.getInstance().setStrLocale2(defaultLocale, 0);
            strDepth1 = "서울특별시";
            strDepth2 = "중구";
            strDepth3 = "을지로동";

            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
            AppData.getInstance().setlLat(lat, 0);
            AppData.getInstance().setlLng(lng, 0);
            if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText("서울특별시 중구");
            else tvLocale.setText("중구 을지로동");
            infoWebData();
        }
    }

    /**
     * Rechecks permission and the fix, because callers may reach it after state changed. corona3-2
     * is loaded at once with the raw GPS coordinates, since it needs no address. GetAddressTask
     * then reverse-geocodes asynchronously, and its callback stores the result and loads the page
     * again. Every failure path falls back to getDefaultNoDataGps plus infoWebData.
     */
    private void initLocationUrl() {
        if(EasyPermissions.hasPermissions(WebInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if(gpsInfo != null) {
                gpsInfo.getLocation();
                if (gpsInfo.isGetLocation()) {
                    if(web_url.equals("https://www.mask-map.example/app/corona3-2.php")) {
                        locale_parm = "?lat=" + gpsInfo.getLatitude() + "&lng=" + gpsInfo.getLongitude();
                        url_page5 = web_url + locale_parm;
                        url_end = url_page5;
                        if(isRefreshLocale) {
                            contentWebView.loadUrl(url_page5);

                            isRefreshLocale = false;
                        }
                        else contentWebView.loadUrl(url_page5);
                    }
                    lat = gpsInfo.getLatitude();
                    lng = gpsInfo.getLongitude();
                    // Passes slot 0 and the fixed coordinates; the result arrives in onFinish as
                    // an array of address parts.
                    GetAddressTask task = new GetAddressTask(WebInfoActivity.this, 0, lat, lng);
                    task.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean errorResult, String[] location) {
                            if(errorResult) {
                                getDefaultNoDataGps(); // gps 장애로 인해 디폴트로 연결!
                                infoWebData();
                                return;
                            }

                            if(location != null && location.length > 0) {
                                try {
                                    // Only the first two parts are checked, and the literal string
                                    // "null" counts as missing. Example: {"A","B","C"} is stored
                                    // as "A B C" and the label shows "B C", or "A B" on corona3-3.
                                    if (location[0] != null && !location[0].equals("null") && location[0].length() > 0 && location[1] != null && !location[1].equals("null") && location[1].length() > 0) {
                                        // Saves the locale and matching coordinates to slot 0, so
                                        // refreshLocale and getDefaultNoDataGps reuse this lookup
                                        // later.
                                        AppData.getInstance().setStrLocale2(location[0] + " " + location[1] + " " + location[2], 0);
                                        AppData.getInstance().setlLat(lat, 0);
                                        AppData.getInstance().setlLng(lng, 0);

                                        strDepth1 = location[0];
                                        strDepth2 = location[1];
                                        strDepth3 = location[2];

                                        if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText(location[0] + " " + location[1]);
                                        else tvLocale.setText(location[1] + " " + location[2]);

                                        infoWebData();

                                        Log.e("handa_log11", "주소 : " + location[1] + " " + location[2]);
                                    } else {
                                        getDefaultNoDataGps(); // gps 장애로 인해 디폴트로 연결!
                                        infoWebData();
                                    }
                                } catch (Throwable t){
                                    getDefaultNoDataGps();  // gps 장애로 인해 디폴트로 연결!
                                    infoWebData();

                                    t.printStackTrace();
                                }
                            } else {
                                getDefaultNoDataGps(); // gps 장애로 인해 디폴트로 연결!
                                infoWebData();
                            }
                        }
                    });

                    task.execute();
                } else {
                    getDefaultNoDataGps();
                    infoWebData();
                }
            } else {
                locale_parm = "";
                getDefaultNoDataGps();
                infoWebData();
            }
        } else {
            getDefaultNoDataGps();
            infoWebData();
        }
    }

    /**
     * Builds and loads the query for the current map page. Example on corona3-3 with depths A and
     * B: yn_all N gives "?depth1=A&depth2=B&yn_all=N", and yn_all Y gives only "?yn_all=Y". When
     * web_url is not a map page, nothing is loaded and only the previous url_end is logged.
     */
    private void infoWebData() {
        if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) {
            if(yn_all.equals("Y")) locale_parm2 = "?yn_all=" + yn_all;
            else locale_parm2 = "?depth1=" + strDepth1 + "&depth2=" + strDepth2 + "&yn_all=" + yn_all;
            url_page1 = web_url + locale_parm2;
            url_end = url_page1;
            if(isRefreshLocale) {
                contentWebView.loadUrl(url_page1);

                isRefreshLocale = false;
            }
            else contentWebView.loadUrl(url_page1);
        } else if(web_url.equals("https://www.mask-map.example/app/corona3-4.php")) {
            if(yn_all.equals("Y")) locale_parm2 = "?yn_all=" + yn_all;
            else locale_parm2 = "?lat=" + lat + "&lng=" + lng + "&depth1=" + strDepth1 + "&depth2=" + strDepth2 + "&yn_all=" + yn_all;
            url_page2 = web_url + locale_parm2;
            url_end = url_page2;
            if(isRefreshLocale) {
                contentWebView.loadUrl(url_page2);

                isRefreshLocale = false;
            }
            else contentWebView.loadUrl(url_page2);
        } else if(web_url.equals("https://www.mask-map.example/app/corona3-6.php")) {
            if(yn_all.equals("Y")) locale_parm2 = "?yn_all=" + yn_all;
            else locale_parm2 = "?depth1=" + strDepth1 + "&depth2=" + strDepth2 + "&yn_all=" + yn_all;
            url_page3 = web_url + locale_parm2;
            url_end = url_page3;
            if(isRefreshLocale) {
                contentWebView.loadUrl(url_page3);

                isRefreshLocale = false;
            }
            else contentWebView.loadUrl(url_page3);
        } else if(web_url.equals("https://www.mask-map.example/app/corona3-2.php")) {
            // corona3-2 uses only the coordinates and ignores the tab state and the depths.
            locale_parm = "?lat=" + lat + "&lng=" + lng;
            url_page5 = web_url + locale_parm;
            url_end = url_page5;
            if(isRefreshLocale) {
                contentWebView.loadUrl(url_page5);

                isRefreshLocale = false;
            }
            else contentWebView.loadUrl(url_page5);
        }

        LogUtil.v("handa_log", "web Url : " + url_end);
    }

    /**
     * Only acts on the four map pages. A stored locale of two or three parts is reused as is. With
     * no usable locale the default is applied, and GPS is retried only if an earlier attempt had
     * permission but no fix.
     */
    private void refreshLocale() {
        if(web_url != null && (web_url.equals("https://www.mask-map.example/app/corona3-2.php") || web_url.equals("https://www.mask-map.example/app/corona3-3.php") || web_url.equals("https://www.mask-map.example/app/corona3-4.php") || web_url.equals("https://www.mask-map.example/app/corona3-6.php"))) {
            String locale = AppData.getInstance().getStrLocale2(0);
            if(locale != null && locale.length() > 0) {
                if(locale.indexOf(" ") != -1) {
                    String location[] = locale.split(" ");

                    strDepth1 = location[0];
                    strDepth2 = location[1];
                    strDepth3 = location.length > 2 ? location[2] : "";
                    // Coordinates come from the slot saved with this locale, not from the fields
                    // set at onCreate.
                    lat = AppData.getInstance().getlLat(0);
                    lng = AppData.getInstance().getlLng(0);

                    if(web_url.equals("https://www.mask-map.example/app/corona3-3.php")) tvLocale.setText(strDepth1 + " " + strDepth2);
                    else tvLocale.setText((strDepth2 + " " + strDepth3).trim());

                    isLoadNotGpsLocation = false;
                    infoWebData();
                } else {
                    // This branch calls no infoWebData, so the page reloads only when the GPS
                    // retry below gets a fix and initLocationUrl runs.
                    getDefaultNoDataGps();
                    if(isLoadNotGpsLocation) {
                        if (gpsInfo != null) {
                            gpsInfo.getLocation();
                            if (gpsInfo.isGetLocation()) {
                                initLocationUrl();
                                isLoadNotGpsLocation = false;
                            }
                        }
                    }
                }
            } else {
                getDefaultNoDataGps();
                if(isLoadNotGpsLocation) {
                    if (gpsInfo != null) {
                        gpsInfo.getLocation();
                        if (gpsInfo.isGetLocation()) {
                            initLocationUrl();
                            isLoadNotGpsLocation = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles every navigation itself and always returns true, so the WebView never follows a link
     * on its own. Each page shown is loaded by an explicit loadUrl or passed to another app. The
     * branches test substrings anywhere in the URL, and the first match wins.
     */
    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("handa_log","url : " + url);
            // Reset on every link, so only a link routed to the last external branch leaves it
            // true for onResume.
            isLink = false;

            // Whitelisted patterns open in an external viewer, and isLink stays false, so the next
            // resume still reloads or refreshes.
            if(url.indexOf("map.corona") != -1 || url.indexOf("&pop=news") != -1 || url.indexOf("app-studio.example") != -1 || url.indexOf("coupang") != -1) {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else if(url.indexOf("mailto:") != -1) {
                Uri address = Uri.parse(url);
                // ACTION_SENDTO opens a mail composer with the address, and ACTION_DIAL opens the
                // dialer without placing a call.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, address);
                startActivity(sendIntent);
            } else if(url.indexOf("tel:") != -1) {
                Uri number = Uri.parse(url);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            } else {
                // These mask pages are not loaded directly. web_url is switched to the corona3-2
                // page and the locale is resolved again, so the page gets its query parameters
                // like the initial load does.
                if(url.indexOf("corona5") != -1 || url.indexOf("corona3-2.php") != -1) {
                    // Switching web_url changes later behavior too. infoWebData, the labels and
                    // onResume all treat the activity as the corona3-2 page from now on.
                    web_url = "https://www.mask-map.example/app/corona3-2.php";
                    moveMaskTab();
                } else if(url.indexOf("navermaps") != -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Targets one specific map app package, so the system picks no other handler.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.nhn.android.nmap");
                    startActivity(intent);
                } else if(url.indexOf("geo") != -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if(url.indexOf("location") != -1) {
                    Log.e("handa_log","url : " + url);
                } else if(url.indexOf("move_local.php") != -1) {
                    contentWebView.loadUrl(url);
                    Log.e("handa_log","url : " + url);
                } else {
                    // Pages on the map site stay in this WebView, and any other site opens
                    // externally and marks isLink.
                    if(url.indexOf("mask-map.example") != -1) {
                        view.loadUrl(url);
                    } else {
                        isLink = true;
                        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Replaces JavaScript alerts with the app's CommonAlertDialog. Returning true tells the
     * WebView the alert was handled. result.confirm() is called only if the dialog ends with OK,
     * and the dialog is skipped while the activity is finishing.
     */
    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            final CommonAlertDialog dg = new CommonAlertDialog(WebInfoActivity.this, "우리동네 백신", message, false);
            dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (dg.isOk()) {
                        result.confirm();
                    }
                }
            });
            if (!isFinishing()) dg.show();
            return true;
        }
    }

    /**
     * Reachable from page scripts as "Corona". sendAlarmToggle can be called by the page but does
     * nothing with its argument.
     */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendAlarmToggle(String toggle) {
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isOnUserLeaveHint = true;
    }

    /**
     * onResume also runs right after onCreate. Both flags are false then, so the first show also
     * goes through refreshLocale and may load the map page again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The leave hint is set whenever the user sends the app to the background. A pending
        // isLink takes precedence, so coming back from an external link reloads nothing.
        if(isOnUserLeaveHint && !isLink) {
            // The loading overlay is hidden after a fixed second, whether or not the reload has
            // finished.
            rlyCaptureLoading.setVisibility(View.VISIBLE);
            contentWebView.reload();
            isOnUserLeaveHint = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlyCaptureLoading.setVisibility(View.GONE);
                }
            }, 1000);
        } else if(isLink) {
            isLink = false;
        } else {
            refreshLocale();
        }
    }

    /**
     * Back moves through the WebView history first and closes the activity only when there is
     * none. The history comes from the explicit loadUrl calls, because link navigation is always
     * intercepted.
     */
    private void canGoBack() {
        if (contentWebView.canGoBack()) contentWebView.goBack();
        else finish();
    }

    @Override
    public void onBackPressed() {
        canGoBack();
    }
}
