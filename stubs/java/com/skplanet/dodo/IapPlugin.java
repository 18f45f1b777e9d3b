// Stand-in for com.skplanet.dodo.IapPlugin (OneStore IAP v16 SDK, not on Maven Central). No store is
// reachable here: every payment request ends in the SDK's error path (not paid), never a success.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String identifier, String code, String msg);
    }

    private static int nextRequestId = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    /** mode is "development" or "release". */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void exit() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public Bundle sendPaymentRequest(final RequestCallback callback, PaymentParams params) {
        final String identifier = String.valueOf(++nextRequestId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(identifier, "-1", "OneStore is not available: payment not made");
            }
        });
        Bundle req = new Bundle();
        req.putString("req.id", identifier);
        return req;
    }
}
