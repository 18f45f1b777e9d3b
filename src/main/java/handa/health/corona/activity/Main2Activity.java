/*
 * Runs the app's main screen: three tabbed pages (a COVID-19 status board, a neighborhood
 * fine-dust page and a local page) share one container, next to a settings drawer and banners for
 * app updates and weather notices. onCreate reads the launch extras, starts the banner download,
 * binds the views, wires the listeners and opens the first tab, then schedules the hourly dust
 * alarm and resolves the current area from GPS or from saved data. The resolved area is written to
 * AppData slot 0, shared preferences, the depth fields and the static lat and lng, then handed
 * once to API.set_user_config and used to refresh both home-screen widgets. Static flags and the
 * static instance let other screens read and steer this activity, and current_move_tab decides
 * what the back, share, resume, refresh and activity-result paths do.
 */
package handa.health.corona.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import handa.health.corona.MyApplication;
import handa.health.corona.R;
import handa.health.corona.SettingAlarmActivity;
import handa.health.corona.activity.fragment.MainContent01Fragment;
import handa.health.corona.activity.fragment.MainContent02Fragment;
import handa.health.corona.activity.fragment.MainContent03V2Fragment;
import handa.health.corona.activity.layout.SettingViewLayout;
import handa.health.corona.appwidget.MiseDust4x1Widget;
import handa.health.corona.appwidget.MiseDustWidget;
import handa.health.corona.data.AppData;
import handa.health.corona.data.Banner;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.dialog.InfoWhoDialog;
import handa.health.corona.module.API;
import handa.health.corona.module.MediaScanner;
import handa.health.corona.receiver.AlarmMiseDustBroadCast;
import handa.health.corona.util.CommonUtil;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.TimeUtil;
import handa.health.corona.util.Util;

import tordalix.app.libs.HALApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the storage request made by goShare
 * reports its answer through onPermissionsGranted and onPermissionsDenied below.
 */
