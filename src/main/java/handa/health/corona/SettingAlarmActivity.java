/*
 * Shows and edits the user's alarm settings: an area fine-dust alarm with a time window and two
 * threshold conditions, and a corona alarm. onCreate binds the views, then initController loads
 * the area, times, conditions and switch states from SharedPreference and registers listeners that
 * edit shared fields (strDepth1-3, strStartAlarmDate/strEndAlarmDate, nMiseConditionMore/Less,
 * isMiseAlarm, isCoronaAlarm). Pressing back runs saveSetting, which converts the area to
 * coordinates, sends everything through API.set_user_config and writes the preferences in that
 * call's Handler, while finish follows 500 ms later. Notification permission is rechecked when a
 * switch turns on, in onResume and in onActivityResult.
 */
package handa.health.corona;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.NotificationManagerCompat;

import handa.health.corona.activity.AreaAlarmSettingActivity;
import handa.health.corona.data.AppData;
import handa.health.corona.db.UserDataBase;
import handa.health.corona.db.UserInfo;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.dialog.CommonListDialog;
import handa.health.corona.module.API;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressConvertTask;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.SwitchButton;
import handa.health.corona.util.TimeUtil;
import handa.health.corona.util.Util;

import tordalix.app.libs.activities.HandaActivity;

import java.util.ArrayList;
import java.util.Calendar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @description 알람 설정 변경 관리 페이지 입니다.
 */
public class SettingAlarmActivity extends HandaActivity
{

    private LinearLayout btnMiseAlarm;
    private LinearLayout btnSelectCondition01;
    private LinearLayout btnSelectCondition02;
    private LinearLayout btnCoronaAlarm;
    /**
     * Group holding the fine-dust sub-settings; it is shown only while the area alarm is on and
     * the 8-stage mode preference check_mise_dust_who is set.
     */
    private LinearLayout llayoutForAreaMiseGroup;
    private LinearLayout llayoutForGroupSubAlarmSetting;
    private LinearLayout llayoutForAlarmCondition;
    private LinearLayout llayoutForMiseAlarm;


    private RelativeLayout btnBack;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvAreaInfo;
    private TextView tvMiseType01;
    private TextView tvMiseType02;

    /**
     * Switch for the area fine-dust alarm; its checked-change listener keeps isMiseAlarm and the
     * visibility of llayoutForAreaMiseGroup in step with it.
     */
    private SwitchButton sbAreaMiseAlarm;
    /**
     * Switch for the corona alarm; its checked-change listener keeps isCoronaAlarm in step with
     * it.
     */
    private SwitchButton tvCoronaUseAlarm;

    /**
     * Coordinates of the current or fallback area, written to AppData slot 0; saveSetting does not
     * send these but converts the depth strings to coordinates instead.
     */
    private double lat;
    private double lng;

    private String strArea;
    /**
     * Three space-separated address parts, e.g. 서울특별시, 중구, 을지로동; saveSetting joins them and sends
     * them to the server, and the label normally shows parts two and three.
     */
    private String strDepth1;
    private String strDepth2;
    private String strDepth3;

    /**
     * Hours and minutes seed the time pickers; nMiseConditionMore and nMiseConditionLess are
     * indices into the condition string arrays and are persisted as mise_condition_01 and
     * mise_condition_02.
     */
    private int startHour, startMinute, endHour, endMinute, pHour, pMinute, nMiseConditionMore, nMiseConditionLess;
    private TimePickerDialog timePickerDialog;

    private String strAlarmDate = null;
    /**
     * Display text of the window ends, such as 오전 09:00; saveSetting recomputes push_stime and
     * push_etime from these strings, so they decide what is sent.
     */
    private String strStartAlarmDate;
    private String strEndAlarmDate;
    /**
     * Times converted by TimeUtil from the display text, sent to the server as the alarm window.
     */
    private String push_stime;
    private String push_etime;

    /**
     * Numeric thresholds parsed from the condition value arrays; the initial 1 and 8 are replaced
     * in initMiseConditions and again in saveSetting before anything is sent.
     */
    private int nLessCondition = 1;
    private int nMoreCondition = 8;

    private GpsInfo gpsInfo;

    /**
     * Kept so an 8-stage notice that is still open is dismissed before a new one is shown, leaving
     * at most one such notice on screen.
     */
    private CommonAlertDialog miseCommonAlertDialog;


