/*
 * Adds a second store path through IapPlugin, chosen when store_type contains "tstore". buyItem
 * and subscribedItem pick the route: "google" goes to the inherited Google flow, while "tstore"
 * records the product id and calls requestPayment. requestPayment sends the payment request
 * through the plugin and forwards a successful receipt to tstore.inapp.pay.verify. Outcomes reach
 * the listener's OneStore callbacks. onActivityResult adds purchase data from a result intent to
 * the shared log.
 */
package tordalix.app.libs.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;

import tordalix.app.libs.HALApplication;
import tordalix.app.libs.model.RetrofitModel;

import org.json.JSONObject;

public class HandaIabV16Activity  extends HandaIabGoogleActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Obtained only for the "tstore" store type. It stays null if loading the plugin throws
     * NoClassDefFoundError or ExceptionInInitializerError, so requestPayment needs a loaded
     * plugin.
     */
    private IapPlugin mPlugin;

    private int nConsumePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( ((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("tstore") != -1) {
            try {
                // A build_type containing "debug" selects "development" mode; any other value
                // selects "release".
                if (((HALApplication) getApplicationContext()).getSettings().build_type().contains("debug"))
                    mPlugin = IapPlugin.getPlugin(this, "development");
                else
                    mPlugin = IapPlugin.getPlugin(this, "release");

            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( mPlugin != null )
            mPlugin.exit();
    }

    /**
     * "google" is checked first, so a store_type containing both strings takes the Google route,
     * and one containing neither does nothing.
     */
    protected void buyItem(String inappitem) {
        if( ((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("google") != -1){
            this.requestPaymentGoogleItem(inappitem);
        }else if(((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("tstore") != -1)
        {
            strProgressItem = inappitem;
            this.requestPayment();
        }
    }

    /**
     * The product id for the next requestPayment call; it is set just before each call.
     */
    String strProgressItem;

    /**
     * Same routing as buyItem, except that the Google side uses requestSubscribedItem.
     */
    protected void subscribedItem(String arrSKuItem) {
        if( ((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("google") != -1){
            this.requestSubscribedItem(arrSKuItem);
        }else if(((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("tstore") != -1)
        {
            strProgressItem = arrSKuItem;
            this.requestPayment();
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Returns true when sendPaymentRequest returns a non-null value; the purchase outcome arrives
     * later through the callback.
     */
    private boolean requestPayment() {

        PaymentParams requestParam = new PaymentParams.Builder(((HALApplication)getApplicationContext()).getSettings().onestore_app_id(), strProgressItem)
                .addProductName("")
                .addBpInfo("")
                .addTid("")
                .build();

        Log.d("HandaIabManager", "parameter:" + requestParam);
        return mPlugin.sendPaymentRequest(new IapPlugin.RequestCallback() {
            public void onResponse(IapResponse rawResponse) {
                // A null response or one with no content goes to the "response data is null"
                // failure.
                if(rawResponse != null && rawResponse.getContentLength() > 0L) {
                    final Response response = ConverterFactory.getConverter().fromJson(rawResponse.getContentToString());
                    if(response == null) {
                        Log.e("HandaIabManager", "onResponse() invalid response data");
                        mIablistener.onFailedBillingByOneStore( "invalid response data");
                        return;
                    } else {

                        Log.d("HandaIabManager",
                                new StringBuffer()
                                        .append("onResponse() \n")
                                        .append("From:" + rawResponse.getContentToString()).append("\n")
                                        .append("To:" + response.toString())
                                        .toString());
                        // Only result code "0000" goes on to server verification; any other code
                        // reports a failure.
                        if(!response.result.code.equals("0000")) {
                            Log.e("HandaIabManager", "Failed to request to purchase a item");
                            mIablistener.onFailedBillingByOneStore( "Failed to request to purchase a item");
                            return;
                        }

                        RetrofitModel rfm = new RetrofitModel(HandaIabV16Activity.this);

                        if( newURL != null ) rfm.setURL(newURL);
                        if( newAPI != null ) rfm.setAPI(newAPI);
                        for(String key : mapParams.keySet()) {
                            rfm.addParam(key, mapParams.get(key));
                        }

                        // The plugin's transaction id and receipt are sent as txid and signdata,
                        // together with mapParams and the same URL/API overrides as the Google
                        // path.
                        rfm.addParam("appid", ((HALApplication)getApplicationContext()).getSettings().onestore_app_id() );
                        rfm.addParam("txid", response.result.txid );
                        rfm.addParam("signdata", response.result.receipt);

                        rfm.setResultHandler(new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                    // result starts false, so a reply that is not a JSONObject or
                                    // has no "result" key counts as a failed verification.
                                    boolean result = false;
                                    try {
                                        JSONObject verifyResponse = (JSONObject) msg.obj;
                                        result = verifyResponse.getBoolean("result");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (result) {
                                        mIablistener.onSuccessBillingByV16OneStore(response);
                                    } else {
                                        Log.e("HandaIabManager", "Failed to verify the purchase");
                                        mIablistener.onFailedBillingByOneStore( "Failed to verify the purchase");
                                    }
                            }
                        });
                        rfm.callBackHttp("tstore.inapp.pay.verify");
                    }
                } else {
                    Log.e("HandaIabManager", "onResponse() response data is null");
                    mIablistener.onFailedBillingByOneStore( "response data is null");
                }
            }

            public void onError(String identifier, String code, String msg) {
                mIablistener.onFailedBillingByOneStore( "onError() identifier:" + identifier + " code:" + code + " msg:" + msg);
                Log.e("HandaIabManager", "onError() identifier:" + identifier + " code:" + code + " msg:" + msg);
            }
        }, requestParam) != null;
    }

    /**
     * A missing code reads as 0; a Long is narrowed to int by a cast, and any other type throws.
     */
    int getResponseCodeFromIntent(Intent i) {
        Object code = i.getExtras().get("RESPONSE_CODE");
        if(code == null) {
            return 0;
        } else if(code instanceof Integer) {
            return ((Integer)code).intValue();
        } else if(code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The printed flag is true exactly when the branch below will append the purchase data to
        // the log.
        Log.e("HandaIab", "requestCode = " + requestCode + ", " + (requestCode != 10001 && resultCode == RESULT_OK && getResponseCodeFromIntent(data) == 0));

        // Short-circuit evaluation means the intent's response code is read only for non-10001
        // requests with RESULT_OK.
        if (requestCode == 10001 || resultCode != RESULT_OK || getResponseCodeFromIntent(data) != 0) {
            // nothing to log
        }
        else {
            addLog("purchase_data:"+data.getStringExtra( "INAPP_PURCHASE_DATA" )+"\tdata signature:"+data.getStringExtra( "INAPP_DATA_SIGNATURE" ));
        }
    }
}
