package handa.health.corona.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.List;

/**
 * Small static helpers: app version, installed-store check, foreground state, network state,
 * number check and the "오전/오후 hh:mm" time text.
 */
public class Util {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String version(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when an installed package's name contains pkgName.
     */
    public static boolean getOnstore(Context ctx, String pkgName) {
        try {
            List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : packages) {
                if (info.packageName != null && info.packageName.contains(pkgName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when this app is in the foreground.
     */
    public static boolean runForeground(Context ctx) {
        return !isAppIsInBackground(ctx);
    }

    /**
     * True when no foreground process carries this app's package.
     */
    public static boolean isAppIsInBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (ctx.getPackageName().equals(pkg)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Class name of the top activity of this app's task, or null when unknown.
     */
    public static String getForegroundActivity(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkStat(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True only when Integer.parseInt accepts the text; null gives false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) return false;
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * "오전" before noon, "오후" from noon on.
     */
    public static String updatePad(int hourOfDay) {
        return hourOfDay < 12 ? "오전" : "오후";
    }

    /**
     * The 24-hour hour as a two-digit 12-hour clock hour (0 and 12 show as 12).
     */
    public static String updatePad4(String amPm, int hourOfDay) {
        int hour = hourOfDay % 12;
        if (hour == 0) hour = 12;
        return getMinutePad(hour);
    }

    /**
     * Two digits with a leading zero.
     */
    public static String getMinutePad(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Shows the time as "오전 hh:mm" / "오후 hh:mm", the form TimeUtil reads back.
     */
    public static void updateDisplay2(TextView tv, int hourOfDay, int minute) {
        tv.setText(updatePad(hourOfDay) + " " + updatePad4(updatePad(hourOfDay), hourOfDay) + ":" + getMinutePad(minute));
    }
}
