/*
 * Turns any broadcast it receives into a launch of StartActivity flagged with a "widget" extra,
 * sent through a one-shot PendingIntent.
 */
package handa.health.corona.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import handa.health.corona.StartActivity;

public class WidgetReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 위젯 클릭시 이동 처리
        Intent i = new Intent(context, StartActivity.class);
        i.putExtra("widget", true);

        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP reuses an
        // existing StartActivity by finishing the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
        try {
            //pendingIntent로 Activity 열기
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
