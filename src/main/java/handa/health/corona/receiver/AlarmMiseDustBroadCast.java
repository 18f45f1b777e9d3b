/*
 * Reacts to a dust-alarm broadcast by locating the device, fetching PM10 and PM2.5 readings for
 * that area and, when the user's thresholds and alarm time allow, posting a custom notification
 * with a sound or vibration. The work is asynchronous. onReceive stores the context and intent in
 * fields, loadData puts an address (or a fixed fallback) into AppData slot 0, and getWeather sends
 * the request. The httpHandler's handleMessage then builds the notification from the JSON reply.
 * Each branch of loadData, including the address callback, ends in getWeather. Thresholds come
 * from the shared preferences mise_condition_01 and mise_condition_02 and are compared with grade
 * values from WeatherInfoUtil.
 */
package handa.health.corona.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import handa.health.corona.MyApplication;
import handa.health.corona.R;
import handa.health.corona.ReceiverMiseDefault;
import handa.health.corona.data.AppData;
import handa.health.corona.module.API;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.TimeUtil;
import handa.health.corona.util.Util;
import handa.health.corona.util.WeatherInfoUtil;

import java.util.Calendar;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AlarmMiseDustBroadCast extends BroadcastReceiver {

    private static final String LOG_TAG = AlarmMiseDustBroadCast.class.getSimpleName();
    private PowerManager.WakeLock sCpuWakeLock;

    /**
     * ctx and pushIntent are set on each onReceive and read later by httpHandler, after onReceive
     * has returned, so the handler works with the latest broadcast's values.
     */
    private Context ctx;
    private Intent pushIntent;

    private GpsInfo gpsInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        ctx = context;
        pushIntent = intent;

        // Both the general push switch and the area dust alarm switch must be on; otherwise the
        // broadcast is ignored and no location or network work starts.
        boolean isPush = SharedPreference.getDefaultBooleanSharedPreference(context, "isPush");
        boolean isPushArea = SharedPreference.getDefaultBooleanSharedPreference(context, "area_mise_alarm_status");

        if(isPush && isPushArea) {
            loadData();
        }
    }

    /**
     * Follows the ringer mode. Normal mode plays the device's default ringtone (the ringtone type,
     * not the notification sound) once a ringtone and its URI are both found. Vibrate mode
     * vibrates for 500 ms, and silent mode does nothing. Any error is printed and swallowed, so
     * the already posted notification stays.
     */
    private void callAlarm(Context context) {

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){

                Uri notiUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

                Ringtone ringtone = RingtoneManager.getRingtone(context, notiUri);

                if(ringtone != null){
                    if(notiUri != null){
                        ringtone.play();
                    }
                }

            } else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){

                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper, so it is bound to the thread that constructs the receiver.
     * API.noti_pm_value receives it twice, and replies arrive here with a JSONObject in msg.obj.
     */
    private Handler httpHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = (JSONObject)msg.obj;

            String mPm10Value = null;
            String mPm25Value = null;

            try {
                // A false result returns before the hour is recorded at the end. A missing weather
                // object makes getJSONObject throw, which also returns through the catch.
                boolean result = jsonObject.getBoolean("result");

                if(result) {
                    JSONObject weatherObject = jsonObject.getJSONObject("weather");

                    if(weatherObject != null) {
                        // isNull is true both for an absent key and for a JSON null, so either
                        // case leaves the reading null and later 0.
                        if (!weatherObject.isNull("pm10Value")) {
                            mPm10Value = weatherObject.getString("pm10Value");
                        }

                        if (!weatherObject.isNull("pm25Value")) {
                            mPm25Value = weatherObject.getString("pm25Value");
                        }
                    }
                } else {
                    // A failed request or a station without data: nothing is shown or recorded.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // A missing or null reading stays 0, so a notification can still be built with a zero
            // value. A non-numeric reading (a station without data) becomes -1, which posts
            // nothing.
            int valuePm10 = 0, valuePm25 = 0;

            if(mPm10Value != null) {
                valuePm10 = Util.isNumeric(mPm10Value) ? Integer.parseInt(mPm10Value) : -1;
            }

            if(mPm25Value != null) {
                valuePm25 = Util.isNumeric(mPm25Value) ? Integer.parseInt(mPm25Value) : -1;
            }

            final int oldStatus = SharedPreference.getIntSharedPreference(ctx, "mise_condition_01");
            final int newStatus = SharedPreference.getIntSharedPreference(ctx, "mise_condition_02");

            try {

                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                // Both readings must be 0 or above. A -1 from a non-numeric value skips the
                // notification, but the hour is still recorded below.
                if(valuePm10 >= 0 && valuePm25 >= 0 && pushIntent != null) {
                    // Called for its side effect of registering the corona_mise channel on Android
                    // O and later, which the builder below posts to.
                    getNotificationBuilder(ctx, notificationManager);

                    RemoteViews notificationView = null;
                    RemoteViews notificationViewBig = null;

                    // 알림바 UI 처리
                    if(WeatherInfoUtil.getMiseDustValue(ctx, WeatherInfoUtil.getParticulateMatterGrade(ctx, valuePm10)) >= WeatherInfoUtil.getMiseDustValue(ctx, WeatherInfoUtil.getFineParticulateMatterGrade(ctx, valuePm25))) {
                        notificationView = new RemoteViews(ctx.getPackageName(), WeatherInfoUtil.getMiseDustPm10Layout(ctx, valuePm10));
                        notificationViewBig = new RemoteViews(ctx.getPackageName(), WeatherInfoUtil.getMiseDustPm10Layout(ctx, valuePm10));
                    } else {
                        notificationView = new RemoteViews(ctx.getPackageName(), WeatherInfoUtil.getMiseDustPm25Layout(ctx, valuePm25));
                        notificationViewBig = new RemoteViews(ctx.getPackageName(), WeatherInfoUtil.getMiseDustPm25Layout(ctx, valuePm25));
                    }

                    {
                        // Reads the address stored by loadData. For example "A B C" shows "BC", "A
                        // B" shows "AB" and "A" shows "A", joined without a space. Four or more
                        // words leave tvArea as the layout sets it.
                        String strCurrentAddress = AppData.getInstance().getStrLocale2(0);

                        String[] regions = strCurrentAddress.split(" ");

                        if(regions.length == 1) {
                            notificationView.setTextViewText(R.id.tvArea, regions[0]);
                            notificationViewBig.setTextViewText(R.id.tvArea, regions[0]);
                        } else if(regions.length == 2) {
                            notificationView.setTextViewText(R.id.tvArea, regions[0] + regions[1]);
                            notificationViewBig.setTextViewText(R.id.tvArea, regions[0] + regions[1]);
                        } else if(regions.length == 3) {
                            notificationView.setTextViewText(R.id.tvArea, regions[1] + regions[2]);
                            notificationViewBig.setTextViewText(R.id.tvArea, regions[1] + regions[2]);
                        }
                    }

                    {
                        Calendar calNow = Calendar.getInstance();

                        int year = calNow.get(Calendar.YEAR);
                        int month = (calNow.get(Calendar.MONTH) + 1);
                        int day = calNow.get(Calendar.DAY_OF_MONTH);
                        int amPm = calNow.get(Calendar.HOUR_OF_DAY);

                        int hour = calNow.get(Calendar.HOUR_OF_DAY);
                        int min = calNow.get(Calendar.MINUTE);

                        // One Calendar reading feeds both views, so the small and big
                        // notifications show the same time.
                        notificationView.setTextViewText(R.id.tvRegDate, year + "-" + Util.getMinutePad(month) + "-" + Util.getMinutePad(day) + " " + Util.updatePad(amPm) + " " + Util.getMinutePad(hour) + ":" + Util.getMinutePad(min));
                        notificationViewBig.setTextViewText(R.id.tvRegDate, year + "-" + Util.getMinutePad(month) + "-" + Util.getMinutePad(day) + " " + Util.updatePad(amPm) + " " + Util.getMinutePad(hour) + ":" + Util.getMinutePad(min));
                    }

                    // Each label pairs a fixed prefix with the grade text for that reading; PM10
                    // and PM2.5 use separate grade functions.
                    final String pm10 = "미세먼지 - " + WeatherInfoUtil.getParticulateMatterGrade(ctx, valuePm10);
                    final String pm25 = "초 미세먼지 - " + WeatherInfoUtil.getFineParticulateMatterGrade(ctx, valuePm25);

                    notificationView.setTextViewText(R.id.tvMiseDustPm10, pm10);
                    notificationView.setTextViewText(R.id.tvMiseDustPm25, pm25);
                    // The status message comes from the PM10 value alone, even when the PM2.5
                    // layout was picked.
                    notificationView.setTextViewText(R.id.tvMiseDustStatusMsg, WeatherInfoUtil.getMiseDustMsg(ctx, valuePm10));

                    notificationViewBig.setTextViewText(R.id.tvMiseDustPm10, pm10);
                    notificationViewBig.setTextViewText(R.id.tvMiseDustPm25, pm25);
                    notificationViewBig.setTextViewText(R.id.tvMiseDustStatusMsg, WeatherInfoUtil.getMiseDustMsg(ctx, valuePm10));

                    LogUtil.d("handa_logs20", "checkVisibleNoti(valuePm10,valuePm25) :" + checkVisibleNoti(valuePm10,valuePm25) + ", TimeUtil.isCheckAlarmTime(ctx) : " + TimeUtil.isCheckAlarmTime(ctx));

                    // Posting needs both the threshold test and TimeUtil.isCheckAlarmTime; the
                    // views above are built either way.
                    if(checkVisibleNoti(valuePm10,valuePm25) && TimeUtil.isCheckAlarmTime(ctx)) {
                        // The incoming intent is redirected to ReceiverMiseDefault, so tapping the
                        // notification sends a broadcast there and opens the dust tab.
                        pushIntent.setAction("handa.corona.receive.default");
                        pushIntent.setClass(ctx, ReceiverMiseDefault.class);

                        // With flag 0 and the fixed request code, an existing matching
                        // PendingIntent is returned as it is rather than having its extras
                        // replaced.
                        PendingIntent pi = PendingIntent.getBroadcast(ctx, Constant.MISE_ALARM_REQUESTCODE, pushIntent, 0);

                        Notification mNotification = new NotificationCompat
                                .Builder(ctx, "corona_mise")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setColor(ContextCompat.getColor(ctx, WeatherInfoUtil.getMiseDustPushPm25Color(ctx, valuePm25)))
                                .setContent(notificationView)
                                .setContentIntent(pi)
                                .setCustomContentView(notificationView)
                                .setCustomBigContentView(notificationViewBig)
                                .setCustomHeadsUpContentView(notificationView)
                                .setAutoCancel(true).build();

                        // The constant id replaces any earlier dust notification instead of adding
                        // another one. Sound or vibration follows only after posting.
                        notificationManager.notify(Constant.MISE_MESSAGE, mNotification);
                        callAlarm(ctx);
                    }
                }

                // The hour is recorded whenever readings are handled, shown or not. Minutes are
                // always written as 0, for example "14:0".
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                SharedPreference.putSharedPreference(ctx, "area_mise_alarm_date", currentHour + ":" + 0);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Compares the higher of the two grade values with the user thresholds. It passes when that
     * value reaches mise_condition_01, or, when mise_condition_02 is above 0, when the value is at
     * or below mise_condition_02. For example, with thresholds 3 and 1 and grade values 2 and 4,
     * the higher value 4 meets 3 and the method returns true. With grade values 2 and 2, neither 3
     * <= 2 nor 1 >= 2 holds, so it returns false. With mise_condition_02 at 0, only the upper test
     * applies.
     */
    private boolean checkVisibleNoti(int valuePm10, int valuePm25) {
        int nMiseConditionMore = SharedPreference.getIntSharedPreference(ctx, "mise_condition_01");
        int nMiseConditionLess = SharedPreference.getIntSharedPreference(ctx, "mise_condition_02");

        int nPm10Value = WeatherInfoUtil.getMiseDustValue(ctx, WeatherInfoUtil.getParticulateMatterGrade(ctx, valuePm10));
        int nPm25Value = WeatherInfoUtil.getMiseDustValue(ctx, WeatherInfoUtil.getFineParticulateMatterGrade(ctx, valuePm25));

        if(nMiseConditionLess > 0) {
            if (nPm10Value >= nPm25Value) {
                return ((nMiseConditionMore <= nPm10Value) || (nMiseConditionLess >= nPm10Value));
            } else {
                return ((nMiseConditionMore <= nPm25Value) || (nMiseConditionLess >= nPm25Value));
            }
        } else {
            if (nPm10Value >= nPm25Value) {
                return (nMiseConditionMore <= nPm10Value);
            } else {
                return (nMiseConditionMore <= nPm25Value);
            }
        }
    }

    /**
     * On Android O and later it registers channel corona_mise with low importance, red lights, no
     * badge and a single zero-length vibration pattern. Creating an existing channel again does
     * not override settings such as its importance. Below O it returns a builder without a
     * channel.
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context, NotificationManager notificationManager) {

        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("corona_mise", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(false);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context, channel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Stores the address in AppData slot 0 before calling getWeather. Without both location
     * permissions, or without a location fix, it stores a fixed fallback address and requests at
     * once. With a fix, the lookup runs asynchronously through GetAddressTask, and the request
     * starts from its callback.
     */
    private void loadData() {
        gpsInfo = new GpsInfo(ctx);

        String[] perms = {
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};

        if (EasyPermissions.hasPermissions(ctx, perms)) {
            Log.d("trace", "hasPermissions");

            if (gpsInfo != null) {
                // getLocation runs before isGetLocation is checked and again before the
                // coordinates are read.
                gpsInfo.getLocation();
                if (gpsInfo.isGetLocation()) {

                    gpsInfo.getLocation();

                    double val_lat = gpsInfo.getLatitude();
                    double val_lng = gpsInfo.getLongitude();
                    GetAddressTask getAddressTask = new GetAddressTask(ctx, 0, val_lat, val_lng);
                    getAddressTask.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean result, String[] addresses) {

                            if(addresses != null) {
                                try {

                                    // The first two address parts must be present, non-empty and
                                    // not the text "null". Any exception while reading the parts
                                    // falls through to the catch, which stores the fallback
                                    // address.
                                    if (addresses.length > 0
                                            && addresses[0] != null && !addresses[0].equals("null") && addresses[0].length() > 0
                                            && addresses[1] != null && !addresses[1].equals("null") && addresses[1].length() > 0) {
                                        // Stored as three space-separated parts. The handler later
                                        // splits them for the area label, and getWeather splits
                                        // them for the request.
                                        String strLocationHint = addresses[0] + " " + addresses[1] + " " + addresses[2];

                                        AppData.getInstance().setStrLocale2(strLocationHint, 0);

                                        getWeather();
                                    } else {
                                        AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
                                        getWeather();
                                    }
                                } catch (Throwable e) {
                                    AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
                                    getWeather();
                                    e.printStackTrace();
                                }
                            } else {
                                AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
                                getWeather();
                            }
                        }
                    });
                    getAddressTask.execute();

                } else {
                    AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
                    getWeather();
                }
            }
        } else {
            AppData.getInstance().setStrLocale2("서울특별시 종로구 사직동", 0);
            getWeather();
        }
    }

    /**
     * Sends only the first two words of the stored address, passing httpHandler in both handler
     * slots so the reply reaches handleMessage. A null or empty address sends nothing.
     */
    private void getWeather() {
        String strAddress = AppData.getInstance().getStrLocale2(0);

        if(strAddress != null && strAddress.length() > 0) {
            String list[] = strAddress.split(" ");
            API.noti_pm_value(MyApplication.get_instance().getApplicationContext(), httpHandler, httpHandler, list[0], list[1],null, false);
        }
    }
}
