/*
 * Runs when a mask-purchase alarm broadcast arrives. If three stored preference flags and
 * TimeUtil.isCheckAlarmTime all allow it, the receiver loads every UserInfo record and picks the
 * ones due today based on the current weekday. It then posts one notification naming their
 * relationship labels and rings or vibrates to match the ringer mode. If nothing matches or
 * loading fails, the message stays empty, so nothing is shown and no sound plays.
 */
package handa.health.corona.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import handa.health.corona.R;
import handa.health.corona.ReceiverDefault;
import handa.health.corona.db.UserDataBase;
import handa.health.corona.db.UserInfo;
import handa.health.corona.util.Constant;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmMaskBroadCast extends BroadcastReceiver {

    private static final String LOG_TAG = AlarmMaskBroadCast.class.getSimpleName();
    private PowerManager.WakeLock sCpuWakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = "";

        // All three flags must be true before anything else happens.
        boolean isAlarmStatus = SharedPreference.getBooleanSharedPreference(context, "alarm_status");
        boolean isPush = SharedPreference.getDefaultBooleanSharedPreference(context, "isPush");
        boolean isMaskbuyAlarm = SharedPreference.getDefaultBooleanSharedPreference(context, "mask_buy_alarm");

        if(isPush && isMaskbuyAlarm && isAlarmStatus) {
            if (TimeUtil.isCheckAlarmTime(context)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Calendar cal = Calendar.getInstance();
                // DAY_OF_WEEK comes from the device's default time zone.
                int nDate = cal.get(Calendar.DAY_OF_WEEK);

                try {
                    // The database is opened before loadAllData reads from it.
                    UserDataBase.getInstance(context).open();
                    ArrayList<UserInfo> list = UserDataBase.getInstance(context).loadAllData();
                    // Each record's getnRelationShip() value is used as an index into this array.
                    // An index outside its range throws, and the catch below then leaves the
                    // message empty.
                    String[] arrRel = context.getResources().getStringArray(R.array.relationship_selector);
                    String relName = "";
                    // On weekdays, a record matches when its getStrBirthYear4() value is one of
                    // two digits for that day. For example, on Monday, records valued "6" and "1"
                    // whose relationship indexes are 2 and 0 give "arrRel[2],arrRel[0],". On
                    // weekends every record sets the same fixed label, so at least one record is
                    // needed for any message.
                    for (int i = 0; i < list.size(); i++) {
                        UserInfo userInfo = list.get(i);
                        switch (nDate) {
                            case Calendar.MONDAY:
                                if (userInfo.getStrBirthYear4().equals("1") || userInfo.getStrBirthYear4().equals("6")) {
                                    relName += arrRel[userInfo.getnRelationShip()] + ",";
                                }
                                break;
                            case Calendar.TUESDAY:
                                if (userInfo.getStrBirthYear4().equals("2") || userInfo.getStrBirthYear4().equals("7")) {
                                    relName += arrRel[userInfo.getnRelationShip()] + ",";
                                }
                                break;
                            case Calendar.WEDNESDAY:
                                if (userInfo.getStrBirthYear4().equals("3") || userInfo.getStrBirthYear4().equals("8")) {
                                    relName += arrRel[userInfo.getnRelationShip()] + ",";
                                }
                                break;
                            case Calendar.THURSDAY:
                                if (userInfo.getStrBirthYear4().equals("4") || userInfo.getStrBirthYear4().equals("9")) {
                                    relName += arrRel[userInfo.getnRelationShip()] + ",";
                                }
                                break;
                            case Calendar.FRIDAY:
                                if (userInfo.getStrBirthYear4().equals("5") || userInfo.getStrBirthYear4().equals("0")) {
                                    relName += arrRel[userInfo.getnRelationShip()] + ",";
                                }
                                break;
                            case Calendar.SATURDAY:
                                relName = "주간 미구매자";
                                break;
                            case Calendar.SUNDAY:
                                relName = "주간 미구매자";
                                break;
                        }
                    }

                    // Removes the trailing separator, so "A,B," becomes "A,B". The weekend label
                    // has no comma and is left as is.
                    if (relName.indexOf(",") != -1) {
                        relName = relName.substring(0, relName.lastIndexOf(","));
                    }

                    // An empty relName means no record matched, and msg stays empty.
                    if (relName.length() > 0) {
                        switch (nDate) {
                            case Calendar.SATURDAY:
                            case Calendar.SUNDAY:
                                msg = "오늘은 (" + relName + ")의 공적마스크 구매 가능한 날입니다.";
                                break;
                            case Calendar.MONDAY:
                            case Calendar.TUESDAY:
                            case Calendar.WEDNESDAY:
                            case Calendar.THURSDAY:
                            case Calendar.FRIDAY:
                                msg = "오늘은 (" + relName + ")의 공적마스크 구매 가능한 날입니다.";
                                break;
                        }
                    }

                } catch (Throwable e) {
                    // Any failure is only printed. Because msg is assigned last in the try block,
                    // a failure leaves it empty and suppresses the notification.
                    e.printStackTrace();
                }

                if (msg != null && msg.length() > 0) {
                    NotificationCompat.Builder builder = getNotificationBuilder(context, notificationManager);

                    // The received intent is reused and sent to ReceiverDefault with a fixed
                    // action, so tapping the notification delivers a broadcast there.
                    intent.setAction("handa.corona.receive.default");
                    intent.setClass(context, ReceiverDefault.class);

                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constant.MASK_ALARM_REQUESTCODE, intent, 0);
                    builder.setContentIntent(pendingIntent);

                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setContentText(msg)
                            .setWhen(System.currentTimeMillis())
                            .setChannelId("corona")
                            .setAutoCancel(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                        builder.setColor(ContextCompat.getColor(context, R.color.color_point_enable));
                    }

                    // The fixed id 7800 makes a later alarm replace the earlier notification
                    // instead of adding a second one.
                    notificationManager.notify(7800, builder.build());

                    // Sound or vibration follows only a posted notification.
                    callAlarm(context);
                }

                // This is logged every time the time check passes, even when msg is empty.
                Log.e("handa_log", "nDate : " + nDate + ", msg :" + msg);
            }
        }
    }


    /**
     * Picks the alert by ringer mode. Silent does nothing, vibrate buzzes for 500 ms, and normal
     * plays the default ringtone only when both its Uri and Ringtone resolve. Failures are printed
     * and ignored.
     */
    private void callAlarm(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:

                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    v.vibrate(500);
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);

                    if (ringtone != null && uri != null) {
                        ringtone.play();
                    }
                    break;
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * On Android O and later, this creates or reuses the "corona" channel at low importance with a
     * single zero-length vibration step. Re-creating an existing channel does not change its
     * importance or behavior settings. Older versions get a builder without a channel.
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context, NotificationManager manager) {

        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = "corona";
            String channel_nm = context.getString(R.string.app_name);

            NotificationChannel notiChannel = new NotificationChannel(channel, channel_nm, NotificationManager.IMPORTANCE_LOW);
            notiChannel.enableLights(true);
            notiChannel.setLightColor(Color.RED);
            notiChannel.setShowBadge(false);
            notiChannel.enableVibration(true);
            notiChannel.setVibrationPattern(new long[]{0});

            manager.createNotificationChannel(notiChannel);

            builder = new NotificationCompat.Builder(context, notiChannel.getId());

        } else {
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }
    
}
