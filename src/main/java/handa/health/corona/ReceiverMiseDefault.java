/*
 * Handles the broadcast for the fine-dust alarm: it removes that alarm's notification, then either
 * switches tabs in an open main screen or starts the app through StartActivity. The in-place path
 * needs Util to report Main2Activity in the foreground and Constant.isRunning to be true.
 * Otherwise StartActivity is started with the "MISE_ALARM" extra set to true. StartActivity stores
 * that extra and forwards it to Main2Activity.start.
 */
package handa.health.corona;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import handa.health.corona.activity.Main2Activity;
import handa.health.corona.util.Constant;
import handa.health.corona.util.Util;

public class ReceiverMiseDefault extends BroadcastReceiver {

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The notification with id Constant.MISE_ALARM is cancelled before the branch, so it is
        // cleared on both paths.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        /**
         *  취소
         */
        mNotificationManager.cancel(Constant.MISE_ALARM);
        // The foreground name is compared with Main2Activity's full class name, so any other
        // screen of the app in front takes the launch path.
        String foreground_activity = Util.getForegroundActivity(context);
        if (null != foreground_activity && foreground_activity.equals(Main2Activity.class.getName()) && Constant.isRunning) {
            // A matching name with a null instance does nothing at all: no tab switch and no
            // launch.
            if (Main2Activity.getInstance() != null) {
                Main2Activity.getInstance().move_tab();
            }
        } else {
            final Intent mainIntent_1 = new Intent(context, StartActivity.class);
            mainIntent_1.putExtra("fromAlarm", true);
            mainIntent_1.putExtra("MISE_ALARM", true);
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP drops
            // activities above an existing StartActivity in its task.
            mainIntent_1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The one-shot PendingIntent with request code 0 is sent at once, so it works as a
            // direct start. A CanceledException is only logged.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent_1, PendingIntent.FLAG_ONE_SHOT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private void callAlarm(Context context) {
        try {

            Ringtone r;
            Uri notification_uri;
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                notification_uri = RingtoneManager.getActualDefaultRingtoneUri(
                        context, RingtoneManager.TYPE_RINGTONE);
                r = RingtoneManager.getRingtone(context, notification_uri);
                if (null != r && null != notification_uri)
                    r.stop();
            } else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
