package tordalix.app.libs;

import android.app.Application;

/**
 * Base Application of the tordalix library. The host app supplies its build/store settings through
 * getSettings(); the library also keeps the status-bar colour its dialogs use.
 */
public abstract class HALApplication extends Application {

    /** Build and store settings of the host app. */
    public interface Settings {
        /** e.g. "release" or "debug" (the library checks contains("debug")). */
        String build_type();
        /** contains "google" or "tstore". */
        String store_type();
        String onestore_app_id();
        String[] google_sku_list();
        /** app URL scheme used in payment callbacks. */
        String scheme();
    }

    // colour resource id for dialog status bars; -1 = not set
    private static int nStatusColor = -1;

    public abstract Settings getSettings();

    public static void setnStatusColor(int colorRes) {
        nStatusColor = colorRes;
    }

    public static int getnStatusColor() {
        return nStatusColor;
    }
}
