/*
 * Wraps a Play Billing BillingClient for one Activity. It connects, loads product details for SKU
 * ids taken from app settings, launches purchases, and then finishes each one by consuming a
 * one-time item or acknowledging a subscription. Outcomes go to the single BillingResultListener
 * given through setBillingResultListener. strInappType is shared state written by initBilling,
 * getContentsList and checkAcknowledgePurchase, and it decides whether incoming purchases are
 * consumed or acknowledged. purchase can only launch a flow after initBilling has connected and
 * onSkuDetailsResponse has filled mSkuDetailList.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import tordalix.app.libs.HALApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    final String TAG = BillingManager.class.getName();
    private BillingClient billingClient;
    private Activity mActivity;
    /**
     * Null until the first successful product query; purchase searches it by SKU id.
     */
    public List<SkuDetails> mSkuDetailList;

    /**
     * Holds a BillingClient.SkuType value; INAPP sends purchases to consumption and any other
     * value sends them to acknowledgement.
     */
    private String strInappType;
    private String strItemName;
    /**
     * Starts as waiting and is changed only in initBilling's connection callbacks; checkPurchase
     * does nothing unless it is conected.
     */
    public connectStatusTypes connectStaus = connectStatusTypes.waiting;

    private BillingResultListener billingResultListener;

    public enum connectStatusTypes {
        waiting, conected, fail, disconnected
    }

    /**
     * The most recent purchase passed to handlePurchase or handlSubPurchase; complet reports this
     * field rather than the purchase tied to the finished token, so a newer purchase replaces it
     * before an older callback fires.
     */
    private Purchase mPurchase;

    /**
     * Registering this as the listener routes every launched billing flow's outcome to
     * onPurchasesUpdated.
     */
    public BillingManager(Activity _a) {
        mActivity = _a;
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(this).build();
    }

    /**
     * The connection is asynchronous; on success the order is status, product query, existing
     * purchase check, then listener.connect, so the listener must be set before this call to
     * receive connect.
     */
    public void initBilling(final String type) {

        this.strInappType = type;

        Log.d(TAG, "구글 결제 매니저를 초기화 하고 있습니다.");

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectStaus = connectStatusTypes.conected;
                    getContentsList(type);
                    checkPurchase(type);

                    if(billingResultListener!=null)
                        billingResultListener.connect(billingResult);

                    Log.d(TAG, "구글 결제 서버에 접속을 성공하였습니다.");
                } else {
                    // A failed setup only changes the status; the listener is not called.
                    connectStaus = connectStatusTypes.fail;
                    Log.d(TAG, "구글 결제 서버에 접속을 실패패하였습니다.");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // After this, checkPurchase does nothing until a later initBilling connects again.
                connectStaus = connectStatusTypes.disconnected;
                Log.d(TAG, "구글 결제 서버와 접속이 끊어졌습니다.");

            }
        });

    }

    /**
     * Queries with the stored strInappType, and only purchases in the PURCHASED state are handled,
     * so pending ones are left for a later call.
     */
    public void checkPurchase(String type) {
        if (connectStaus != null)
            if (connectStaus.equals(connectStatusTypes.conected)) {
                Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(strInappType);
                if (queryPurchase.getPurchasesList() == null) {
                    return;
                } else if (queryPurchase.getPurchasesList().size() >= 0) {
                    for (Purchase purchase : queryPurchase.getPurchasesList()) {

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            // A one-time item is consumed so it can be bought again, while a
                            // subscription is only acknowledged.
                            if (strInappType.equals(BillingClient.SkuType.INAPP)) {
                                Log.d(TAG, "소모성 인앱 결제에 대한 응답 받은 데이터 : " + purchase.getOriginalJson());
                                handlePurchase(purchase);
                            } else {
                                Log.d(TAG, "구독 결제에 대한 응답 받은 데이터 : " + purchase.getOriginalJson());
                                handlSubPurchase(purchase);
                            }
                        }
                    }
                }

            }
    }


    /**
     * endConnection is called only when the client reports ready; a client still waiting or
     * already disconnected is left alone.
     */
    public void destory() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }


    /**
     * Opens its own connection and reports through checkSubPurchase, where 0 means a purchased
     * subscription was found and 1 means it was not. For a list [PENDING, PURCHASED] the listener
     * gets (1, pending) and then (0, purchased), after which the method returns, so it can be
     * called more than once per check. It also sets strInappType to SUBS, which changes how later
     * onPurchasesUpdated calls route purchases.
     */
    public void checkAcknowledgePurchase() {

        this.strInappType = BillingClient.SkuType.SUBS;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(strInappType);
                    if (queryPurchase == null || queryPurchase.getPurchasesList() == null) {
                        if (billingResultListener != null)
                            billingResultListener.checkSubPurchase(1, null);
                    } else if (queryPurchase.getPurchasesList().size() > 0) {
                        for (Purchase purchase : queryPurchase.getPurchasesList()) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (billingResultListener != null)
                                    billingResultListener.checkSubPurchase(0, purchase);
                                return;
                            } else {
                                if (billingResultListener != null)
                                    billingResultListener.checkSubPurchase(1, purchase);
                            }
                        }
                    } else {
                        if (billingResultListener != null)
                            billingResultListener.checkSubPurchase(1, null);
                    }

                } else {
                    if (billingResultListener != null)
                        billingResultListener.checkSubPurchase(1, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported as "not found", the same as a failed setup.
                if (billingResultListener != null)
                    billingResultListener.checkSubPurchase(1, null);
            }
        });
    }


    /**
     * Overwrites strInappType with the type being queried.
     */
    private void getContentsList(String _s) {
        this.strInappType = _s;
        List<String> skuList = new ArrayList<>();

        // The query runs only when store_type contains "google"; otherwise mSkuDetailList stays as
        // it was, possibly null, and purchase shows its retry toast.
        if (((HALApplication) mActivity.getApplicationContext()).getSettings().store_type().indexOf("google") != -1) {
            String[] buff = ((HALApplication) mActivity.getApplicationContext()).getSettings().google_sku_list();
            skuList.addAll(new ArrayList<String>(Arrays.asList(buff)));
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            params.setSkusList(skuList).setType(this.strInappType);

            billingClient.querySkuDetailsAsync(params.build(),
                    this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null) {
                Log.d(TAG, "응답 받은 데이터 숫자 : " + skuDetailsList.size());
                this.mSkuDetailList = skuDetailsList;

            } else {
                Log.d(TAG, "상품 정보가 존재하지 않습니다.");
            }
        } else {
            Log.d(TAG, "상품 정보를 가지고 오던 중 오류를 만났습니다. 오류코드 : " + responseCode);
        }
    }


    /**
     * _i is a SKU id found by linear search in mSkuDetailList. If the list is not loaded or the id
     * is missing, a toast is shown and no flow starts. The launch result is only logged, because
     * the real outcome arrives later in onPurchasesUpdated.
     */
    public void purchase(String _i) {
        this.strItemName = _i;

        if (mSkuDetailList != null && strItemName != null) {
            SkuDetails itemInfo = null;
            for (int i = 0; i < mSkuDetailList.size(); i++) {
                if (mSkuDetailList.get(i).getSku().equals(strItemName)) {
                    itemInfo = mSkuDetailList.get(i);
                    break;
                }
            }

            // The requested item is not among the loaded SKUs
            if (itemInfo == null) {
                Toast.makeText(mActivity.getApplicationContext(),
                        "앱을 종료후 다시 이용해주세요.",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(itemInfo)
                    .build();

            BillingResult responseCode = billingClient.launchBillingFlow(mActivity, params);
            Log.d(TAG, "구매 요청: " + responseCode.getResponseCode());

        } else {
            Toast.makeText(mActivity.getApplicationContext(),
                    "앱을 종료후 다시 이용해주세요.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                purchases != null) {

            Log.d(TAG, "결제에 성공했으며, 아래에 구매한 상품들이 나열될 것 입니다.");

            for (Purchase oPurchase : purchases) {

                // Routing uses the current strInappType, so the type set by the latest initBilling
                // or checkAcknowledgePurchase call decides between consume and acknowledge.
                if (strInappType.equals(BillingClient.SkuType.INAPP)) {

                    Log.d(TAG, "소모성 인앱 결제에 대한 응답 받은 데이터 : " + oPurchase.getOriginalJson());
                    handlePurchase(oPurchase);
                } else {
                    Log.d(TAG, "구독 결제에 대한 응답 받은 데이터 : " + oPurchase.getOriginalJson());
                    handlSubPurchase(oPurchase);
                }

            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (billingResultListener != null)
                billingResultListener.billingFail();


        } else {
            // Handle any other error codes.
            if (billingResultListener != null)
                billingResultListener.billingFail();

        }
    }

    /**
     * complet follows a successful consume or acknowledge, checkSubPurchase comes only from
     * checkAcknowledgePurchase, connect follows a successful initBilling, and billingFail follows
     * a cancelled or failed purchase flow.
     */
    public interface BillingResultListener {

        void complet(Purchase _p, BillingResult billingResult);

        void checkSubPurchase(int type, Purchase _p);

        void connect(BillingResult billingResult);

        void billingFail();

    }


    /**
     * A failed consume is only logged; the listener gets no callback, so the caller cannot tell it
     * apart from one still in progress.
     */
    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // 상품 소모가 성공적으로 처리되었습니다. 소모된 상품은 purchase token으로 식별됩니다.
                Log.d(TAG, "상품을 성공적으로 소모하였습니다. 소모된 상품 =>" + purchaseToken);
                if (billingResultListener != null)
                    billingResultListener.complet(mPurchase, billingResult);
            } else {
                Log.d(TAG, "상품 소모에 실패하였습니다. 오류코드(" + billingResult.getResponseCode() + "),대상 상품 코드 : " + purchaseToken);
                // 소모 과정에서 오류가 있었습니다. 그리고 그 오류를 참조할 수 있습니다.

            }
        }
    };


    /**
     * Only PURCHASED items are consumed; a PENDING purchase is stored in mPurchase but leads to no
     * callback until it comes back as PURCHASED.
     */
    private void handlePurchase(Purchase purchase) {
        mPurchase = purchase;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {


            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.consumeAsync(consumeParams, consumeResponseListener);

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 대기 중일때 UI에 결제가 지연되고 있다는 메시지를 띄우거나 기타 유사 조치가 가능합니다.
        }
        String transactionDataJSON = purchase.getOriginalJson();

    }

    /**
     * A subscription that is already acknowledged gets no callback at all, so checkPurchase never
     * calls complet for it; a failed acknowledge is only logged.
     */
    public void handlSubPurchase(final Purchase purchase) {
        mPurchase = purchase;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 상품 구독을 성공적으로 처리하였습니다.
                            Log.d(TAG, "상품을 성공적으로 구매하였습니다. 구독 상품 =>" + purchase.getOriginalJson());
                            if (billingResultListener != null)
                                billingResultListener.complet(mPurchase, billingResult);
                        } else {
                            // 구독 처리 과정에서 오류가 있었습니다. 그리고 그 오류를 참조할 수 있습니다.
                            Log.d(TAG, "상품 구독에 실패하였습니다. 오류코드(" + billingResult.getResponseCode() + "),대상 상품 코드 : " + purchase.getOrderId());
                        }
                    }
                });
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 대기 중일때 UI에 결제가 지연되고 있다는 메시지를 띄우거나 기타 유사 조치가 가능합니다.
        }
    }

    public BillingResultListener getBillingResultListener() {
        return billingResultListener;
    }

    /**
     * Set this before initBilling or checkAcknowledgePurchase; every callback checks it for null
     * and skips silently when it is missing.
     */
    public void setBillingResultListener(BillingResultListener billingResultListener) {
        this.billingResultListener = billingResultListener;
    }
}