public class Main2Activity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Index of the tab on screen: 0, 1 or 2. requestMenu sets it, and the back, share, resume,
     * refresh and activity-result handlers choose what to do from it.
     */
    private int current_move_tab = 0;
    private MainContent01Fragment mainContent01Fragment;
    private MainContent02Fragment mainContent02Fragment;
    private MainContent03V2Fragment mainContent03Fragment;
    private int fragment_tab_position = 0;
    /**
     * Time in ms of the last back press that showed the exit toast; back() measures its 2000 ms
     * window from this value, and 0 means no press yet.
     */
    private long backKeyPressedTime = 0;

    /**
     * Loading overlay. Capture, resume refresh and area reload show it, and each of those paths
     * hides it again after a fixed delay.
     */
    private RelativeLayout rlyCaptureLoading;
    private RelativeLayout containerLayout;

    private TextView tvTitle;
    private LinearLayout btnAbout;
    private LinearLayout llayoutForPage1;
    private LinearLayout btnShare;
    private LinearLayout btnSettingLocal;
    private LinearLayout llayoutForPage2;
    private LinearLayout llayoutForHeader01;
    private RelativeLayout btnWebBack;
    private RelativeLayout llayoutForHeader02;
    private RelativeLayout llayoutForTitle;
    private LinearLayout llayoutForAD;

    private TextView tvVerContent;
    private Button btnUpdate;
    private RelativeLayout btnVersionClose;
    private RelativeLayout llayoutForMarketMove;   //버전앨라트 레이아웃

    private ImageView ivBtn02;
    private TextView  tvBtn02;
    private LinearLayout btn02;


    private ImageView ivBtn03;
    private TextView  tvBtn03;
    private LinearLayout btn03;


    private ImageView ivBtn01;
    private TextView  tvBtn01;
    private LinearLayout btn01;
    private LinearLayout llayoutForBtn;


    private RelativeLayout btnDescClose;
    private LinearLayout   llayoutForAlarmHelp;
    private RelativeLayout llayoutForDesc;
    private SettingViewLayout settingViewLayout;
    private DrawerLayout drawerLayout;
    private TextView tvHeader2Title;            //TOP Title
    private RelativeLayout btnSettingMenu;
    private GpsInfo gpsInfo;

    private TextView tvWeatherCheckContent;  // 날씨 안내 메시지
    private RelativeLayout btnWeatherCheckClose;  // 날씨 안내 메시지
    private RelativeLayout llayoutForWeatherCheckMsg;  // 날씨 안내 메시지

    /**
     * Province, district and neighborhood of the current area. They are set together, either from
     * a geocoded address or from the saved or default locale string.
     */
    public String strDepth1;
    public String strDepth2;
    public String strDepth3;


    public static boolean isTabMove = false;         //탭이 전환되고 있는지 확인한다.
    public static boolean isAppStart = false;
    public static boolean isAreaInfo = false;
    public static boolean isAbout = false;
    /**
     * The most recently created activity. onCreate sets it and back() clears it when it finishes
     * the activity.
     */
    private static Main2Activity instance;

    public static int nPrevPage = 0;
    public static boolean isCheckPopup = false;
    /**
     * Copied from the launch extra. When true, the first tab opened is 0 instead of 1, and
     * initController resets it after use.
     */
    private boolean alarm_corona;
    private boolean MISE_ALARM;

    /**
     * Both branches return the stored field, so the result is null before the first onCreate and
     * after back() has finished the activity.
     */
    public static Main2Activity getInstance()
    {
         if(instance == null) {
             return instance;
         }
         else {
             return instance;
         }
    }



    private boolean isCheckPermission;
    /**
     * Coordinates of the current area, shared statically. defaultCurrentArea and
     * getDefaultNoDataGps write them, and goMoveWeb passes them to every web page opened from the
     * drawer.
     */
    public static double lat;
    public static double lng;

    public static boolean  isAreaDataChange = false;  /// 동네 위치가 변경,추가되었을 경우 true
    public static boolean  isMoveAreaDataChanger = false;  /// 동네 위치가 이동 되었을 경우 true
    public static boolean  isDeleteAreaDataChanger = false;  /// 동네 위치가 삭제되었을 경우 true

    public static boolean isMoveBackground = false;     /// 백그라운드에서 돌아올경우


    /**
     * Starts this screen as the only activity of a fresh task: CLEAR_TASK removes whatever the
     * task held, and NEW_TASK lets a non-activity context such as a receiver start it. The two
     * booleans travel as extras that onCreate reads.
     */
    public static void start(Context context, boolean MISE_ALARM, boolean alarm_corona) {
        Intent i = new Intent(context, Main2Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("MISE_ALARM", MISE_ALARM);
        i.putExtra("alarm_corona", alarm_corona);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so getInstance returns this activity while the rest of setup runs.
        instance = this;
        Constant.isRunning = true;

        setContentView(R.layout.activity_main_2);
        isAppStart = true;

        gpsInfo = new GpsInfo(this);

        // The extras must be read before initController runs, because initController picks the
        // first tab from alarm_corona.
        Intent intent_extra = getIntent();
        if (intent_extra.hasExtra("MISE_ALARM")) {
            MISE_ALARM = intent_extra.getExtras().getBoolean("MISE_ALARM");
        }
        if (intent_extra.hasExtra("alarm_corona")) {
            alarm_corona = intent_extra.getExtras().getBoolean("alarm_corona");
        }
        // Starts the banner request before initView hands the static listBanner to the third page.
        // With a null handler, no one is notified when the response refills the list.
        loadBanner(null);
        initView();
        initController();
        GCMRegist();

        // Both read and show views that initView bound, so they must come after it.
        goCheckMarket();
        goCheckWeather();

        // The review prompt waits 1 s after creation. reviewResult checks isFinishing itself
        // before it shows the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reviewResult();
            }
        },1000);


        requestAlarmSetting();
        requestMiseAlarmAlarmSetting();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any dust notification still shown under the Constant.MISE_MESSAGE id once the
        // app is open.
        notificationManager.cancel(Constant.MISE_MESSAGE);

        // Resolves the current area. With location available, the result arrives later through the
        // geocoding callback, and the server config and widget refresh happen there.
        defaultCurrentArea();
        // Refreshes both widgets now with whatever area is already stored; defaultCurrentArea
        // refreshes them again once it has settled an area.
        checkBackgroundGps();

    }

    /**
     * Creates the three page fragments once, for updateTableFragment to reuse, and binds every
     * view field. Any method that touches these fields, including requestMenu, needs this to have
     * run.
     */
    private void initView() {

        mainContent01Fragment   = MainContent01Fragment.newInstance(this);
        mainContent02Fragment   = MainContent02Fragment.newInstance(this);
        // The third page gets the shared static banner list, the same list object that the banner
        // response clears and refills.
        mainContent03Fragment = MainContent03V2Fragment.newInstance(this, listBanner);

        rlyCaptureLoading = (RelativeLayout) findViewById(R.id.rlyCaptureLoading);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnAbout = (LinearLayout) findViewById(R.id.btnAbout);
        llayoutForPage1 = (LinearLayout) findViewById(R.id.llayoutForPage1);
        btnShare = (LinearLayout) findViewById(R.id.btnShare);
        btnSettingLocal = (LinearLayout) findViewById(R.id.btnSettingLocal);
        llayoutForPage2 = (LinearLayout) findViewById(R.id.llayoutForPage2);
        llayoutForHeader01 = (LinearLayout) findViewById(R.id.llayoutForHeader01);
        btnWebBack = (RelativeLayout) findViewById(R.id.btnWebBack);
        llayoutForHeader02 = (RelativeLayout) findViewById(R.id.llayoutForHeader02);
        llayoutForTitle = (RelativeLayout) findViewById(R.id.llayoutForTitle);
        containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);
        llayoutForAD = (LinearLayout) findViewById(R.id.llayoutForAD);
        tvVerContent = (TextView) findViewById(R.id.tvVerContent);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnVersionClose = (RelativeLayout) findViewById(R.id.btnVersionClose);
        llayoutForMarketMove = (RelativeLayout) findViewById(R.id.llayoutForMarketMove);
        ivBtn02 = (ImageView) findViewById(R.id.ivBtn02);
        tvBtn02 = (TextView) findViewById(R.id.tvBtn02);
        btn02 = (LinearLayout) findViewById(R.id.btn02);
        ivBtn03 = (ImageView) findViewById(R.id.ivBtn03);
        tvBtn03 = (TextView) findViewById(R.id.tvBtn03);
        btn03 = (LinearLayout) findViewById(R.id.btn03);
        ivBtn01 = (ImageView) findViewById(R.id.ivBtn01);
        tvBtn01 = (TextView) findViewById(R.id.tvBtn01);
        btn01 = (LinearLayout) findViewById(R.id.btn01);
        llayoutForBtn = (LinearLayout) findViewById(R.id.llayoutForBtn);
        btnDescClose = (RelativeLayout) findViewById(R.id.btnDescClose);
        llayoutForAlarmHelp = (LinearLayout) findViewById(R.id.llayoutForAlarmHelp);
        llayoutForDesc = (RelativeLayout) findViewById(R.id.llayoutForDesc);
        settingViewLayout = (SettingViewLayout) findViewById(R.id.settingViewLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tvHeader2Title = (TextView) findViewById(R.id.tvHeader2Title);
        btnSettingMenu = (RelativeLayout) findViewById(R.id.btnSettingMenu);
        tvWeatherCheckContent = (TextView) findViewById(R.id.tvWeatherCheckContent);
        btnWeatherCheckClose = (RelativeLayout) findViewById(R.id.btnWeatherCheckClose);
        llayoutForWeatherCheckMsg = (RelativeLayout) findViewById(R.id.llayoutForWeatherCheckMsg);
    }
    
    

    /**
     * Wires every click and drawer listener, then opens the first tab. It needs initView to have
     * run, and alarm_corona must already hold the launch extra.
     */
    private void initController() {
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing works only on the dust tab; a press on tab 0 or 2 does nothing.
                if(current_move_tab == 1)   // 탭이 동네미세 탭 일경우
                {
                    goShare();
                }
            }
        });




        btnSettingLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, AreaSetting1Activity.class);

                // Request code 2000 makes onActivityResult clear the cached dust answers and
                // reload tab 1 when the area setting screen closes.
                startActivityForResult(intent,2000);

            }
        });
        llayoutForMarketMove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Fills the drawer once now. onDrawerOpened fills it again, so it shows settings changed
        // since then.
        settingViewLayout.setupUI(this);
        settingViewLayout.setSettingMenuListener(new SettingViewLayout.SettingMenuListener() {
            @Override
            public void goClose() {
                // dlactivityMainDrawerOpen toggles, so here it closes the open drawer.
                dlactivityMainDrawerOpen();
            }

            @Override
            public void goMise() {
                // Closes the drawer first and then switches to the dust tab.
                dlactivityMainDrawerOpen();
                requestMenu(1);
            }

            @Override
            public void goMiseHelp() {
                InfoWhoDialog dialog = new InfoWhoDialog(Main2Activity.this);
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void goSetting() {
                Intent intent = new Intent(Main2Activity.this, SettingAlarmActivity.class);
                startActivity(intent);

            }

            @Override
            public void goNotice() {
                Intent intent = new Intent(Main2Activity.this, NoticeActivity.class);
                startActivity(intent);
            }

            @Override
            public void goAreaSetting() {
                Intent intent = new Intent(Main2Activity.this, AreaSetting1Activity.class);
                startActivityForResult(intent,2000);
            }

            @Override
            public void goMoveWeb(String url, String title) {
                Intent intent = new Intent(Main2Activity.this, WebInfoActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("gps_lat", lat);
                intent.putExtra("gps_lng", lng);
                startActivity(intent);
            }

            @Override
            public void goLocationInfo(int aios_version)
            {
            }

            @Override
            public void goTerms() {
                // Opens the terms page in the same web screen, without the coordinates that
                // goMoveWeb adds.
                Intent intent = new Intent(Main2Activity.this, WebInfoActivity.class);
                intent.putExtra("url", "http://www.app-maker.example/agree_nohead.html");
                intent.putExtra("title", "이용약관");
                startActivity(intent);
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Rebuilds the drawer contents each time it opens, so changes made in other
                // screens show up.
                settingViewLayout.setupUI(Main2Activity.this);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        btnWebBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the second header steps back through the page's own history on
                // tabs 0 and 2; tab 1 has no handling here.
                switch (current_move_tab){
                    case 0:
                        if(mainContent01Fragment != null){
                            mainContent01Fragment.goBack();
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        if(mainContent03Fragment != null){
                            mainContent03Fragment.goBack();
                        }
                        break;
                }
            }
        });
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the explanation page as open, swaps to the titled header and hides the
                // bottom bar. The explanation page loads only on tab 0; on the other tabs, only
                // the header changes.
                isAbout = true;

                setHeaderTitle("용어 설명");
                showAboutTitleHeader(true);

                if(current_move_tab == 0){
                    if(mainContent01Fragment != null){
                        mainContent01Fragment.loadUrl("http://www.app-maker.example/info.php");
                    }

                }

            }
        });

        btnSettingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlactivityMainDrawerOpen();
            }
        });

        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMenu(0);
            }
        });
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMenu(1);
            }
        });
        btn03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMenu(2);
            }
        });

        // A launch from the COVID-19 alarm opens tab 0 once. Clearing the flag keeps a later call
        // from forcing tab 0 again. Any other launch opens the dust tab.
        if (alarm_corona) {
            requestMenu(0);
            alarm_corona = false;
        } else {
            requestMenu(1);
        }
    }

    /**
     * Settles the current area in one of three ways. With location permission and a fix, it
     * reverse-geocodes asynchronously. With permission but no fix, or with no permission, it uses
     * the saved or default area and shows a one-time notice. Every path ends by calling
     * updateAlarmSetting and checkBackgroundGps.
     */
    private void defaultCurrentArea() {
        gpsInfo = new GpsInfo(this);

        // Both coarse and fine location must be granted; otherwise the no-permission branch at the
        // end runs.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("trace", "hasPermissions");

            if (gpsInfo != null) {

                gpsInfo.getLocation();
                // Only when GpsInfo reports a fix are the static coordinates replaced; otherwise
                // the saved area is used below.
                if (gpsInfo.isGetLocation()) {

                    gpsInfo.getLocation();
                    lat = gpsInfo.getLatitude();
                    lng = gpsInfo.getLongitude();

                    // The lookup runs off the main thread, and onFinish is the only place where
                    // the geocoded address is applied.
                    GetAddressTask addressTask = new GetAddressTask(this, 0, lat, lng);
                    addressTask.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean isOverSeas, String[] address_data) {
                            // A location outside the supported country never becomes the area. The
                            // saved or default area is used, and the notice is shown only the
                            // first time, as the init_gps_foreigncountry flag records.
                            if (isOverSeas) {

                                if (!SharedPreference.getBooleanSharedPreference(Main2Activity.this, "init_gps_foreigncountry")) {
                                    CommonAlertDialog alert = new CommonAlertDialog(Main2Activity.this, "우리동네 백신", "\n서비스가 가능한 지역이 아닙니다.\n현재 대한민국 지역 내에서만 GPS 설정이 가능합니다.", false);
                                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            checkBackgroundGps();
                                        }
                                    });
                                    alert.show();
                                    SharedPreference.putSharedPreference(Main2Activity.this, "init_gps_foreigncountry", true);
                                } else {
                                    checkBackgroundGps();
                                }

                                getDefaultNoDataGps();

                            } else if (address_data != null && address_data.length > 0) {
                                try {
                                    // The first two parts must be non-null, not the text "null"
                                    // and non-empty. A missing third part throws, and the catch
                                    // falls back to the saved area.
                                    if (address_data[0] != null && !address_data[0].equals("null") && address_data[0].length() > 0) {
                                        if (address_data[1] != null && !address_data[1].equals("null") && address_data[1].length() > 0) {
                                            Log.e("handa_log11", "주소 : " + address_data[1] + " " + address_data[2]);
                                            // For parts "서울특별시", "중구" and "을지로동", slot 0 gets all
                                            // three joined by spaces as locale2 and the first two
                                            // as locale, and mise_locale_gps becomes "lat,lng".
                                            AppData.getInstance().setStrLocale2(address_data[0] + " " + address_data[1] + " " + address_data[2], 0);
                                            AppData.getInstance().setStrLocale(address_data[0] + " " + address_data[1], 0);
                                            SharedPreference.putSharedPreference(Main2Activity.this, "mise_locale", address_data[0] + " " + address_data[1] + " " + address_data[2]);
                                            SharedPreference.putSharedPreference(Main2Activity.this, "mise_locale_gps", lat + "," + lng);
                                            strDepth1 = address_data[0];
                                            strDepth2 = address_data[1];
                                            strDepth3 = address_data[2];

                                            AppData.getInstance().setlLat( lat, 0);
                                            AppData.getInstance().setlLng(lng, 0);
                                        } else {
                                            getDefaultNoDataGps();
                                        }
                                    } else {
                                        getDefaultNoDataGps();
                                    }
                                } catch (Throwable e) {
                                    getDefaultNoDataGps();
                                }
                            } else {
                                getDefaultNoDataGps();
                            }
                            // Runs after every outcome of the lookup, once an area has been
                            // stored, so the one-time server config and the widgets see the
                            // settled area.
                            updateAlarmSetting();
                            checkBackgroundGps();
                        }
                    });
                    // The task takes its inputs from the constructor, so it runs with an empty
                    // argument array.
                    addressTask.execute(new List[0]);

                } else {
                    // The notice is shown only the first time, as init_gps_setting records. Later
                    // starts skip it and refresh the widgets directly.
                    if (!SharedPreference.getBooleanSharedPreference(Main2Activity.this, "init_gps_setting")) {
                        CommonAlertDialog alert = new CommonAlertDialog(this, "우리동네 백신", "위치정보 미동의 하여, \n내위치가 마지막 저장 위치로 선택됩니다.\n(기본 지역: 서울시 중구 을지로동) \n\n변경하려면 위치정보에 동의해주세요.", false);
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                checkBackgroundGps();
                            }
                        });
                        alert.show();

                        SharedPreference.putSharedPreference(this, "init_gps_setting", true);
                    } else {
                        checkBackgroundGps();
                    }

                    // Here the saved or default area is applied at once, because no lookup is
                    // pending.
                    getDefaultNoDataGps();
                    updateAlarmSetting();
                }
            }
        } else {

            if (!SharedPreference.getBooleanSharedPreference(Main2Activity.this, "init_gps_setting")) {
                CommonAlertDialog alert = new CommonAlertDialog(this, "우리동네 백신", "위치정보 미동의 하여, \n내위치가 마지막 저장 위치로 선택됩니다.\n(기본 지역: 서울시 중구 을지로동) \n\n변경하려면 위치정보에 동의해주세요.", false);
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkBackgroundGps();
                    }
                });
                // This branch stores the flag before showing the dialog, the other branch after
                // it; either way the notice appears once.
                SharedPreference.putSharedPreference(this, "init_gps_setting", true);
                alert.show();
            } else {
                checkBackgroundGps();
            }

            getDefaultNoDataGps();
            updateAlarmSetting();
        }
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to both widget classes so they redraw with the stored
     * area. Any failure is only logged.
     */
    private void checkBackgroundGps() {
        try {
            sendBroadcast(MiseDustWidget.getWidgetIntentWithIds(this, MiseDustWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            sendBroadcast(MiseDust4x1Widget.getWidgetIntentWithIds(this, MiseDust4x1Widget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the area saved in AppData slot 0, or to the built-in default area when none is
     * saved, and leaves lat, lng and slot 0 consistent with each other.
     */
    private void getDefaultNoDataGps(){
        String temp = AppData.getInstance().getStrLocale2(0);
        lat = AppData.getInstance().getlLat(0);
        lng = AppData.getInstance().getlLng(0);

        if (temp != null && temp.length() > 0) {
            // Only a saved area of at least three space-separated parts is used. For example,
            // "서울특별시 중구 을지로동" gives depth1 "서울특별시", depth2 "중구" and depth3 "을지로동".
            String sLocale[] = temp.split(" ");
            // A saved locale with fewer than three parts leaves the preferences and depth fields
            // as they were, though lat and lng are still copied from slot 0.
            if (sLocale.length > 2) {
                SharedPreference.putSharedPreference(this, "mise_locale", sLocale[0] + " " + sLocale[1] + " " + sLocale[2]);
                SharedPreference.putSharedPreference(this, "mise_locale_gps", lat + "," + lng);
                strDepth1 = sLocale[0];
                strDepth2 = sLocale[1];
                strDepth3 = sLocale[2];
            }
        } else {
            // With nothing saved, the default area name and Constant.Default_Area coordinates are
            // written to slot 0, the preferences and the fields.
            AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동", 0);
            SharedPreference.putSharedPreference(this, "mise_locale", "서울특별시 중구 을지로동");
            strDepth1 = "서울특별시";
            strDepth2 = "중구";
            strDepth3 = "을지로동";
            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
            SharedPreference.putSharedPreference(this, "mise_locale_gps", lat + "," + lng);
        }

        // Writes the coordinates back to slot 0, so the default coordinates are saved there as
        // well.
        AppData.getInstance().setlLat(lat, 0);
        AppData.getInstance().setlLng(lng, 0);
    }

    /**
     * Hiding also hides the update banner. Showing calls goCheckMarket again, so the banner
     * returns only if it still qualifies.
     */
    public void hiddenBottomMenu(boolean hiddenMenu){
        if(hiddenMenu){
            llayoutForBtn.setVisibility(View.GONE);
            llayoutForMarketMove.setVisibility(View.GONE);
        } else{
            llayoutForBtn.setVisibility(View.VISIBLE);
            goCheckMarket();
        }
    }

    /**
     * Same body as updateAlarmSetting and the same once-only flag. onActivityResult calls it for
     * request 5000, and it does nothing once either method has run.
     */
    private void notGpsAlarmSetting() {
        // The whole upload happens once per install state: init_alarm_setting2 is set at the end,
        // even when consent was missing and nothing was sent.
        if (!SharedPreference.getBooleanSharedPreference(Main2Activity.this, "init_alarm_setting2")) {
            //미세먼지 기준
            boolean check_mise_dust_who = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "check_mise_dust_who");
            String mise_locale = SharedPreference.getSharedPreference(Main2Activity.this, "mise_locale");
            String mise_locale_gps = SharedPreference.getSharedPreference(Main2Activity.this, "mise_locale_gps");

            // mise_locale must hold at least three space-separated parts and mise_locale_gps must
            // hold "lat,lng", as the area methods above store them. For example, "37.5,126.9"
            // gives gps[0] "37.5" and gps[1] "126.9".
            String temp[] = mise_locale.split(" ");
            String gps[] = mise_locale_gps.split(",");
            //기본값 미세먼지 %
            int more_rate = SharedPreference.getIntSharedPreference(Main2Activity.this, "mise_more_condition");
            int less_rate = SharedPreference.getIntSharedPreference(Main2Activity.this, "mise_less_condition");

            //알람 날짜 설정
            String date_start_str = SharedPreference.getSharedPreference(Main2Activity.this, "alarm_date_start");
            String date_end_str = SharedPreference.getSharedPreference(Main2Activity.this, "alarm_date_end");

            String date_start_data = TimeUtil.getStartTime(date_start_str);
            String date_end_data = TimeUtil.getEndTime(date_end_str);

            NotificationManagerCompat manager = NotificationManagerCompat.from(Main2Activity.this);

            // If the system blocks notifications, both alarm switches are stored as off first, so
            // the server receives "off" for both.
            if (!manager.areNotificationsEnabled()) {
                SharedPreference.putSharedPreference(Main2Activity.this, "area_mise_alarm_status", false);
                SharedPreference.putSharedPreference(Main2Activity.this, "corona_current_state", false);
            }

            boolean save_corona_alarm = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "corona_current_state");
            boolean save_mise_alarm = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "area_mise_alarm_status");


            //미세먼지 동의가 허가 된경우 적용 시킨다.
            if (check_mise_dust_who) {
                //기본 동네 미세먼지
                API.set_user_config(Main2Activity.this, null, null, temp[0], temp[1], temp[2], gps[0], gps[1], less_rate, more_rate, date_start_data, date_end_data, save_mise_alarm ? "on":"off", save_corona_alarm ? "on":"off", false);
            }
            SharedPreference.putSharedPreference(Main2Activity.this, "init_alarm_setting2", true);
        }
    }
   //동의 했을경우     ---> 미세먼지
    private void updateAlarmSetting() {
        // Called after the area is settled. Whichever of this method and notGpsAlarmSetting runs
        // first does the upload, and the other then finds the flag set and does nothing.
        if (!SharedPreference.getBooleanSharedPreference(Main2Activity.this, "init_alarm_setting2")) {
            //미세먼지 기준
            boolean check_mise_dust_who = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "check_mise_dust_who");
            String mise_locale = SharedPreference.getSharedPreference(Main2Activity.this, "mise_locale");
            String mise_locale_gps = SharedPreference.getSharedPreference(Main2Activity.this, "mise_locale_gps");

            String temp[] = mise_locale.split(" ");
            String gps[] = mise_locale_gps.split(",");
            //기본값 미세먼지 %
            int more_rate = SharedPreference.getIntSharedPreference(Main2Activity.this, "mise_more_condition");
            int less_rate = SharedPreference.getIntSharedPreference(Main2Activity.this, "mise_less_condition");

            //알람 날짜 설정
            String date_start_str = SharedPreference.getSharedPreference(Main2Activity.this, "alarm_date_start");
            String date_end_str = SharedPreference.getSharedPreference(Main2Activity.this, "alarm_date_end");

            String date_start_data = TimeUtil.getStartTime(date_start_str);
            String date_end_data = TimeUtil.getEndTime(date_end_str);

            NotificationManagerCompat manager = NotificationManagerCompat.from(Main2Activity.this);

            if (!manager.areNotificationsEnabled()) {
                SharedPreference.putSharedPreference(Main2Activity.this, "area_mise_alarm_status", false);
                SharedPreference.putSharedPreference(Main2Activity.this, "corona_current_state", false);
            }

            boolean save_corona_alarm = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "corona_current_state");
            boolean save_mise_alarm = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "area_mise_alarm_status");


            //미세먼지 동의가 허가 된경우 적용 시킨다.
            if (check_mise_dust_who) {
                //기본 동네 미세먼지
                API.set_user_config(Main2Activity.this, null, null, temp[0], temp[1], temp[2], gps[0], gps[1], less_rate, more_rate, date_start_data, date_end_data, save_mise_alarm ? "on":"off", save_corona_alarm ? "on":"off", false);
            }
            SharedPreference.putSharedPreference(Main2Activity.this, "init_alarm_setting2", true);
        }
    }


    /**
     * Runs on every creation: when push is on and the mask purchase alarm is also on, it turns the
     * mask alarm off and leaves other cases untouched.
     */
    private void requestAlarmSetting() {
        boolean isPush = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "isPush");
        boolean mask_buy_alarm = SharedPreference.getDefaultBooleanSharedPreference(Main2Activity.this, "mask_buy_alarm");

        // 마스크 알람 초기값 변경
        if ( isPush == true) {
           if  (mask_buy_alarm == true) {
               SharedPreference.putSharedPreference(Main2Activity.this, "mask_buy_alarm", false);
            }
        }
    }
    /**
     * Schedules the hourly area dust check (AlarmMiseDustBroadCast) from the next full hour; the
     * receiver itself checks the alarm switches, thresholds and time window.
     */
    private void requestMiseAlarmAlarmSetting() {
        Intent intent = new Intent(Main2Activity.this, AlarmMiseDustBroadCast.class);
        // The fixed request code together with FLAG_UPDATE_CURRENT yields the same PendingIntent
        // on each creation, so AlarmManager replaces the earlier schedule instead of adding
        // another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Main2Activity.this, Constant.MISE_ALARM_REQUESTCODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Rounds up to the next full hour: at 14:37:12.500 the fields become 14:00:00.000, and
        // adding one hour gives 15:00.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift or batch the hourly delivery, and RTC_WAKEUP
        // wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    /**
     * Shows the stored weather notice only when weather_yn is "Y"; any other value, or null, keeps
     * the box hidden.
     */
    private void goCheckWeather() {
        // 날씨 안내 체크&안내
        String weather_text = SharedPreference.getSharedPreference(Main2Activity.this, "weather_text");
        String weather_yn   = SharedPreference.getSharedPreference(Main2Activity.this, "weather_yn");

        llayoutForWeatherCheckMsg.setVisibility(View.GONE);
        if (weather_yn != null && weather_yn.equals("Y")) {
            llayoutForWeatherCheckMsg.setVisibility(View.VISIBLE);
            // Server line breaks written as <br/> become spaces, so "a<br/>b" shows as "a b". A
            // "Y" flag assumes weather_text is present.
            tvWeatherCheckContent.setText(weather_text.replaceAll("<br/>"," ").trim());
            btnWeatherCheckClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llayoutForWeatherCheckMsg.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows the update banner when the check is enabled, the user has not closed it, and the
     * stored version list does not contain the running version. The text, the update button and
     * the close button are wired only in that case.
     */
    private void goCheckMarket() {
        String ver = SharedPreference.getSharedPreference(Main2Activity.this, "ver");  // 버전
        String ver_content = SharedPreference.getSharedPreference(Main2Activity.this, "ver_content");
        boolean ver_yn = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "ver_yn");
        boolean ver_is_update = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "ver_check_close");

        if(ver_yn == true){ //버전체크& 업데이트 안내 할것인지 여부
            if(ver_is_update == false){ //업데이트 안내를 완료하지 않은경우!
                // Uses a plain substring test. With ver "1.0.3,1.0.4" and the app at "1.0.4",
                // indexOf finds it and no banner appears; with the app at "1.0.2" it returns -1
                // and the banner shows.
                if(ver.indexOf(Util.version(this)) < 0){ //버전 중에 현재 버전이 포함되어있지 않은경우에 실행
                    llayoutForMarketMove.setVisibility(View.VISIBLE);
                    //업데이트 하기버튼 표시 : 업데이트 체크 내용
                    tvVerContent.setText(ver_content);
                    tvVerContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String packageName = null;
                            try {
                                packageName = getPackageName();
                            } catch (Throwable e) {

                            }
                            // If getPackageName throws or returns null, a fixed package id is used
                            // for the store link.
                            if (packageName == null) {
                                packageName = "handa.health.corona";
                            }

                            // When the configured store type contains the checked marker, the
                            // market details link for this package opens. Otherwise the
                            // alternative store page opens only if one of the listed store apps is
                            // installed; if none is, nothing happens.
                            if (((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("google") != -1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packageName));
                                startActivity(intent);
                            } else {
                                try {
                                    if (Util.getOnstore(Main2Activity.this, "com.skt.skaf.A000Z00040")	// skt store
                                            || Util.getOnstore(Main2Activity.this, "com.kt.olleh.storefront")	// ktstore
                                            || Util.getOnstore(Main2Activity.this, "com.kt.olleh.istore")	// ktstore
                                            || Util.getOnstore(Main2Activity.this, "com.lguplus.appstore")	// lgustroe
                                            || Util.getOnstore(Main2Activity.this, "android.lgt.appstore")) {	// lgustroe
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("onestore://common/product/" + ((HALApplication)getApplicationContext()).getSettings().onestore_app_id()));
                                        startActivity(intent);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The update button reuses the text's click handler, so both take the
                            // same store path.
                            tvVerContent.performClick();
                        }
                    });
                    //업데이트 배너 종료
                    btnVersionClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing stores ver_check_close, so neither goCheckMarket nor
                            // isVersionUICheck shows the banner again while that preference stays
                            // true.
                            SharedPreference.putSharedPreference(Main2Activity.this,"ver_check_close",true);
                            llayoutForMarketMove.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }


    /**
     * Static and shared: the third page gets this same list, and each banner response clears it
     * and refills it.
     */
    public static ArrayList<Banner> listBanner = new ArrayList<Banner>();
    /**
     * Optional listener for the banner result. It stays set until the next loadBanner call
     * replaces it.
     */
    private Handler refreshHandler = null;

    public void loadBanner(Handler handler) {
        refreshHandler = handler;

        // httpResult is passed as both the success and the failure handler, so every outcome ends
        // in handleMessage.
        API.get_banner_list(Main2Activity.this, httpResult, httpResult, false);
    }
    Handler httpResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The list is emptied before parsing. A response with result false or an unreadable
            // msg.obj therefore leaves it empty, and an error partway through keeps the banners
            // parsed up to that point.
            listBanner.clear();
            try {
                JSONObject jsonObject = (JSONObject)msg.obj;

                if(jsonObject.getBoolean("result")){
                JSONArray jsonArray = jsonObject.getJSONArray("banner_list");


                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    int idx = jsonObj.getInt("idx");
                    int num = jsonObj.getInt("num");
                    String title = jsonObj.getString("title");
                    String image_l = jsonObj.getString("image_l");
                    String image_v = jsonObj.getString("image_v");
                    String yn_use = jsonObj.getString("yn_use");
                    // Optional fields default when null: l_kind and l_type to -1, click_cnt to 0
                    // and l_url to null. Any other missing field throws and stops the loop.
                    int l_kind = jsonObj.isNull("l_kind") ? -1 : jsonObj.getInt("l_kind");
                    int l_type = jsonObj.isNull("l_type") ? -1 : jsonObj.getInt("l_type");
                    int click_cnt = jsonObj.isNull("click_cnt") ? 0 : jsonObj.getInt("click_cnt");
                    String l_url = jsonObj.isNull("l_url") ? null : jsonObj.getString("l_url");
                    String reg_date = jsonObj.getString("reg_date");

                    Banner item = new Banner();
                    item.setIdx(idx);
                    item.setNum(num);
                    item.setTitle(title);
                    item.setClick_cnt(click_cnt);
                    item.setImage_l(image_l);
                    item.setImage_v(image_v);
                    item.setYn_use(yn_use);
                    item.setL_kind(l_kind);
                    item.setL_type(l_type);
                    item.setL_url(l_url);
                    item.setReg_date(reg_date);

                    listBanner.add(item);
                }
            }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The caller's handler gets message 0 whatever the parse outcome, so it should read
            // listBanner instead of assuming success.
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(0);
            }
        }
    };


    public void setHeaderTitle(String title) {
        // Guards against calls made before initView has bound the title view.
        if(tvHeader2Title != null) {
            tvHeader2Title.setText(title);
        }
    }

    /**
     * true swaps in the titled second header and hides the bottom bar and update banner; false
     * restores the main header and bar and lets the banner return if it still qualifies.
     */
    public void showAboutTitleHeader(boolean isShow) {

        if (isShow) {
            llayoutForHeader01.setVisibility(View.GONE);
            llayoutForHeader02.setVisibility(View.VISIBLE);
            hiddenBottomMenu(true);
        } else {
            llayoutForHeader01.setVisibility(View.VISIBLE);
            llayoutForHeader02.setVisibility(View.GONE);
            hiddenBottomMenu(false);
        }

    }

    /**
     * true hides the title, bottom bar and update banner for a popup. false restores the title and
     * bar, and shows the banner only if isVersionUICheck still allows it.
     */
    public void checkPopup(boolean isCheck) {
        if(isCheck == false ) {
            if(isVersionUICheck()) {
                llayoutForMarketMove.setVisibility(View.VISIBLE);
            }

            llayoutForTitle.setVisibility(View.VISIBLE);
            llayoutForBtn.setVisibility(View.VISIBLE);
        }else {
            llayoutForMarketMove.setVisibility(View.GONE);
            llayoutForTitle.setVisibility(View.GONE);
            llayoutForBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same three conditions as goCheckMarket but only reports the result. It does not
     * wire the banner's buttons.
     */
    private boolean isVersionUICheck() {
        String ver = SharedPreference.getSharedPreference(Main2Activity.this, "ver");  // 버전
        String ver_content = SharedPreference.getSharedPreference(Main2Activity.this, "ver_content");
        boolean ver_yn = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "ver_yn");
        boolean ver_is_update = SharedPreference.getBooleanSharedPreference(Main2Activity.this, "ver_check_close");
        boolean check = false;

        if(ver_yn == true){ //버전체크& 업데이트 안내 할것인지 여부
            if(ver_is_update == false){ //업데이트 안내를 완료하지 않은경우!
                if(ver.indexOf(Util.version(this)) < 0){ //버전 중에 현재 버전이 포함되어있지 않은경우에 실행
                    check = true;

                }
            }
        }

        return check;
    }


    /**
     * LOCKED_CLOSED keeps the drawer shut against swipes; UNLOCKED lets it open again.
     */
    private void lockDrawer(boolean isLock) {
        if (isLock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    /**
     * Toggles the start-side drawer: it closes the drawer if it is open and opens it otherwise.
     */
    public void dlactivityMainDrawerOpen() {
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else{
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Does the same drawer toggle as dlactivityMainDrawerOpen.
     */
    public void goMyhome() {
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(Gravity.LEFT);
        }else{
            drawerLayout.openDrawer(GravityCompat.START);
        }

    }



    private boolean isDrawerVisible() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return true;
        }

        return false;
    }

    private void closeDrawerMenu() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    //메뉴 버튼을 눌렀을경우
    public void requestMenu(int tab) {    //0 : 코로나19 상황판 , 1: 동네 미세 , 2 : 우리동네
        // Resets all tabs first (empty title, every button at half opacity, page areas and both
        // headers hidden, ad area shown), then the chosen tab restores its own parts. A value
        // other than 0, 1 or 2 leaves everything reset and current_move_tab unchanged.
        tvTitle.setText("");
        btn01.setAlpha(0.5f);
        btn02.setAlpha(0.5f);
        btn03.setAlpha(0.5f);
        llayoutForPage1.setVisibility(View.GONE);
        llayoutForHeader01.setVisibility(View.GONE);
        llayoutForHeader02.setVisibility(View.GONE);
        llayoutForAD.setVisibility(View.VISIBLE);
        llayoutForPage2.setVisibility(View.GONE);
        llayoutForPage1.setVisibility(View.GONE);
        isTabMove = false;
        switch (tab) {
            case 0:
                tvTitle.setText("코로나19 상황판");
                updateTableFragment(0);
                current_move_tab = 0;
                btn01.setAlpha(1f);
                llayoutForPage1.setVisibility(View.VISIBLE);
                llayoutForHeader01.setVisibility(View.VISIBLE);
                break;
            case 1:
                // isTabMove is true only while tab 1 is the chosen tab, since every call resets it
                // to false.
                isTabMove = true;
                tvTitle.setText("동네미세");
                updateTableFragment(1);
                current_move_tab = 1;
                btn02.setAlpha(1f);
                llayoutForHeader01.setVisibility(View.VISIBLE);
                llayoutForPage2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvTitle.setText("우리동네");
                updateTableFragment(2);
                current_move_tab = 2;
                btn03.setAlpha(1f);
                llayoutForHeader01.setVisibility(View.VISIBLE);
                // Tab 2 shows neither page area, only the main header.
                llayoutForPage1.setVisibility(View.GONE);
                break;
        }
    }


    public void restartApp() {
        CommonUtil.resetApplication();
    }

    /**
     * Puts the chosen page in the container. Each fragment is replaced in only when it is not
     * already added, so choosing the tab already shown keeps its state. It needs initView's
     * fragments; a position outside 0 to 2 commits nothing.
     */
    public void updateTableFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (position) {
            case 0:
                if (!mainContent01Fragment.isAdded()) {
                    ft.replace(R.id.containerLayout, mainContent01Fragment);
                    // commitAllowingStateLoss avoids the exception a normal commit throws after
                    // the state has been saved, at the cost of the change possibly being lost if
                    // the activity is restored.
                    ft.commitAllowingStateLoss();
                }
                break;
            case 1:
                if (!mainContent02Fragment.isAdded()) {
                    ft.replace(R.id.containerLayout, mainContent02Fragment);
                    ft.commitAllowingStateLoss();
                }
                break;
            case 2:
                if (!mainContent03Fragment.isAdded()) {
                    ft.replace(R.id.containerLayout, mainContent03Fragment);
                    ft.commitAllowingStateLoss();
                }
                break;
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("handa_logs", " foreground_state 2: "+ Util.runForeground(this) + ", " + Util.isAppIsInBackground(this));
        // Records whether the app went to the background. onResume reads this flag to refresh the
        // shown page once.
        SharedPreference.putSharedPreference(this, "run_background", Util.isAppIsInBackground(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The refresh runs only after a trip to the background; onResume calls that do not follow
        // one do nothing here.
        if(SharedPreference.getBooleanSharedPreference(this, "run_background")) {

            LogUtil.e("handa_logs","onResume : " );


            switch (current_move_tab) {
                case 0 :
                    rlyCaptureLoading.setVisibility(View.VISIBLE);

                    if(mainContent01Fragment != null){
                        mainContent01Fragment.refresh();
                    }
                    break;
                case 1 :
                    if(mainContent02Fragment != null) {
                        // Tells the dust page that this update comes from a return to the
                        // foreground.
                        isMoveBackground = true;
                        mainContent02Fragment.update();
                    }
                    break;
                case 2 :
                    break;
            }

            // The flag is cleared so that only one refresh follows each return from the
            // background.
            SharedPreference.putSharedPreference(this, "run_background", false);

            final Handler handler01 = new Handler();
            // The overlay is hidden after 1 s whichever tab is shown, including tabs that did not
            // show it.
            handler01.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlyCaptureLoading.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }


    @Override
    public void onBackPressed() {
        // With the drawer open, back refreshes the drawer's standard setting and closes the drawer
        // without leaving or changing tabs.
        if (isDrawerVisible()) {
            if (settingViewLayout != null) settingViewLayout.updateWHO();
            closeDrawerMenu();
            return;
        }

        if(current_move_tab == 0){
            if(mainContent01Fragment != null){
                // On tab 0, back goes through the page's own history; this handler gives tab 0 no
                // double-press exit.
                mainContent01Fragment.goBack();
            }
        }else{
            back();
        }
    }

    public void back() {
        // A press more than 2000 ms after the stored time only shows the toast. For example, with
        // the stored time at 10,000, a press at 11,500 falls within 12,000 and finishes; a press
        // at 12,500 toasts again and starts a new window.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(Main2Activity.this, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            // Clears the running flag and the static instance before finishing, so getInstance
            // returns null afterwards.
            Constant.isRunning = false;
            instance = null;
            finish();
        }
    }

    /**
     * Sharing is wired to tab 1 only. The bottom bar is hidden and the overlay shown before
     * capture, and Request_Capture restores both. Without storage it asks (request 123) and runs
     * again once the answer grants it all.
     */
    @AfterPermissionGranted(123)
    private void goShare() {
        llayoutForBtn.setVisibility(View.GONE);
        rlyCaptureLoading.setVisibility(View.VISIBLE);
        // Both storage permissions must be granted before the capture writes to shared storage.
        String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(Main2Activity.this, perms)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileTime = sdf.format(new Date());

            Handler h = new Handler();
            // The capture runs 500 ms after the bar is hidden and the overlay shown, on the main
            // thread. The file base name must stay "mise_capture", because requestRecommend shares
            // that fixed name.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Request_Capture(containerLayout, "mise_capture");
                }
            }, 500);
        } else {
            EasyPermissions.requestPermissions(this, "안정적인 앱 사용을 위해 권한이 필요합니다.", 123, perms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls back below and reruns goShare when the share's storage is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /** Storage refused for a share: the bottom bar and the overlay come back as they were. */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Applies to any denial reported here; goShare makes the only request in this activity.
        llayoutForBtn.setVisibility(View.VISIBLE);
        rlyCaptureLoading.setVisibility(View.GONE);
    }

    /**
     * Handles the results of screens started for a result. 2000 comes from area settings, 5000
     * runs the one-time alarm upload, and 6000 settles the current area again. For every code, the
     * overlay is hidden after 1 s.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000 :
                //지역설정 끝난후 다시 새로고침 한다
                // The dust pages keep their cached answers per position, so after the areas change
                // a position may hold another area's answer: clear them for every page.
                for (int i = 0; i <= AreaInfoDataBaseManager.getInstance().loadAllData(true).size(); i++) {
                    SharedPreference.putSharedPreference(this, "update_weather_time2_" + i, null);
                    AppData.getInstance().setWeatherResponse(null, i);
                }
                if(current_move_tab == 1){
                    if(mainContent02Fragment != null) {
                        // Resets the start and background flags before a reload is triggered, so
                        // the page does not treat it as a launch or a resume.
                        isAppStart = false;
                        isMoveBackground = false;
                        // The page reloads, with the overlay shown, only when the area screen
                        // reported an added, moved or deleted area; otherwise only the cache
                        // clearing above applies.
                        if (isAreaDataChange)
                        {
                            mainContent02Fragment.update();
                            rlyCaptureLoading.setVisibility(View.VISIBLE);  // 새로고침---> 동네 미세 데이터가 처음 부터 들어올경우 로딩
                        }
                        else if (isMoveAreaDataChanger) {
                            rlyCaptureLoading.setVisibility(View.VISIBLE);  // 새로고침---> 동네 미세 데이터가 처음 부터 들어올경우 로딩
                            mainContent02Fragment.update();
                        } else if (isDeleteAreaDataChanger) {
                            rlyCaptureLoading.setVisibility(View.VISIBLE);  // 새로고침---> 동네 미세 데이터가 처음 부터 들어올경우 로딩
                            mainContent02Fragment.update();
                        }


                    }
                }
                // The change has been applied (tab 1 reloads its areas when shown), so the next
                // area-setting visit starts with no pending move or delete.
                isMoveAreaDataChanger = false;
                isDeleteAreaDataChanger = false;
                break;


            case 5000:
                 // Makes the one-time alarm upload; it does nothing if updateAlarmSetting has
                 // already run.
                 notGpsAlarmSetting();
                 break;
            case 6000:
                // Settles the current area again, for example after the user has returned from
                // granting location access.
                defaultCurrentArea();
                break;

        }

        final Handler handler01 = new Handler();
        handler01.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlyCaptureLoading.setVisibility(View.GONE);
            }
        }, 1000);
    }


    /**
     * Saves a JPEG of the given view to DCIM/Camera under the given base name, registers it with
     * the media scanner, and after 1 s restores the bar and overlay and opens the share chooser. A
     * null view returns at once.
     */
    public void Request_Capture(View v, String file) {
        if (v == null) {
            System.out.println("::::ERROR:::: view == NULL");
            return;
        }

        v.buildDrawingCache();
        // Reads the view's drawing cache built on the line above; the bitmap is written as it is
        // at this moment.
        Bitmap screenShot = v.getDrawingCache();


        // mkdir creates only the last folder, so the parent DCIM folder must already exist.
        File storagePath = Environment.getExternalStoragePublicDirectory("/DCIM/Camera/");
        if (!storagePath.exists()) {
            storagePath.mkdir();
        }
        // The write path is built from the external storage root and points to the same
        // DCIM/Camera folder as the check above.
        String folderpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";

        FileOutputStream fos = null;
        try {
            // A fixed base name overwrites the previous capture, so at most one such image stays
            // on disk. Quality 100 keeps the JPEG at full quality.
            fos = new FileOutputStream(folderpath + file + ".jpg");
            screenShot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            // No image was written: nothing is shared, and the bar and overlay come back.
            e.printStackTrace();
            llayoutForBtn.setVisibility(View.VISIBLE);
            rlyCaptureLoading.setVisibility(View.GONE);
            return;
        }

        MediaScanner msImpl = MediaScanner.newInstance(MyApplication.get_instance().getApplicationContext());
        try {
            // Scanning makes the new image visible to gallery apps. A scan failure is only logged
            // and the share still goes ahead.
            msImpl.mediaScanning(folderpath + file + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("::::ERROR:::: " + e);
        }


        Handler handler = new Handler();
        // After 1 s the bar and overlay are restored and the share sheet opens for the saved file.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                llayoutForBtn.setVisibility(View.VISIBLE);
                rlyCaptureLoading.setVisibility(View.GONE);
                requestRecommend(Main2Activity.this);
            }
        }, 1000);
    }

    /**
     * Shares the fixed mise_capture.jpg from DCIM/Camera, so it only sends what Request_Capture
     * last wrote under that name.
     */
    public static void requestRecommend(Activity activity) {
        String dir_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        File dir = new File(dir_path);

        File imgFile = new File(dir, "mise_capture.jpg");
        // The authority must match a FileProvider declared for packageName + ".fileprovider", and
        // the folder must be one that provider exposes; otherwise getUriForFile throws.
        Uri shareFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imgFile);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        activity.startActivity(Intent.createChooser(share, "공유하기"));
    }


    /**
     * Decides whether to show the review prompt. A "later" choice holds for 7 days, a "rate"
     * choice is kept for good, and the prompt appears only when the stored counter is exactly 3;
     * the counter is reset to 0 when the prompt is built to show.
     */
    private void reviewResult() {
        Calendar target_now = Calendar.getInstance();
        Calendar target_time = Calendar.getInstance();

        String review_time = SharedPreference.getSharedPreference(this, "review_time_v2");
        // Starting from epoch 0 clears any leftover fields before the stored date is applied.
        target_time.setTimeInMillis(0);

        if(review_time != null ) {
            String [] times = review_time.split("-");
            // The stored month is Calendar's zero-based MONTH, written the same way below, so
            // "Y-1-4" reads back as month index 1, day 4, at midnight.
            target_time.set(Integer.valueOf(times[0]), Integer.valueOf(times[1]), Integer.valueOf(times[2]), 0 , 0);

            // Once the 7 days have passed, the "later" mark is cleared so the prompt can return;
            // without a stored date, it is cleared at once.
            if (target_now.after(target_time)) {
                SharedPreference.putSharedPreference(this,"clicked_review_later",false);
            }
        }else {
            SharedPreference.putSharedPreference(this,"clicked_review_later",false);
        }

        int count = SharedPreference.getIntSharedPreference(this,"review_check_tcount_v2");
        Log.e("handa_log"," count : " + count);


        if(SharedPreference.getBooleanSharedPreference(this, "clicked_review_ok") != true    // 사용자가 평가하기를 눌렀거나
                && SharedPreference.getBooleanSharedPreference(this, "clicked_review_later") != true) {    //1주일 뒤체크 버튼을 눌을 안눌렀을경우 알람을 CALL
            CommonAlertDialog reviewDialog = new CommonAlertDialog(this, "우리동네 백신"
                    , "우리동네 백신 정보가 도움이 \n되셨다면 평가 부탁드립니다.\n운영자에게 힘이 됩니다.", "평가하기", "취소", true);
            reviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // isOk is true only for the rate button. That choice marks clicked_review_ok,
                    // which blocks the prompt for good, and takes the same store path as the
                    // update banner. Any other dismissal counts as "later".
                    if(reviewDialog.isOk()){

                        try {
                            String packageName = null;
                            try {
                                packageName = getPackageName();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            if (packageName == null) {
                                packageName = "handa.health.corona";
                            }

                            SharedPreference.putSharedPreference(Main2Activity.this,"clicked_review_ok",true);
                            if (((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("google") != -1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packageName));
                                startActivity(intent);
                            } else {
                                try {
                                    if (Util.getOnstore(Main2Activity.this, "com.skt.skaf.A000Z00040")	// skt store
                                            || Util.getOnstore(Main2Activity.this, "com.kt.olleh.storefront")	// ktstore
                                            || Util.getOnstore(Main2Activity.this, "com.kt.olleh.istore")	// ktstore
                                            || Util.getOnstore(Main2Activity.this, "com.lguplus.appstore")	// lgustroe
                                            || Util.getOnstore(Main2Activity.this, "android.lgt.appstore")) {	// lgustroe
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("onestore://common/product/" + ((HALApplication)getApplicationContext()).getSettings().onestore_app_id()));
                                        startActivity(intent);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }else {
                        Calendar target = Calendar.getInstance();
                        // Adding 7 days lets Calendar roll the month: day 28 of a 31-day month
                        // index 0 becomes day 4 of month index 1, stored as "Y-1-4".
                        target.add(Calendar.DATE,7);

                        SharedPreference.putSharedPreference(Main2Activity.this, "review_time_v2",  target.get(Calendar.YEAR) + "-" + target.get(Calendar.MONTH) + "-" + target.get(Calendar.DAY_OF_MONTH));
                        SharedPreference.putSharedPreference(Main2Activity.this,"clicked_review_later",true);
                    }
                }
            });
            reviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling with back or outside the dialog also dismisses it, so the dismiss
                    // listener runs too and writes the same 7-day mark.
                    Calendar target = Calendar.getInstance();
                    target.add(Calendar.DATE,7);

                    SharedPreference.putSharedPreference(Main2Activity.this, "review_time_v2",  target.get(Calendar.YEAR) + "-" + target.get(Calendar.MONTH) + "-" + target.get(Calendar.DAY_OF_MONTH));
                    SharedPreference.putSharedPreference(Main2Activity.this,"clicked_review_later",true);

                }
            });

            // Only an exact count of 3 shows the prompt. The reset to 0 and the isFinishing check
            // happen before show, and show errors are swallowed.
            if(count == 3) {
                //알람 DIALOG 출력
                SharedPreference.putSharedPreference(this,"review_check_tcount_v2",0);
                try {
                    if (!isFinishing()) {
                        reviewDialog.show();
                    }
                }catch (Throwable e) {}
            }
        }
    }


    /**
     * Brings the dust tab forward: if it is already shown, its data is reloaded; otherwise the tab
     * button's click runs requestMenu(1), which swaps the page in.
     */
    public void move_tab() {
        if(current_move_tab == 1) {
            if(mainContent02Fragment != null) {
                mainContent02Fragment.update();
            }
        }else {
            current_move_tab = 1;
            btn02.performClick();
        }

    }

    public void refreshUrl() {
        // Reloads whichever page is on screen: tabs 0 and 2 refresh their pages, and tab 1 calls
        // update.
        switch (current_move_tab){
            case 0:
                if(mainContent01Fragment != null){
                    mainContent01Fragment.refresh();
                }
                break;
            case 1:
                if(mainContent02Fragment != null) {
                    mainContent02Fragment.update();
                }
                break;
            case 2:
                if(mainContent03Fragment != null){
                    mainContent03Fragment.refresh();
                }
                break;
        }
    }
}
