/*
 * Supplies device facts: a device id read from MediaDrm, with a random id stored in preferences as
 * a fallback, and the model name and OS release from Build.
 */
package tordalix.app.libs.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;

import java.util.UUID;

/**
 * Device information helpers.
 */
public class Functions {
    /**
     * If MediaDrm does not support this scheme UUID, its constructor throws, and getWidevineId
     * moves to the preference fallback.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final String PREF_NAME = "handa_device";
    private static final String PREF_DEVICE_ID = "fallback_device_id";

    /**
     * Widevine device unique id as lowercase hex. When MediaDrm cannot give it, a random id made
     * once and kept in preferences is returned instead. Never throws, never returns null.
     */
    public static String getWidevineId(Context context) {
        try {
            MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
            try {
                byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                if (id != null && id.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : id) {
                        // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10
                        // becomes "0a"; each byte gives exactly two characters.
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } finally {
                // close() exists from API 28; older releases free the object with release()
                // instead.
                if (Build.VERSION.SDK_INT >= 28) {
                    mediaDrm.close();
                } else {
                    mediaDrm.release();
                }
            }
        } catch (Throwable t) {
        }

        try {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String id = pref.getString(PREF_DEVICE_ID, null);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString().replace("-", "");
                // Once the id is stored, later calls return the same 32-character hex id.
                pref.edit().putString(PREF_DEVICE_ID, id).commit();
            }
            return id;
        } catch (Throwable t) {
            // If preferences cannot be used, each call returns a different random id.
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static String getDevicesName(Context context) {
        return Build.MODEL;
    }

    public static String getDevicesOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
