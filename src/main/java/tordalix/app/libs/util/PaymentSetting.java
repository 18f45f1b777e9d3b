/*
 * Reads in-app payment settings for the running package from the manifest's application meta-data.
 * Each static method does its own PackageManager lookup and returns null instead of throwing when
 * the lookup or reading fails. Only the SKU list has a fallback, to the settings held by the
 * application object; the key and ID readers return only what meta-data holds.
 */
package tordalix.app.libs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import tordalix.app.libs.HALApplication;

public class PaymentSetting {
    /**
     * Example: "a,b" yields {"a","b"}, while a value with no comma leaves the result null. A
     * missing key makes indexOf throw a NullPointerException, which the catch turns into a null
     * return.
     */
    public static String[] google_sku_list(Context context) {
        String[] arr_sku = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                String google_sku_list = appInfo.metaData.getString("google.sku.list");
                if (google_sku_list.indexOf(",") != -1) {
                    arr_sku = google_sku_list.split(",");
                }
                Log.e("metaData", "google.sku. : " + google_sku_list);
            } else {
                // Reached only when the package has no meta-data at all. The cast needs the
                // application context to be a HALApplication; otherwise the catch returns null.
                if (((HALApplication) context.getApplicationContext()).getSettings().store_type().indexOf("google") != -1)
                    arr_sku = ((HALApplication) context.getApplicationContext()).getSettings().google_sku_list();
            }
        } catch (Throwable e) {
            Log.e("metaData", "Not is Null google.sku.list");
            Log.e("metaData", "구글 인앱 상품ID 값 입력해주세요.");
        }
        return arr_sku;
    }

    public static String google_iab_public_key(Context context) {
        String google_iab_public_key = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data, or with the key absent, null is returned; a failed package lookup
            // is logged and also yields null.
            if (null != appInfo.metaData) {
                google_iab_public_key = appInfo.metaData.getString("google.iab.public.key");
                Log.e("metaData", "google.iab.public.key : " + google_iab_public_key);
            }
        } catch (Throwable e) {
            Log.e("metaData", "Not is Null google.iab.public.key");
            Log.e("metaData", "구글 인앱 키를 입력해주세요.");
        }
        return google_iab_public_key;
    }

    public static String onestore_iab_public_key(Context context) {
        String onestore_iab_public_key = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                onestore_iab_public_key = appInfo.metaData.getString("onestore.iab.public.key");
                Log.e("metaData", "onestore.iab.public.key : " + onestore_iab_public_key);
            }
        } catch (Throwable e) {
            Log.e("metaData", "Not is Null onestore.iab.public.key");
            Log.e("metaData", "원스토어 인앱 키를 입력해주세요.");
        }
        return onestore_iab_public_key;
    }

    public static String onestore_app_id(Context context) {
        String onestore_app_id = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo.metaData) {
                // Unlike the dotted keys above, this key uses underscores, so the manifest entry
                // must match it exactly.
                onestore_app_id = appInfo.metaData.getString("onestore_app_id");
                Log.e("metaData", "onestore_app_id : " + onestore_app_id);
            }
        } catch (Throwable e) {
            Log.e("metaData", "Not is Null onestore_app_id");
            Log.e("metaData", "원스토어 앱ID 값 누락.");
        }
        return onestore_app_id;
    }
}