    /**
     * On/off states that are sent to the server and saved; the switch listeners set them, and they
     * are forced off when notifications are disabled.
     */
    private boolean isMiseAlarm;
    private boolean isCoronaAlarm;
    private boolean isCheck8stMise;

    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        arrActivity.add(this);
        setContentView(R.layout.activity_alarm_setting);
        // initView must run before initController, which reads these views and registers listeners
        // on them.
        initView();
        initController();
    } // onCreate()


    private void initView()
    {
        btnBack = findViewById(R.id.btnBack);
        sbAreaMiseAlarm = findViewById(R.id.sbAreaMiseAlarm);
        btnMiseAlarm = findViewById(R.id.btnMiseAlarm);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvAreaInfo = findViewById(R.id.tvAreaInfo);
        tvMiseType01 = findViewById(R.id.tvMiseType01);
        btnSelectCondition01 = findViewById(R.id.btnSelectCondition01);
        tvMiseType02 = findViewById(R.id.tvMiseType02);
        btnSelectCondition02 = findViewById(R.id.btnSelectCondition02);
        llayoutForAlarmCondition = findViewById(R.id.llayoutForAlarmCondition);
        llayoutForAreaMiseGroup = findViewById(R.id.llayoutForAreaMiseGroup);
        llayoutForMiseAlarm = findViewById(R.id.llayoutForMiseAlarm);
        tvCoronaUseAlarm = findViewById(R.id.tvCoronaUseAlarm);
        btnCoronaAlarm = findViewById(R.id.btnCoronaAlarm);
        llayoutForGroupSubAlarmSetting = findViewById(R.id.llayoutForGroupSubAlarmSetting);
    } // initView()


    /***
     * 등록한 지역 없을 경우 현재 위치로 설정
     */
    private void defaultCurrentArea()
    {
        // Falls back to getDefaultNoDataGps when location permission is missing or no location fix
        // is available.
        gpsInfo = new GpsInfo(this);
        if(EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Log.d("trace", "hasPermissions");
            if(gpsInfo != null)
            {
                gpsInfo.getLocation();
                if(gpsInfo.isGetLocation())
                {
                    gpsInfo.getLocation();

                    lat = gpsInfo.getLatitude(); // 위도
                    lng = gpsInfo.getLongitude(); // 경도
                    // The address returns through onFinish, where each branch sets the depth
                    // fields, the label and AppData slot 0.
                    final GetAddressTask task = new GetAddressTask(this, 0, lat, lng);

                    task.setAdapterListener(new GetAddressTask.TaskListener()
                    {
                        @Override
                        public void onFinish(boolean error, String[] strAddress)
                        {
                            // On error the area stored in AppData, or the fixed default when none
                            // is stored, is used instead.
                            if(error)
                            {
                                getDefaultNoDataGps();
                            }
                            else
                            {
                                if(strAddress != null && strAddress.length > 0)
                                {
                                    try
                                    {
                                        // Parts 0 and 1 must be non-null, non-empty and not the
                                        // text "null"; part 2 is read without a length check, so a
                                        // two-element array throws and the catch below falls back
                                        // to getDefaultNoDataGps.
                                        if(strAddress[0] != null && !strAddress[0].equals("null") && strAddress[0].length() > 0 && strAddress[1] != null && !strAddress[1].equals("null") && strAddress[1].length() > 0)
                                        {

                                            Log.e("handa_log11","주소 : "+strAddress[1]+" "+strAddress[2]);

                                            // 지역 설정 주소 결과 값입니다. (위도,경도)
                                            AppData.getInstance().setStrLocale2(strAddress[0] + " " + strAddress[1] + " " + strAddress[2], 0);
                                            // setStrLocale gets only the first two parts, while
                                            // the three-part string set just above is the one
                                            // getDefaultNoDataGps splits on a later fallback.
                                            AppData.getInstance().setStrLocale(strAddress[0] + " " + strAddress[1], 0);
                                            AppData.getInstance().setlLat(lat, 0);
                                            AppData.getInstance().setlLng(lng, 0);

                                            strDepth1 = strAddress[0];
                                            strDepth2 = strAddress[1];
                                            strDepth3 = strAddress[2];
                                            tvAreaInfo.setText(strDepth2 + " " + strDepth3);
                                        }
                                        else
                                        {
                                            getDefaultNoDataGps();
                                        }
                                    }
                                    catch(Throwable e)
                                    {
                                        // 위치정보 받아오지 못하면 저장된 위치 또는 서울특별시 중구 을지로동 setting
                                        getDefaultNoDataGps();
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    // 위치정보 받아오지 못하면 서울특별시 중구 을지로동 setting
                                    AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동", 0);
                                    // A null or empty address array goes straight to the fixed
                                    // default without consulting stored AppData, unlike the error
                                    // branch, and setStrLocale is not updated here.
                                    strDepth1 = "서울특별시";
                                    strDepth2 = "중구";
                                    strDepth3 = "을지로동";

                                    lat = Constant.Default_Area.lat;
                                    lng = Constant.Default_Area.lng;

                                    AppData.getInstance().setlLat(lat, 0);
                                    AppData.getInstance().setlLng(lng, 0);
                                    tvAreaInfo.setText("중구 을지로동");
                                }
                            }
                        }
                    });
                    task.execute();
                }
                else
                {
                    getDefaultNoDataGps();
                }
            }
        }
        else
        {
            getDefaultNoDataGps();
        }
    } // defaultCurrentArea()

    /***
     * 위치 정보를 가져오지 못한 경우에 해당 함수가 호출되고 AppData에 저장한 전역 위치 데이터를 가져와 사용하는 함수입니다.
     */
    private void getDefaultNoDataGps()
    {
        // A stored three-part area is reused: for "서울특별시 중구 을지로동" the depths become 서울특별시, 중구 and
        // 을지로동 and the label shows 중구 을지로동; for "A B" depth3 is empty and trim leaves the label
        // "B".
        if(AppData.getInstance().getStrLocale2(0) != null)
        {
            // Coordinates come from the same AppData slot even when the string turns out empty,
            // and are written back unchanged at the end.
            lat = AppData.getInstance().getlLat(0);
            lng = AppData.getInstance().getlLng(0);
            String strValue = AppData.getInstance().getStrLocale2(0);

            if(strValue != null && strValue.length() > 0)
            {
                // A stored value without a space leaves the depth fields and the area text
                // unchanged. A value of two parts leaves depth3 empty.
                if(strValue.indexOf(" ") != -1)
                {
                    String[] strList = strValue.split(" ");
                    strDepth1 = strList[0];
                    strDepth2 = strList[1];
                    strDepth3 = strList.length > 2 ? strList[2] : "";
                    tvAreaInfo.setText((strDepth2 + " " + strDepth3).trim());
                }
            }
        }
        else
        {
            // 위치정보 받아오지 못하면
            AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동", 0);
            strDepth1 = "서울특별시";
            strDepth2 = "중구";
            strDepth3 = "을지로동";
            // Default coordinates come from Constant.Default_Area and are stored by the shared
            // lines below.
            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
            tvAreaInfo.setText("중구 을지로동");
        }

        // Both branches end here, so AppData slot 0 holds the coordinates this screen is using.
        AppData.getInstance().setlLat(lat, 0);
        AppData.getInstance().setlLng(lng, 0);
    } // getDefaultNoDataGps()


    /***
     * 미세먼지 알람 시작 시간 초기화
     */
    private void initAlarmTime()
    {
        // Push times default to 09:00 AM and 09:00 PM and are overwritten only when a stored
        // display string exists; the stored text is the same 오전/오후 label form, so it can be passed
        // back to TimeUtil.
        push_stime = TimeUtil.getStartTime("오전 09:00");
        push_etime = TimeUtil.getEndTime("오후 09:00");

        String start_time = SharedPreference.getSharedPreference(this, "alarm_date_start");

        if(start_time != null && start_time.length() > 0)
        {
            strStartAlarmDate = start_time;
            tvStartTime.setText(start_time);
            push_stime = TimeUtil.getStartTime(start_time);
        }
        else
        {
            // Without a stored value the label and strStartAlarmDate hold the default text,
            // matching the push_stime computed above.
            strStartAlarmDate = "오전 09:00";
            tvStartTime.setText("오전 09:00");
        }

        String strAlarmEndTime = SharedPreference.getSharedPreference(this, "alarm_date_end");

        if(strAlarmEndTime != null && strAlarmEndTime.length() > 0)
        {
            strEndAlarmDate = strAlarmEndTime;
            tvEndTime.setText(strAlarmEndTime);
            push_etime = TimeUtil.getEndTime(strAlarmEndTime);
        }
        else
        {
            strEndAlarmDate = "오후 09:00";
            tvEndTime.setText("오후 09:00");
        }
    } // initAlarmTime()


    /**
     * 미세먼지 조회 알림 조건 관련 초기화
     */
    private void initMiseConditions()
    {
        /// find default condition value for setting user data
        int nMiseCondition01 = SharedPreference.getIntSharedPreference(this, "mise_condition_01");
        // Each stored index selects both a label and a numeric value, so each label array and its
        // value array must stay parallel and the index must be in range for both.
        int nMiseCondition02 = SharedPreference.getIntSharedPreference(this, "mise_condition_02");

        // array resources
        String[] strArrCondition01 = getResources().getStringArray(R.array.condition_mise_01);
        String[] strArrCondition02 = getResources().getStringArray(R.array.condition_mise_02);

        // string value list
        String[] strArrConditionV1 = getResources().getStringArray(R.array.condition_mise_value_01);
        String[] strArrConditionV2 = getResources().getStringArray(R.array.condition_mise_value_02);

        // set current conditions
        tvMiseType01.setText(strArrCondition01[nMiseCondition01]);
        tvMiseType02.setText(strArrCondition02[nMiseCondition02]);

        // setup
        nMoreCondition = Integer.valueOf(strArrConditionV1[nMiseCondition01]);
        nLessCondition = Integer.valueOf(strArrConditionV2[nMiseCondition02]);
        // The indices are kept so the list dialogs can preselect them and saveSetting can derive
        // the thresholds again.
        nMiseConditionMore = nMiseCondition01;
        nMiseConditionLess = nMiseCondition02;
    } // initMiseConditions()


    /**
     * 미세먼지 체크 알림 초기화
     */
    private void initMiseAlarm()
    {
        // The alarm shows as on only when it was saved as on and the 8-stage mode preference
        // check_mise_dust_who is set; otherwise it shows as off.
        boolean isMiseAlarm = SharedPreference.getDefaultBooleanSharedPreference(this, "area_mise_alarm_status");
        boolean isCheck = SharedPreference.getBooleanSharedPreference(this, "check_mise_dust_who");

        if(isMiseAlarm && isCheck)
        {
            // Locals shadow the fields, hence this.; the switch is set before initController
            // registers its change listener, so no permission dialog appears here and the group
            // visibility is set directly.
            this.isMiseAlarm = true;
            sbAreaMiseAlarm.setChecked(true);
            llayoutForAreaMiseGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            this.isMiseAlarm = false;
            sbAreaMiseAlarm.setChecked(false);
            llayoutForAreaMiseGroup.setVisibility(View.GONE);
        }
    } // initMiseAlarm()


    /**
     * 코로나 알림 초기화
     */
    private void initCoronaAlarm()
    {
        // Runs before the corona switch's change listener is registered, so setChecked here only
        // restores the saved state without a notification check.
        boolean isCoronaAlarm = SharedPreference.getDefaultBooleanSharedPreference(this, "corona_current_state");
        if(isCoronaAlarm)
        {
            this.isCoronaAlarm = true;
            tvCoronaUseAlarm.setChecked(true);
        }
        else
        {
            this.isCoronaAlarm = false;
            tvCoronaUseAlarm.setChecked(false);
        }
    } // initCoronaAlarm()


    /**
     * controller
     */
    private void initController()
    {
        // db
        UserDataBase.getInstance(this).open();


        // button click : back / exit button
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // save and exit, setting updated
                saveSetting();// 저장부분을담당합니다.

                // Saving starts first; finish is posted 500 ms later on the main thread and does
                // not wait for the address conversion or the server call, whose handler writes the
                // preferences.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, 500);
            }
        });


        // 저장된 알림 지역을 불러옵니다. 없으면 현재 위치를 사용합니다.
        String strSetArea = SharedPreference.getSharedPreference(this, "area_alarm_info_setting");
        // A stored area with a space must have at least three parts because index 2 is read
        // directly; no value, or a value without a space, falls back to defaultCurrentArea.
        if(strSetArea != null && strSetArea.length() > 0)
        {
            if(strSetArea.indexOf(" ") != -1)
            {
                String[] strList = strSetArea.split(" ");
                strDepth1 = strList[0];
                strDepth2 = strList[1];
                strDepth3 = strList[2];
                tvAreaInfo.setText(strDepth2 + " " + strDepth3);
            }
            else
            {
                defaultCurrentArea();
            }
        }
        else
        {
            defaultCurrentArea();
        }
        // These run after the area branch; each reads its own preferences and does not use the
        // area result.
        initAlarmTime();// 시작 아침 종료 저녁 배열을 가져옵니다.
        initMiseConditions();// 미세먼지 설정을 가져오는 부분입니다.
        initMiseAlarm(); // 알림 플레그값을 사용합니다.
        initCoronaAlarm();// 코로나 알림 플레그값을 가져옵니다.


        // button click : 동네 미세 알림 스위치 클릭 이벤트
        sbAreaMiseAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // The 8-stage mode preference is read on every click; without it the switch is
                // forced off and a notice explains the requirement, replacing any notice still
                // showing.
                boolean v8st_check = SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "check_mise_dust_who");
                if(!v8st_check)// default mode setting
                {// 8단계 모드가 아니면 사용이 불가합니다.
                    sbAreaMiseAlarm.setChecked(false);
                    if(miseCommonAlertDialog != null && miseCommonAlertDialog.isShowing()) miseCommonAlertDialog.dismiss();

                    miseCommonAlertDialog = new CommonAlertDialog(SettingAlarmActivity.this, "동네 미세 알림", "동네미세알림 기능은 8단계 모드\n설정시 사용이 가능합니다.\n이전 화면에서 8단계 모드로 바꿔주세요.", false);
                    if(!isFinishing()) miseCommonAlertDialog.show();
                    return;
                }
                if(isCheck8stMise)
                {
                    isCheck8stMise = !isCheck8stMise;
                }

            }
        });


        sbAreaMiseAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Turning on first checks that the app may post notifications; if not, a confirm
                // dialog offers the app's system settings page under request code 0, and declining
                // or cancelling turns the switch back off.
                if(isChecked)
                {
                    boolean flag = NotificationManagerCompat.from(SettingAlarmActivity.this).areNotificationsEnabled();
                    if(!flag)
                    {
                        final CommonAlertDialog dg;
                        dg = new CommonAlertDialog(SettingAlarmActivity.this, "알림 설정", "정상적인 알림을 받기 위해선 알림 설정에서\n알림 허용으로 해야 합니다.\n알림 설정으로 이용 하시겠습니까?\n\n(설정->애플리케이션 정보->알림 설정을\n 통해 ON/OFF 제어가 가능합니다.\n개발사에 따라 알림 설정 위치가 \n다를수 있습니다.)", true);
                        dg.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                if(dg.isOk())
                                {
                                    try
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + SettingAlarmActivity.this.getPackageName()));
                                        startActivityForResult(intent, 0);
                                    }
                                    catch(Throwable e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    isMiseAlarm = false;
                                    // setChecked(false) re-enters this listener with isChecked
                                    // false, which also hides the sub-settings group.
                                    sbAreaMiseAlarm.setChecked(false);
                                }
                            }
                        });
                        dg.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                isMiseAlarm = false;
                                sbAreaMiseAlarm.setChecked(false);
                            }
                        });

                        if(!isFinishing())
                        {
                            dg.show();
                        }
                        // is_alarm_help2 is cleared each time this warning is raised.
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "is_alarm_help2", false);
                    }
                    else
                    {
                        // Checked here as well because a setChecked(true) from the row button
                        // reaches this listener without passing through the switch's click
                        // listener.
                        boolean v8st_check = SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "check_mise_dust_who");
                        if(!v8st_check)// default mode setting
                        {// 8단계 모드가 아니면 사용이 불가합니다.
                            sbAreaMiseAlarm.setChecked(false);
                            if(miseCommonAlertDialog != null && miseCommonAlertDialog.isShowing()) miseCommonAlertDialog.dismiss();

                            miseCommonAlertDialog = new CommonAlertDialog(SettingAlarmActivity.this, "동네 미세 알림", "동네미세알림 기능은 8단계 모드\n설정시 사용이 가능합니다.\n이전 화면에서 8단계 모드로 바꿔주세요.", false);
                            if(!isFinishing()) miseCommonAlertDialog.show();
                            return;
                        }
                        llayoutForAreaMiseGroup.setVisibility(View.VISIBLE);
                        isMiseAlarm = true;
                    }
                }
                else
                {
                    // Every uncheck, including the forced ones above, hides the group and clears
                    // the flag.
                    isMiseAlarm = false;
                    llayoutForAreaMiseGroup.setVisibility(View.GONE);
                }
            }
        });


        // button click : 동네 미세 알림 설정 버튼 클릭 이벤트
        btnMiseAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row toggles the switch only in 8-stage mode; the setChecked call then runs
                // the change listener, which can still turn it back off when notifications are
                // disabled.
                boolean v8st_check = SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "check_mise_dust_who");
                if(!v8st_check)// default mode setting
                {// 8단계 모드가 아니면 사용이 불가합니다.
                    if(miseCommonAlertDialog != null && miseCommonAlertDialog.isShowing()) miseCommonAlertDialog.dismiss();
                    miseCommonAlertDialog = new CommonAlertDialog(SettingAlarmActivity.this, "동네 미세 알림", "동네미세알림 기능은 8단계 모드\n설정시 사용이 가능합니다.\n이전 화면에서 8단계 모드로 바꿔주세요.", false);
                    if(!isFinishing()) miseCommonAlertDialog.show();

                    return;
                }

                if(sbAreaMiseAlarm.isChecked())
                {
                    isMiseAlarm = false;
                    sbAreaMiseAlarm.setChecked(false);
                }
                else
                {
                    isMiseAlarm = true;
                    sbAreaMiseAlarm.setChecked(true);
                }
            }
        });


        // button click : 알림 시작 시간 설정 버튼 클릭 이벤트
        tvStartTime.setOnClickListener(new View.OnClickListener()
        {// 알림을 받을 시간 설정
            @Override
            public void onClick(View v)
            {
                // The picker opens at the time TimeUtil.getStartAlarm reports and uses a 12-hour
                // clock, set by the final false argument.
                Calendar startAlarm = TimeUtil.getStartAlarm(SettingAlarmActivity.this);
                startHour = startAlarm.get(Calendar.HOUR_OF_DAY);
                startMinute = startAlarm.get(Calendar.MINUTE);

                ContextThemeWrapper cw = new ContextThemeWrapper(SettingAlarmActivity.this, R.style.handa_AppCompat_Translucent_Notitle);
                TimePickerDialog dialog = new TimePickerDialog(cw, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        startHour = hourOfDay;
                        startMinute = minute;
                        Util.updateDisplay2(tvStartTime, startHour, startMinute);
                        // alarm_status_start is written at once, unlike the time itself, which is
                        // saved only in saveSetting's handler.
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_start", true);

                        // The label is formatted by Util.updateDisplay2 and then read back, so
                        // strStartAlarmDate and push_stime follow that format.
                        strStartAlarmDate = tvStartTime.getText().toString().trim();
                        push_stime = TimeUtil.getStartTime(tvStartTime.getText().toString());

                    }
                }, startHour, startMinute, false);
                dialog.setTitle("알림 작동 시간");
                dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // If no start time was ever chosen (alarm_status_start false), the label
                        // resets to 오전 09:00; otherwise the current label stays. Either way both
                        // fields are refreshed from the label.
                        if(SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "alarm_status_start"))
                        {
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_start", true);
                        }
                        else
                        {
                            tvStartTime.setText("오전 09:00");
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_start", false);
                        }

                        strStartAlarmDate = tvStartTime.getText().toString().trim();
                        push_stime = TimeUtil.getStartTime(tvStartTime.getText().toString());

                    }
                });
                // Cancelling the dialog applies the same rule as the 취소 button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if(SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "alarm_status_start"))
                        {
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_start", true);
                        }
                        else
                        {
                            tvStartTime.setText("오전 09:00");
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_start", false);
                        }

                        strStartAlarmDate = tvStartTime.getText().toString().trim();
                        push_stime = TimeUtil.getStartTime(tvStartTime.getText().toString());
                    }
                });
                dialog.show();
            }
        }); // button click : 알림 시작 시간 설정 버튼 클릭 이벤트 리스너 끝


        // button click : 알림 종료 시간 설정 버튼 클릭 이벤트
        tvEndTime.setOnClickListener(new View.OnClickListener()
        {// 알림을 받을 시간 설정
            @Override
            public void onClick(View v)
            {
                // Mirrors the start picker, using TimeUtil.getEndAlarm, alarm_status_end and a
                // reset to 오후 09:00.
                Calendar endCalendar = TimeUtil.getEndAlarm(SettingAlarmActivity.this);
                endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
                endMinute = endCalendar.get(Calendar.MINUTE);

                ContextThemeWrapper cw = new ContextThemeWrapper(SettingAlarmActivity.this, R.style.handa_AppCompat_Translucent_Notitle);
                TimePickerDialog dialog = new TimePickerDialog(cw, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        endHour = hourOfDay;
                        endMinute = minute;
                        Util.updateDisplay2(tvEndTime, endHour, endMinute);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_end", true);

                        strEndAlarmDate = tvEndTime.getText().toString().trim();
                        push_etime = TimeUtil.getEndTime(tvEndTime.getText().toString());
                    }
                }, endHour, endMinute, false);
                dialog.setTitle("알림 작동 시간");
                dialog.setButton(TimePickerDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "alarm_status_end"))
                        {
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_end", true);
                        }
                        else
                        {
                            tvEndTime.setText("오후 09:00");
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_end", false);
                        }

                        strEndAlarmDate = tvEndTime.getText().toString().trim();
                        push_etime = TimeUtil.getEndTime(tvEndTime.getText().toString());
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                        if(SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "alarm_status_end"))
                        {
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_end", true);
                        }
                        else
                        {
                            tvEndTime.setText("오후 09:00");
                            SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_status_end", false);
                        }

                        strEndAlarmDate = tvEndTime.getText().toString().trim();
                        push_etime = TimeUtil.getEndTime(tvEndTime.getText().toString());
                    }
                });
                dialog.show();
            }
        });


        // button click : 알림 지역 설정 버튼 클릭 이벤트
        tvAreaInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// open for area setting
                // The chosen area comes back through the area_alarm_info_setting preference, read
                // in onActivityResult case 2000, and not through the result Intent.
                Intent intent = new Intent(SettingAlarmActivity.this, AreaAlarmSettingActivity.class);
                startActivityForResult(intent, 2000);
            }
        }); // tvAreaInfo Action Event Listener


        // button click : 미세먼지 설정 버튼 클릭 이벤트
        btnSelectCondition01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String[] items = getResources().getStringArray(R.array.condition_mise_01);
                final CommonListDialog dg;
                // The dialog preselects the current index; only an OK dismissal updates the label,
                // nMoreCondition and nMiseConditionMore, and nothing is persisted until
                // saveSetting.
                dg = new CommonListDialog(SettingAlarmActivity.this, "알림발송 조건", items, nMiseConditionMore, false);
                dg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if(dg.isOk())
                        {
                            tvMiseType01.setText(items[dg.getReturnIndex()]);

                            String[] condition08 = getResources().getStringArray(R.array.condition_mise_value_01);
                            nMoreCondition = Integer.valueOf(condition08[dg.getReturnIndex()]);
                            nMiseConditionMore = dg.getReturnIndex();
                        }
                    }
                });

                if(!isFinishing())
                {
                    dg.show();
                }
            }
        });

        // button click : 미세먼지 설정 버튼 클릭 이벤트
        btnSelectCondition02.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String[] items = getResources().getStringArray(R.array.condition_mise_02);
                final CommonListDialog dg;
                // Same flow for the second condition, updating tvMiseType02, nLessCondition and
                // nMiseConditionLess.
                dg = new CommonListDialog(SettingAlarmActivity.this, "알림발송 조건", items, nMiseConditionLess, false);
                dg.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if(dg.isOk())
                        {
                            tvMiseType02.setText(items[dg.getReturnIndex()]);

                            String[] condition08 = getResources().getStringArray(R.array.condition_mise_value_02);
                            nLessCondition = Integer.valueOf(condition08[dg.getReturnIndex()]);
                            nMiseConditionLess = dg.getReturnIndex();
                        }
                    }
                });

                if(!isFinishing())
                {
                    dg.show();
                }
            }
        });


        // button click : 코로나 알림 설정 변경 버튼 클릭 이벤트
        btnCoronaAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The row flips the switch; the change listener then decides, from notification
                // permission, whether the on state can stay.
                if(tvCoronaUseAlarm.isChecked())
                {
                    isCoronaAlarm = false;
                    tvCoronaUseAlarm.setChecked(false);
                }
                else
                {
                    isCoronaAlarm = true;
                    tvCoronaUseAlarm.setChecked(true);
                }
            }
        });


        /***
         * 코로나 switch toggle button
         */
        tvCoronaUseAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Same permission flow as the fine-dust switch, but with request code 1 and no
                // 8-stage requirement.
                if(isChecked)
                {
                    boolean flag = NotificationManagerCompat.from(SettingAlarmActivity.this).areNotificationsEnabled();
                    if(!flag)
                    {
                        final CommonAlertDialog dg;
                        dg = new CommonAlertDialog(SettingAlarmActivity.this, "알림 설정", "정상적인 알림을 받기 위해선 알림 설정에서\n알림 허용으로 해야 합니다.\n알림 설정으로 이용 하시겠습니까?\n\n(설정->애플리케이션 정보->알림 설정을\n 통해 ON/OFF 제어가 가능합니다.\n개발사에 따라 알림 설정 위치가 \n다를수 있습니다.)", true);
                        dg.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                if(dg.isOk())
                                {
                                    try
                                    {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + SettingAlarmActivity.this.getPackageName()));
                                        startActivityForResult(intent, 1);
                                    }
                                    catch(Throwable e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    isCoronaAlarm = false;
                                    tvCoronaUseAlarm.setChecked(false);
                                }
                            }
                        });
                        dg.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                isCoronaAlarm = false;
                                tvCoronaUseAlarm.setChecked(false);
                            }
                        });

                        if(!isFinishing())
                        {
                            dg.show();
                        }
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "is_alarm_help2", false);
                    }
                    else
                    {
                        isCoronaAlarm = true;
                    }
                }
                else
                {
                    isCoronaAlarm = false;
                }
            }
        });
    } // initController()


    /**
     * 버튼 클릭시 저장 부분입니다 API 설정값을 서버로 보내주는 부분입니다.
     */
    private void saveSetting()
    {
        // define condition value
        String[] strArrConditionV1 = getResources().getStringArray(R.array.condition_mise_value_01);
        String[] strArrConditionV2 = getResources().getStringArray(R.array.condition_mise_value_02);

        // setup
        nMoreCondition = Integer.valueOf(strArrConditionV1[nMiseConditionMore]);
        nLessCondition = Integer.valueOf(strArrConditionV2[nMiseConditionLess]);

        // Push times are taken from the label strings, so cancelled or reset pickers are reflected
        // as well.
        push_stime = TimeUtil.getStartTime(strStartAlarmDate);
        push_etime = TimeUtil.getEndTime(strEndAlarmDate);

        // The three depths are joined into one address, e.g. 서울특별시 중구 을지로동, and converted to
        // coordinates; the lat and lng fields are not used here.
        final GetAddressConvertTask task = new GetAddressConvertTask(this, strDepth1 + " " + strDepth2 + " " + strDepth3);
        task.setAdapterListener(new GetAddressConvertTask.TaskListener()
        {
            @Override
            public void onFinish(boolean error, Double[] dRet)
            {
                LogUtil.i("handa_logs", " lat : " + dRet[0] + "lot :" + dRet[1]);
                // After the handler, the arguments are the three depths, dRet[0] and dRet[1] as
                // latitude and longitude strings, nLessCondition then nMoreCondition, the start
                // and end times, and the two switches as "on" or "off".
                API.set_user_config(SettingAlarmActivity.this, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Local preferences are written only when this handler receives a message;
                        // the booleans are stored as they are, while the server got them as
                        // "on"/"off".
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "area_mise_alarm_status", isMiseAlarm);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "corona_current_state", isCoronaAlarm);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_date_start", strStartAlarmDate);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "alarm_date_end", strEndAlarmDate);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "mise_condition_01", nMiseConditionMore);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "mise_condition_02", nMiseConditionLess);
                        SharedPreference.putSharedPreference(SettingAlarmActivity.this, "corona_current_state", isCoronaAlarm);
                    }
                }, null, strDepth1, strDepth2, strDepth3, dRet[0] + "", dRet[1] + "", nLessCondition, nMoreCondition, push_stime, push_etime, (isMiseAlarm) ? "on" : "off", (isCoronaAlarm) ? "on" : "off", false);
            }
        });
        task.execute();
    } // saveSetting()


    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on each return to the screen, including right after onActivityResult; when
        // notifications are off, both switches are turned off and their change listeners clear the
        // flags and hide the fine-dust group.
        boolean flag = NotificationManagerCompat.from(SettingAlarmActivity.this).areNotificationsEnabled();
        if(!flag)
        {
            isMiseAlarm = false;
            isCoronaAlarm = false;
            tvCoronaUseAlarm.setChecked(false);
            sbAreaMiseAlarm.setChecked(false);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Pairs with the open in initController.
            UserDataBase.getInstance(this).close();
        }
        catch(Throwable e)
        {
            // 닫기 실패는 무시합니다.
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back takes the same save-then-delayed-finish path; super is not called, so the activity
        // closes only through that posted finish.
        btnBack.performClick();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2000 comes from the area screen, and codes 0 and 1 come from the system
        // settings pages opened by the fine-dust and corona switches; these three cases ignore
        // resultCode and data.
        switch(requestCode)
        {
            case 2000:// 지역 선택 결과 값 받아오는 부분입니다.
                // The new area is read from preferences; the label shows the full stored string,
                // and a value with a space must split into at least three parts because index 2 is
                // read.
                String result = SharedPreference.getSharedPreference(this, "area_alarm_info_setting");
                if(result != null && result.length() > 0)
                {
                    tvAreaInfo.setText(result);
                    if(result.indexOf(" ") != -1)
                    {
                        String[] strLocale = result.split(" ");
                        strDepth1 = strLocale[0];
                        strDepth2 = strLocale[1];
                        strDepth3 = strLocale[2];
                    }
                }
                break;
            case 0:
                Log.d("handa_log", "flag : " + NotificationManagerCompat.from(this).areNotificationsEnabled());

                // Back from settings with notifications enabled: in 8-stage mode the group is
                // shown and the flag set, and the switch stays as the user turned it; otherwise
                // the switch is turned off with a notice.
                if(NotificationManagerCompat.from(SettingAlarmActivity.this).areNotificationsEnabled())
                {
                    boolean v8st_check = SharedPreference.getBooleanSharedPreference(SettingAlarmActivity.this, "check_mise_dust_who");
                    if(!v8st_check)// default mode setting
                    {// 8단계 모드가 아니면 사용이 불가합니다.
                        sbAreaMiseAlarm.setChecked(false);
                        CommonAlertDialog dialog = new CommonAlertDialog(SettingAlarmActivity.this, "동네 미세 알림", "동네미세알림 기능은 8단계 모드\n설정시 사용이 가능합니다.\n이전 화면에서 8단계 모드로 바꿔주세요.", false);
                        if(!isFinishing()) dialog.show();

                        return;
                    }
                    llayoutForAreaMiseGroup.setVisibility(View.VISIBLE);
                    isMiseAlarm = true;
                }
                else
                {
                    sbAreaMiseAlarm.setChecked(false);
                    isMiseAlarm = false;
                }
                break;
            case 1:
                // The corona case only needs notification permission; without it the switch is
                // turned back off.
                if(NotificationManagerCompat.from(SettingAlarmActivity.this).areNotificationsEnabled())
                {
                    isCoronaAlarm = true;
                }
                else
                {
                    isCoronaAlarm = false;
                    tvCoronaUseAlarm.setChecked(false);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    } // onActivityResult()


    /**
     * user is saved on database
     *
     * @return boolean
     */
    private boolean isCheckUser()
    {
        // True when the database returns at least one UserInfo row; a null list counts as no user.
        ArrayList<UserInfo> arrUserInfos = UserDataBase.getInstance(this).loadAllData();
        return (arrUserInfos != null && arrUserInfos.size() > 0) ? true : false;
    } // isCheckUser()
} // SettingAlarmActivity{}
