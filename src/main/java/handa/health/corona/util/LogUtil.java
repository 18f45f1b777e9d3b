/*
 * Writes to android.util.Log with each message prefixed by the calling file and method. It uses
 * the tag handa_Log unless a tag is passed.
 */
package handa.health.corona.util;

import android.util.Log;

public class LogUtil {

    static final String TAG = "handa_Log";

    public static final void e(String msg) {
        Log.e(TAG, buildLogMsg(msg));
    }

    public static final void w(String msg) {
        Log.w(TAG, buildLogMsg(msg));
    }

    public static final void i(String msg) {
        Log.i(TAG, buildLogMsg(msg));
    }

    public static final void d(String msg) {
        Log.d(TAG, buildLogMsg(msg));
    }

    public static final void v(String msg) {
        Log.v(TAG, buildLogMsg(msg));
    }

    public static final void e(String tag, String msg) {
        Log.e(tag, buildLogMsg(msg));
    }

    public static final void w(String tag, String msg) {
        Log.w(tag, buildLogMsg(msg));
    }

    public static final void i(String tag, String msg) {
        Log.i(tag, buildLogMsg(msg));
    }

    public static final void d(String tag, String msg) {
        Log.d(tag, buildLogMsg(msg));

    }

    public static final void v(String tag, String msg) {
        Log.v(tag, buildLogMsg(msg));
    }

    /**
     * Index 4 is the code that called a LogUtil method; frames 0 to 3 are the two stack-trace
     * calls, this method and the LogUtil wrapper. Calling buildLogMsg directly, or through another
     * wrapper, labels the wrong frame. Example: LogUtil.d("hi") inside MainActivity.onCreate logs
     * "[MainActivity::onCreate]hi".
     */
    public static String buildLogMsg(String message) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);
        return sb.toString();
    }

}
