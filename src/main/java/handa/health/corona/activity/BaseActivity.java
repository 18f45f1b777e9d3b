/*
 * Shared base for the app's screens, adding to HandaActivity a method that registers the device's
 * Firebase token with the server. GCMRegist reads the app's version code and asks Firebase for the
 * instance ID. On success it sends the token, the stored "user_no", the OS tag "aos" and the
 * version code to the "set.gcm" endpoint through RetrofitModel, with no loading indicator.
 */
package handa.health.corona.activity;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import handa.health.corona.util.SharedPreference;

import tordalix.app.libs.activities.HandaActivity;
import tordalix.app.libs.model.RetrofitModel;

public class BaseActivity extends HandaActivity {

    public void GCMRegist() {
        try {
            // If this package lookup or the Firebase call throws, the outer catch prints the error
            // and no token is sent.
            int version_code = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionCode;
            // The listener is bound to this activity, so Firebase removes it when the activity
            // stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String mToken = instanceIdResult.getToken();
                    String u_no = SharedPreference.getSharedPreference(BaseActivity.this, "user_no");
                    // Any failure while building the request, including a missing user number, is
                    // printed, and the log line below still runs.
                    try {
                        RetrofitModel model = new RetrofitModel(BaseActivity.this);
                        model.setLoading(false);
                        model.addParam("u_no", u_no.trim());
                        model.addParam("token", mToken);
                        model.addParam("device_os", "aos");
                        model.addParam("ver", version_code + "");
                        model.callBackHttp("set.gcm");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.e("handa_log", "token received");
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
