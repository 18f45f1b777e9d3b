/*
 * Reports a device as rooted when Build.TAGS contains test-keys or when any of the listed su or
 * Superuser paths exists.
 */
package tordalix.app.libs.model;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Simple rooting check: a su binary or Superuser app in the usual places, or a test-keys build.
 */
public class RootingCheck {
    private static final String[] ROOT_FILES = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    public static boolean isRooting(Context context) {
        String tags = Build.TAGS;
        // The tag check comes first, so on such builds no file is probed.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_FILES) {
            // A failure in File.exists, such as a SecurityException, counts as absent, and the
            // loop moves on to the next path.
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
