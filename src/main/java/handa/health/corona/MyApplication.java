/*
 * Registers itself as a static singleton when the process starts, and hands HALApplication one
 * fixed Settings object that the library reads through getSettings. Both static accessors return
 * the same object under different types, and both return null until onCreate has run.
 */
package handa.health.corona;

import android.content.Context;

import tordalix.app.libs.HALApplication;

/**
 * The app's Application: keeps the process-wide instance and supplies the library settings of this
 * Google Play build.
 */
public class MyApplication extends HALApplication {

    private static MyApplication instance;

    /**
     * Created once per application object, so getSettings returns the same Settings on every call.
     */
    private final Settings settings = new Settings() {
        @Override
        public String build_type() {
            return "release";
        }

        @Override
        public String store_type() {
            return "google";
        }

        @Override
        public String onestore_app_id() {
            return "";
        }

        @Override
        public String[] google_sku_list() {
            return new String[0];
        }

        @Override
        public String scheme() {
            return "handacorona";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only after super.onCreate, so HALApplication's own onCreate still gets null
        // from get_instance or getApplication.
        instance = this;
    }

    public static MyApplication get_instance() {
        return instance;
    }

    public static Context getApplication() {
        return instance;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }
}
