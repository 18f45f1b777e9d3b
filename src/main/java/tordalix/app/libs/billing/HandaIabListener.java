package tordalix.app.libs.billing;

import com.android.billingclient.api.Purchase;
import com.skplanet.dev.guide.pdu.Response;

/**
 * Result callbacks of the in-app billing activities (Google Play and OneStore).
 */
public interface HandaIabListener {
    void onSuccessBillingByGoogle(Purchase purchase);

    void onFailedBillingByGoogle(String msg);

    void onSuccessBillingByV16OneStore(Response response);

    void onFailedBillingByOneStore(String msg);
}
