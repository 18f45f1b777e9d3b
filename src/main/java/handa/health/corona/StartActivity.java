/*
 * Runs the app's launch sequence: write default preferences, obtain runtime permissions, pass the
 * app version check, fetch the remote config, prepare the area databases, then open Main2Activity
 * and finish. Control moves by callbacks. onCreate calls checkPermission either directly or when
 * the one-time permission dialog is dismissed. checkPermission or the PermissionCheckController
 * then posts to resultPermissionHandler, whose what 0 branch registers an AppVersion listener
 * whose onPass runs getAppConfig. Both handlers of the config request end by starting
 * Main2Activity with the MISE_ALARM and alarm_corona flags read from the launch intent. State
 * shared with the rest of the app lives in SharedPreference keys and in Constant.isStart.
 */
package handa.health.corona;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import handa.health.corona.activity.Main2Activity;
import handa.health.corona.appwidget.MiseDust4x1Widget;
import handa.health.corona.appwidget.MiseDustWidget;
import handa.health.corona.controller.PermissionCheckController;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.AreaInfoAlarmDataBaseManager;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.db.type.ResultType;
import handa.health.corona.dialog.CommonPermissionDialog;
import handa.health.corona.util.Constant;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;

import tordalix.app.libs.auth.AppVersion;
import tordalix.app.libs.model.Functions;
import tordalix.app.libs.model.RetrofitModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class StartActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set to the newest instance in onCreate and handed out through get_instance.
     */
    private static StartActivity _instance = null;

    public static StartActivity get_instance() {
        return _instance;
    }
    /**
     * Taken from the launch intent's "MISE_ALARM" extra, which ReceiverMiseDefault sets. It is
     * false on a normal launch and is forwarded to Main2Activity.start.
     */
    private boolean MISE_ALARM = false;
    private ArrayList<AreaInfoData> tempListData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        _instance = this;
        getLayoutInflater();

        Intent intent = getIntent();
        // The extras are read here, before any asynchronous step, so both flags are already set
        // when the config callbacks call Main2Activity.start.
        if(intent.hasExtra("MISE_ALARM")) {
            MISE_ALARM = intent.getExtras().getBoolean("MISE_ALARM");
        }

        if(intent.hasExtra("alarm_corona")) {
            alarm_corona = intent.getExtras().getBoolean("alarm_corona");
        }

        permissionCheckController = new PermissionCheckController(this, resultPermissionHandler);

        //알람 시간 체크
        String alarm_date_start = SharedPreference.getSharedPreference(this, "alarm_date_start");
        String alarm_date_end = SharedPreference.getSharedPreference(this, "alarm_date_end");
        // If either value is null or empty, both are rewritten, so the start and end times always
        // stay a pair.
        if(alarm_date_start==null || alarm_date_start.length()<=0 || alarm_date_end==null || alarm_date_end.length()<=0){
            SharedPreference.putSharedPreference(this, "alarm_date_start", "오전 09:00");
            SharedPreference.putSharedPreference(this, "alarm_date_end", "오후 09:00");
        }


        // "permission" is stored right after show() rather than on dismiss, so the explanatory
        // dialog appears at most once; later launches go straight to checkPermission. If the
        // activity is already finishing, the dialog is not shown, and no dismiss callback runs
        // checkPermission.
        if (!SharedPreference.getBooleanSharedPreference(this, "permission")) {
            CommonPermissionDialog commonPermissionDialog = new CommonPermissionDialog(StartActivity.this);
            commonPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    StartActivity.this.checkPermission();
                }
            });
            // Touching outside the dialog does not close it, so the permission check starts only
            // through a real dismissal.
            commonPermissionDialog.setCanceledOnTouchOutside(false);

            if (!isFinishing()) {
                commonPermissionDialog.show();
            }
            SharedPreference.putSharedPreference(this, "permission", true);
        } else {
            checkPermission();
        }

        // This runs before resultPermissionHandler handles any message, because a message posted
        // on the main looper is handled only after onCreate returns.
        initSettingAlarm();
    }

    private void initSettingAlarm() {
        // The stored weather update time is cleared on every launch, outside the one-time guard
        // below.
        SharedPreference.putSharedPreference(StartActivity.this, "update_weather_time", null);
        // The defaults are written once, guarded by "init_alarm_setting", which is set last in the
        // block after all other defaults.
        if (!SharedPreference.getBooleanSharedPreference(this, "init_alarm_setting")) {
            SharedPreference.putSharedPreference(this, "init_gps_setting", false);
            SharedPreference.putSharedPreference(this, "area_mise_alarm_status", true);
            SharedPreference.putSharedPreference(this, "check_mise_dust_who", true);
            SharedPreference.putSharedPreference(this, "alarm_date_start", "오전 09:00");
            SharedPreference.putSharedPreference(this, "alarm_date_end", "오후 09:00");
            // The default location name is paired with its latitude and longitude, stored as a
            // single comma-separated string.
            SharedPreference.putSharedPreference(this, "mise_locale", "서울특별시 중구 을지로동");
            SharedPreference.putSharedPreference(this, "mise_locale_gps", "37.566731,126.993183");
            SharedPreference.putSharedPreference(this, "mise_more_condition", 8);
            SharedPreference.putSharedPreference(this, "mise_less_condition", 1);
            SharedPreference.putSharedPreference(this, "corona_current_state", true);
            SharedPreference.putSharedPreference(this, "check_mise_dust_who", true);

            SharedPreference.putSharedPreference(this, "mise_condition_01", 3);
            SharedPreference.putSharedPreference(this, "mise_condition_02", 1);

            SharedPreference.putSharedPreference(this, "init_alarm_setting", true);
        }
    }

    /**
     * Built in onCreate around resultPermissionHandler. It must exist before checkPermission runs,
     * which onCreate ensures by creating it first.
     */
    PermissionCheckController permissionCheckController;


    /**
     * Runs on the main thread's looper and receives messages from checkPermission and from
     * permissionCheckController. what 0 means the permissions are in place and startup continues,
     * what 1 closes the activity, and any other value is ignored.
     */
    Handler resultPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if( msg.what == 0 ) {

                // The widget flag is reset after one use, so the widget refresh happens only on
                // the first pass after the flag was set.
                if(SharedPreference.getBooleanSharedPreference(StartActivity.this, "widget_weather_permission_check")){
                    //위젯에서 넘어온값이면 위젯 업데이트 해줌
                    StartActivity.this.loadWidgetUpdate();
                    SharedPreference.putSharedPreference(getApplicationContext(), "widget_weather_permission_check", false);
                }

                // onStop ends startup at this point; only onPass leads on to getAppConfig and then
                // to Main2Activity.
                AppVersion appVersion = new AppVersion(StartActivity.this);
                appVersion.setOnCheckedListener(new AppVersion.OnCheckedListener() {
                    @Override
                    public void onStop() {
                        StartActivity.this.finish();
                    }
                    @Override
                    public void onPass() {
                        getAppConfig();
                    }
                });
            }
            else if( msg.what == 1 ) {
                StartActivity.this.finish();
            }
        }
    };

    /**
     * Public so it can be reached from outside this class. It does nothing unless both location
     * permissions are granted.
     */
    public void loadWidgetUpdate(){
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        LogUtil.d("widget_update_permission");
        if (EasyPermissions.hasPermissions(StartActivity.this, perms)) {
            initWidgetWeather();
        }
    }

    private void initWidgetWeather() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Each provider class receives an explicit update broadcast carrying the ids of its placed
        // widgets. If none are placed, getAppWidgetIds returns an empty array.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setClass(this, MiseDustWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(new ComponentName(this, MiseDustWidget.class)));

        this.sendBroadcast(intent);


        AppWidgetManager appWidgetManager_4x1 = AppWidgetManager.getInstance(this);
        Intent intent_4x1 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent_4x1.setClass(this, MiseDust4x1Widget.class);
        intent_4x1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager_4x1.getAppWidgetIds(new ComponentName(this, MiseDust4x1Widget.class)));
        this.sendBroadcast(intent_4x1);
    }


    private void checkPermission() {
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // If any of the four location or storage permissions is missing, the controller handles
        // the request. Otherwise message 0 is posted and startup continues.
        if (permissionCheckController.isNeedPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionCheckController.settingPermission("");
        } else {
            resultPermissionHandler.sendEmptyMessage(0);
        }
    }

    private AreaInfoDataBaseManager areaInfoDataBaseManager;
    private boolean alarm_corona;

    /**
     * Called once per launch from whichever config handler fires. Each of the three steps is
     * guarded by its own preference flag, and that flag is set only when the manager reports
     * ResultType.OK, so a failed step is tried again on the next launch.
     */
    private void initAreaInfoDB() {

        areaInfoDataBaseManager = new AreaInfoDataBaseManager(getApplicationContext(), Constant.DB_CORONA_AREA, null, Constant.DB_CORONA_AREA_VERSION);
        AreaInfoAlarmDataBaseManager areaInfoDataBaseManagerAlarm = new AreaInfoAlarmDataBaseManager(getApplicationContext(), Constant.DB_CORONA_AREA_ALARM, null, Constant.DB_CORONA_AREA_ALARM_VERSION);
        // The reset guarded by "db_area_info_setting3" is considered only once creation has
        // already succeeded. For example: the first launch creates the database, the second launch
        // resets it, and from the third launch on neither step runs.
        if(!SharedPreference.getBooleanSharedPreference(this, "db_area_info_setting")){//알람 미사용 db
            areaInfoDataBaseManager.createDB(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what==ResultType.OK){
                        SharedPreference.putSharedPreference(StartActivity.this, "db_area_info_setting", true);
                    }else{

                    }
                }
            });
        }else {
            if(!SharedPreference.getBooleanSharedPreference(this, "db_area_info_setting3")){//알람 미사용 db
                areaInfoDataBaseManager.resetDB(new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg.what==ResultType.OK){
                            SharedPreference.putSharedPreference(StartActivity.this, "db_area_info_setting3", true);
                        }else{

                        }
                    }
                });
            }
        }
        // The alarm database is handled independently of the branch above and is only ever
        // created, never reset.
        if(!SharedPreference.getBooleanSharedPreference(this, "db_area_info_alarm_setting")){//알람 사용 db
            areaInfoDataBaseManagerAlarm.createDB(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what==ResultType.OK){
                        SharedPreference.putSharedPreference(StartActivity.this, "db_area_info_alarm_setting", true);
                    }else{

                    }
                }
            });
        }

    }



    private void getAppConfig() {
        // The device id is saved as "user_no" only when none is stored yet. A failure in this
        // block is logged, and the config request still goes ahead.
        if(SharedPreference.getSharedPreference(this, "user_no")==null) {
            try {
                String device_id = Functions.getWidevineId(this);
                SharedPreference.putSharedPreference(this, "user_no", device_id);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        RetrofitModel retrofitModel = new RetrofitModel(this);
        retrofitModel.setLoading(false);
        retrofitModel.addParam("store", "android");
        retrofitModel.addParam("type", "0");
        String device_id = Functions.getWidevineId(this);
        retrofitModel.addParam("device_id", device_id);
        retrofitModel.setResultHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The two try blocks are independent, so a missing or malformed "ver_chk" does not
                // stop "weather_pop" from being saved. If msg.obj is null or not a JSONObject,
                // both blocks just log the error and startup still continues.
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    if (jObject.getBoolean("result") ) {
                        if(!jObject.isNull("ver_chk")) {
                            JSONObject result = jObject.getJSONObject("ver_chk");
                            // All three fields are read before any is stored. If one is absent, a
                            // JSONException is thrown, none of them is saved, and earlier stored
                            // values remain.
                            String ver_content = result.getString("ver_content");
                            boolean ver_yn = result.getBoolean("ver_yn");
                            String ver = result.getString("ver");
                            SharedPreference.putSharedPreference(StartActivity.this, "ver_content", ver_content);
                            SharedPreference.putSharedPreference(StartActivity.this, "ver_yn", ver_yn);
                            SharedPreference.putSharedPreference(StartActivity.this, "ver", ver);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    if (jObject.getBoolean("result") ) {
                        if(!jObject.isNull("weather_pop")) {
                            JSONObject result = jObject.getJSONObject("weather_pop");
                            // Both fields are read as strings, including the yes/no flag, and are
                            // stored only if both are present.
                            String weather_yn = result.getString("weather_yn");
                            String weather_text = result.getString("weather_text");

                            SharedPreference.putSharedPreference(StartActivity.this, "weather_yn", weather_yn);
                            SharedPreference.putSharedPreference(StartActivity.this, "weather_text", weather_text);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both this and the error path below initialise the area databases and end the
                // same way.
                initAreaInfoDB();
                // Constant.isStart is set, and any existing Main2Activity instance is finished,
                // before a new one is started with the alarm flags.
                Constant.isStart = true;
                if (null != Main2Activity.getInstance()) Main2Activity.getInstance().finish();
                // The launch counter is incremented by one, so a stored 4 becomes 5. It counts
                // every launch that reaches this point, on the success path and the error path
                // alike.
                int check_count = SharedPreference.getIntSharedPreference(StartActivity.this, "review_check_tcount_v2");
                SharedPreference.putSharedPreference(StartActivity.this,"review_check_tcount_v2", (check_count+1) );
                Main2Activity.start(StartActivity.this, MISE_ALARM, alarm_corona);
                // StartActivity finishes itself, so pressing Back in Main2Activity does not return
                // here.
                finish();
            }
        });
        retrofitModel.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                initAreaInfoDB();
                Constant.isStart = true;

                if (null != Main2Activity.getInstance()) Main2Activity.getInstance().finish();
                int check_count = SharedPreference.getIntSharedPreference(StartActivity.this, "review_check_tcount_v2");
                SharedPreference.putSharedPreference(StartActivity.this,"review_check_tcount_v2", (check_count+1) );
                Main2Activity.start(StartActivity.this, MISE_ALARM, alarm_corona);
                finish();
            }
        });
        retrofitModel.callBackHttp("get.app.config");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public static final int PERMISSION_REQUEST_CODE = 123;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("trace", "onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("trace", "onPermissionDenied");
        // If EasyPermissions reports that any of the denied permissions is denied, a dialog
        // leading to the app's settings screen is shown. The activity then finishes in either
        // case.
        if (EasyPermissions.somePermissionDenied(this, perms.toArray(new String[0]))) {
            new AppSettingsDialog.Builder(this).build().show();
            Log.d("trace", "somePermissionDenied");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("trace", "onActivityResult if in method  ~");
        super.onActivityResult(requestCode, resultCode, data);
        // When returning from the settings screen opened by AppSettingsDialog, the result is only
        // logged; startup is not resumed here.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Log.d("trace", "onActivityResult if in ~");
        }
    }

}
