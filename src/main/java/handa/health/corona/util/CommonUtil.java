/*
 * Sends the app back to StartActivity as a restart.
 */
package handa.health.corona.util;

import android.content.Intent;

import handa.health.corona.MyApplication;
import handa.health.corona.StartActivity;
import handa.health.corona.activity.BaseActivity;

public class CommonUtil {
    public static void resetApplication() {
        Intent i = new Intent(MyApplication.getApplication(), StartActivity.class);
        // NEW_TASK is required because the start comes from the application context, not an
        // activity; CLEAR_TOP with SINGLE_TOP reuses an existing StartActivity instead of stacking
        // a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getApplication().startActivity(i);
        BaseActivity.clearAllActivity();
    }
}
