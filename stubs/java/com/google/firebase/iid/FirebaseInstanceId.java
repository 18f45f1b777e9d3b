// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid). No Google server is
// contacted: the push token is a random value made once on this device and kept in preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREF_NAME = "firebase_iid_stand_in";
    private static final String PREF_TOKEN = "token";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            return Tasks.forResult(new InstanceIdResult(getToken(currentApplication())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized String getToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(PREF_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(PREF_TOKEN, token).commit();
        }
        return token;
    }

    // The real SDK gets its Context from FirebaseApp; this stand-in asks the framework for the
    // running Application.
    private static Context currentApplication() throws Exception {
        Object app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        if (app == null) {
            throw new IllegalStateException("no application");
        }
        return (Context) app;
    }
}
