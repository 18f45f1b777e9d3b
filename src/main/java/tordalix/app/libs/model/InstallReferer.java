/*
 * Sends the Play install referrer to the server once per install. init reads a preference flag;
 * while it is false, init connects to the install referrer service, reads the referrer string and
 * posts it with an advertising id through RetrofitModel's set.path.inflow call. Only a response
 * whose result field is true sets the flag, so failed or unanswered sends are retried on the next
 * init call.
 */
package tordalix.app.libs.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import org.json.JSONObject;

public class InstallReferer {
    public static final String PREF_IS_REFERER_SEND = "is_referer_send";
    public static void init(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean is_referer_send = preferences.getBoolean(PREF_IS_REFERER_SEND, false);

        // Once the flag is true, init returns without connecting.
        if (!is_referer_send) {
            final InstallReferrerClient referrerClient;
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established

                            try {
                                // getInstallReferrer can throw RemoteException; then no request is
                                // made, the flag stays false, and the connection is still ended
                                // below.
                                String referer = referrerClient.getInstallReferrer().getInstallReferrer();

                                RetrofitModel model = new RetrofitModel(context);
                                model.setLoading(false);

                                // The referrer is sent as path_inflow exactly as the service
                                // returned it.
                                model.addParam("path_inflow", referer);
                                model.addParam("advertising_id", Functions.getWidevineId(context));

                                model.setResultHandler(new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // A reply that is not a JSONObject, or one with a missing
                                        // result key, throws, and the catch below leaves the flag
                                        // false.
                                        JSONObject mJSONObject = (JSONObject) msg.obj;

                                        try {
                                            if (mJSONObject.getBoolean("result")) {
                                                SharedPreferences.Editor pref_editor = preferences.edit();
                                                pref_editor.putBoolean(PREF_IS_REFERER_SEND, true);
                                                // commit writes the flag synchronously before the
                                                // success log.
                                                pref_editor.commit();

                                                Log.e("trace", "리퍼러 전달 성공");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                Log.e("trace", "리퍼러 전달 시도 : " + referer);
                                model.callBackHttp("set.path.inflow");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Ending the connection here works because the referrer string was
                            // already read; the HTTP reply arrives later in the handler.
                            referrerClient.endConnection();
                            break;
                        // Unsupported or unavailable referrer services leave the flag false
                        // without sending, so each later init tries again.
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
}
