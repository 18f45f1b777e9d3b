/*
 * Handles push messages that carry a kill extra. When the app has a running process and the
 * version number sent with the message is higher than the installed versionCode, it finds the app
 * among running tasks or processes and calls HandaActivity.clearAllActivity. The registration,
 * unregistration and error callbacks do nothing. isAppRunning gates onMessage, so a message that
 * arrives while no process of the package is listed is dropped.
 */
package tordalix.app.libs.gcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import tordalix.app.libs.activities.HandaActivity;

import java.util.List;

public class HandaGCMIntentService extends GCMBaseIntentService {

    public HandaGCMIntentService(String senderId) {
        super(senderId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

            // The message is handled only while a process named after the package is listed;
            // otherwise it is ignored.
            if (!isAppRunning(context))
                return;

            try {
                Bundle getExtras = intent.getExtras();

                if (getExtras.getString("kill") != null) {
                    // Without a ver extra this stays empty, Integer.parseInt throws
                    // NumberFormatException, and the catch below swallows it, so nothing is
                    // cleared.
                    String ver = "";
                    if (intent.hasExtra("ver")) {
                        ver = getExtras.getString("ver");
                    }

                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo info = packageManager.getPackageInfo(context.getApplicationInfo().packageName, 0);

                    Log.d("trace", "server version = " + ver + "    app version = " + info.versionCode);

                    // 지금 버전이 서버버전보다 낮으면 다 죽임
                    if (Integer.parseInt(ver) > info.versionCode) {
                        // For example, server ver 12 against installed versionCode 10 goes ahead,
                        // while equal or lower values skip clearing. Below API 20 the running task
                        // list is checked for a top activity from this package; from API 20 on,
                        // the running processes' package lists are scanned.
                        if (Build.VERSION.SDK_INT < 20) {
                            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1000);
                            for (ActivityManager.RunningTaskInfo iter : runningTasks) {
                                if (iter.topActivity.getPackageName().toString().equals(context.getPackageName())) {
                                    HandaActivity.clearAllActivity();
                                    break;
                                }
                            }
                        } else {
                            android.app.ActivityManager am = (android.app.ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE);

                            java.util.Set<String> set = new java.util.HashSet<>();

                            java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

                            for(android.app.ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                                String[] strings = processInfo.pkgList;
                                for(String string : strings) {
                                    if (string.equals(context.getPackageName())) {
                                        HandaActivity.clearAllActivity();
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Messages without a kill extra skip this block and are ignored.
                    return;
                }
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            }
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    /**
     * Returns true when any running process's name equals the package name. It returns false when
     * none match or when any exception is thrown, such as on a null process list.
     */
    boolean isAppRunning(final Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            for(int i = 0; i < procInfos.size(); i++)
            {
                if(procInfos.get(i).processName.equals(context.getApplicationInfo().packageName))
                {
                    return true;
                }
            }

            return false;
        }
        catch(Exception e) {
            return false;
        }
    }
}
