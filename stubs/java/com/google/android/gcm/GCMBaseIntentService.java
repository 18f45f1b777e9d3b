// Stand-in for com.google.android.gcm.GCMBaseIntentService (legacy gcm.jar, not on Maven Central):
// an IntentService that hands GCM broadcasts to the subclass callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender IDs are ignored in this stub, while the real class keeps them for its
     * getSenderIds().
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        // Every RECEIVE goes to onMessage here, whereas the real class passes deleted-messages
        // notices to onDeletedMessages instead.
        if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            onMessage(context, intent);
        } else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }
}
