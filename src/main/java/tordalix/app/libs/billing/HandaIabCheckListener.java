package tordalix.app.libs.billing;

import com.android.billingclient.api.Purchase;

/**
 * Subscription status callback: code 0 = active subscription, 1 = none or check failed.
 */
public interface HandaIabCheckListener {
    void onCheckSubPurchase(int code, Purchase purchase);
}
