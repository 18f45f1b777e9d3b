/*
 * Activity base that runs Google in-app billing through a BillingManager and reports each outcome
 * both to a server and to the listeners set on it. When the BillingManager reports a completed
 * purchase, the receipt and the caller's parameters are saved to default SharedPreferences with
 * exist_payment_info set to true, and then posted to inapp.pay.verify. The payResult handler
 * clears that flag on a true result; on a server error message it asks the BillingManager to check
 * purchases again. While the flag stays set, the next initBilling call offers the user a resend of
 * the stored receipt. Progress text builds up in a static log, which can be written to external
 * storage and uploaded.
 */
package tordalix.app.libs.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import tordalix.app.libs.HALApplication;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.RetrofitModel;
import tordalix.app.libs.util.PaymentSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class HandaIabGoogleActivity extends AppCompatActivity implements BillingManager.BillingResultListener {

    /**
     * Created in onCreate only when store_type contains "google", so the purchase methods below
     * need that store type.
     */
    protected BillingManager billingManager;
    /**
     * Set by sendInfoToServer and handed to the success listener by payResult once the server
     * accepts the receipt.
     */
    private Purchase currentPurchase;

    private String strInappItem;
    /**
     * Stored by initBilling and reused by consumeAsyncHandler, so the re-check covers the same
     * purchase type.
     */
    private String strInAppType;

    public HashMap<String,Boolean> mapSubscribe = new HashMap<>();
    /**
     * Extra request parameters sent with every verify call; complet also saves them so the retry
     * dialog can rebuild them later.
     */
    public HashMap<String,String> mapParams = new HashMap<>();
    /**
     * When non-null, these replace the RetrofitModel's URL and API for verify requests; null keeps
     * the model's own.
     */
    protected String newURL = null;
    protected String newAPI = null;

    protected HandaIabListener mIablistener = null;
    protected HandaIabCheckListener mIabChecklistener = null;

    private String[] arrGoogleSkuList = null;
    private int nConsumePosition = 0;

    public static String LOG_FILE_NAME = "log.txt";
    public static String LOG_MISSED_FILE_NAME = "log_missed.txt";

    /**
     * Static, so one buffer is shared by every instance of this activity and its subclasses for
     * the life of the process.
     */
    private static String mLog = "";

    /**
     * Deletes log.txt only when the upload reply has result true; a missing key goes to the catch
     * and keeps the file for a later upload.
     */
    private Handler sendLogResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject response = (JSONObject)msg.obj;

            try
            {
                boolean result = response.getBoolean("result");
                if( result )
                {
                    deleteLog(LOG_FILE_NAME);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same rule as sendLogResult, applied to log_missed.txt.
     */
    private Handler sendMissedLogResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject response = (JSONObject)msg.obj;

            try
            {
                boolean result = response.getBoolean("result");
                if( result )
                {
                    deleteLog(LOG_MISSED_FILE_NAME);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public void setURLForSendToServer(String url) { this.newURL = url;    }
    public void setAPIForSendToServer(String url) { this.newAPI = url;    }
    public HashMap<String, Boolean> getIsSubscribe() { return mapSubscribe; }
    public void SetIabListener(HandaIabListener iablistener) { this.mIablistener = iablistener; }
    public void SetIabCheckListener(HandaIabCheckListener checklistener) { this.mIabChecklistener = checklistener; }
    public void AddParamForSendToServer(String key, String value ) { mapParams.put(key, value); }

    /**
     * Posted to from payResult, so the purchase re-check runs as a separate message after the
     * server reply has been handled.
     */
    private Handler consumeAsyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //구매 내역을 다시 확인
            billingManager.checkPurchase(strInAppType);
        }
    };

    /**
     * Reads the verify reply. A true result clears the saved receipt, deletes both log files and
     * notifies the listener. On false, the text of the message picks the next step.
     */
    private Handler payResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject response = (JSONObject)msg.obj;

            addLog("process=response from server data="+response.toString());

            try
            {
                boolean result = response.getBoolean("result");

                if(result)
                {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(HandaIabGoogleActivity.this);
                    SharedPreferences.Editor edit = pref.edit();

                    // Clearing the flag stops checkExistPurchaseData from offering a retry, and
                    // commit writes synchronously before the listener runs; the saved "params"
                    // keys are left in place.
                    edit.putBoolean("exist_payment_info", false);
                    edit.putString("signed_data", "");
                    edit.putString("signature", "");

                    edit.commit();

                    deleteLog(LOG_FILE_NAME);
                    deleteLog(LOG_MISSED_FILE_NAME);
                    mIablistener.onSuccessBillingByGoogle(currentPurchase);
                    addLog("process=pay result success");
                }
                else
                {
                    String msg_str = "";

                    if(!response.isNull("msg"))
                    {
                        msg_str = response.getString("msg");
                    }

                    // errmsg is read after msg, so it wins when both are present; for example msg
                    // "a" with errmsg "exist pay" only logs.
                    if(!response.isNull("errmsg"))
                    {
                        msg_str = response.getString("errmsg");
                    }

                    if( msg_str.equals("exist pay") )
                    {
                        addLog("process=pay result exist pay");
                    }
                    else if (msg_str.equals("")) {
                        //메시지가 없으면 아무것도 하지 않는다
                    }
                    else
                    {
                        // Any other non-empty message makes consumeAsyncHandler ask the
                        // BillingManager to check purchases of strInAppType again.
                        consumeAsyncHandler.sendEmptyMessage(0);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any store_type string that contains "google" takes this path; every other value leaves
        // billingManager null.
        if  (
                ((HALApplication)getApplicationContext()).getSettings().store_type().indexOf("google") != -1
                )
        {
            //금액별 상품을 설정
            String[] arrSKU = PaymentSetting.google_sku_list(((HALApplication)this.getApplicationContext()));
            if(arrSKU != null)
            {
                arrGoogleSkuList = arrSKU;
            }

            billingManager = new BillingManager(this);
            billingManager.setBillingResultListener(this);
        }
    }

    /**
     * Must run before any purchase. It records the type, offers a resend of any pending receipt,
     * and then starts the BillingManager.
     */
    public void initBilling(String inAppType) {
        this.strInAppType = inAppType;

        if( ((HALApplication) getApplicationContext()).getSettings().store_type().indexOf("google") != -1)
        {
            checkExistPurchaseData();

            if (billingManager != null) {
                billingManager.initBilling(inAppType);
            }
        }
    }

    private void checkExistPurchaseData(){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        if( pref.getBoolean("exist_payment_info", false) )
        {
            // The dialog asks whether to request re-delivery of an item that was paid for but not
            // delivered.
            final AlertDialog dlg = new AlertDialog(this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only an OK dismissal resends; the stored "params" keys are first copied back
                    // into mapParams, replacing any values already there under the same keys.
                    if(dlg.isOk()) {
                        Set<String> set = new HashSet<>();

                        set = pref.getStringSet("params", null);

                        if(set != null) {
                            for (Object o : set) {
                                mapParams.put(o.toString(), pref.getString( o.toString(), null) );
                            }
                        }

                        addLog("process=send info to server(retry) data="+pref.getString("signed_data", ""));
                        RetrofitModel rfm = new RetrofitModel(HandaIabGoogleActivity.this);
                        if( newURL != null ) rfm.setURL(newURL);
                        if( newAPI != null ) rfm.setAPI(newAPI);
                        for(String p_key : mapParams.keySet()) {
                            rfm.addParam(p_key, mapParams.get(p_key));
                        }
                        rfm.addParam("signed_data", pref.getString("signed_data", ""));
                        rfm.addParam("signature", pref.getString("signature", ""));
                        // yn_retry=Y marks this as a resend of stored data; no error handler is
                        // set on this request.
                        rfm.addParam("yn_retry", "Y");
                        rfm.setResultHandler(payResult);
                        rfm.callBackHttp("inapp.pay.verify");
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Requires billingManager, so it works only when store_type contains "google".
     */
    protected void requestPaymentGoogleItem(String strInappItem) {
        this.strInappItem = strInappItem;
        billingManager.purchase(strInappItem);
    }

    protected void requestSubscribedItem(String strInappItem) {
        this.strInappItem = strInappItem;
        billingManager.purchase(strInappItem);
    }

    /**
     * Flushes mLog to disk first, then uploads each log file that exists as its own upload.log
     * request with no loading UI.
     */
    public void sendLogToServerIfExist()
    {
        writeLog();

        File dir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
        File f = new File(dir, LOG_FILE_NAME);

        if( f.exists() )
        {
            RetrofitModel model = new RetrofitModel(this);
            model.setLoading(false);
            model.addFile(f);
            model.setResultHandler(sendLogResult);
            model.callBackHttp("upload.log");
        }

        f = new File(dir, LOG_MISSED_FILE_NAME);
        if( f.exists() )
        {
            RetrofitModel model = new RetrofitModel(this);
            model.setLoading(false);
            model.addFile(f);
            model.setResultHandler(sendMissedLogResult);
            model.callBackHttp("upload.log");
        }

    }


    /**
     * When mLog holds text and log_missed.txt does not exist yet, log.txt is renamed to it first,
     * so its earlier content is kept and the new text is appended after it. Write failures are
     * ignored.
     */
    private void writeLog()
    {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iab_log");

        if( !dir.exists() )
        {
            dir.mkdir();
        }

        if( !mLog.equals("") ) {
            File f = new File(dir, LOG_MISSED_FILE_NAME);

            if( !f.exists() )
                (new File(dir,LOG_FILE_NAME)).renameTo(f);

            try
            {
                FileOutputStream fos = new FileOutputStream(f, true);
                fos.write(mLog.getBytes());
                fos.close();
            }
            catch (Exception e) {}

        }
        else {
            File f = new File(dir, LOG_FILE_NAME);
            try
            {
                FileOutputStream fos = new FileOutputStream(f, true);
                fos.write(mLog.getBytes());
                fos.close();
            }
            catch (Exception e) {}
        }
    }

    /**
     * The result of delete is ignored, so a file that does not exist is simply a no-op.
     */
    private void deleteLog(String _file_name)
    {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
        File f = new File(dir, _file_name);
        f.delete();
    }

    private int getPackageVersionCode()
    {
        PackageManager pm = getPackageManager();
        String packageName = getApplicationInfo().packageName;
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays 0 when the package lookup throws NameNotFoundException.
        return versionCode;
    }

    public void addLog( String _log )
    {
        // The first entry starts the buffer with a header: user_no from preferences, or -1 when
        // absent, and the version code, followed by a blank line.
        if(mLog.equals("")) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            mLog = "userNo:" + pref.getInt("user_no", -1) + " version_code:" + getPackageVersionCode() + "\r\n\r\n";
        }

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Each entry is the class name in brackets, then the timestamp, with the given text placed
        // straight after it without a separator.
        mLog += "[" + this.getClass().getName() + "] " + sdf.format(cal.getTime()) + _log + "\r\n";
    }

    /////////////// 서버연동 //////////////////
    private void sendInfoToServer(Purchase _purchase, boolean bOmission)
    {
        // Sends mapParams plus the receipt JSON and signature to inapp.pay.verify. bOmission adds
        // yn_omission=Y, and complet passes false. payResult handles both the reply and the error
        // path.
        currentPurchase = _purchase;

        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        addLog("process=send info to server purchase = "+_purchase);
        RetrofitModel rfm = new RetrofitModel(this);

        if( newURL != null ) rfm.setURL(newURL);
        if( newAPI != null ) rfm.setAPI(newAPI);
        for(String key : mapParams.keySet()) {
            rfm.addParam(key, mapParams.get(key));
        }

        rfm.addParam("signed_data", _purchase.getOriginalJson());
        rfm.addParam("signature", _purchase.getSignature());
        if( bOmission ) rfm.addParam("yn_omission", "Y");

        rfm.setResultHandler(payResult);
        rfm.setErrorHandler(payResult);
        rfm.callBackHttp("inapp.pay.verify");
    }
    //////////////////////////////////////////////////

    //////////////// BillingResultListener ////////////////////////////////
    @Override
    public void complet(Purchase purchase, BillingResult billingResult) {
        // A null purchase is ignored. The receipt is saved before it is sent, so it is still
        // available to the retry dialog if verification never succeeds.
        if(purchase != null)
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = pref.edit();

            Set<String> set = new HashSet<>();

            for(String p_key : mapParams.keySet()) {
                edit.putString(p_key, mapParams.get(p_key));
                set.add(p_key);
            }

            // The set is written only when it is non-empty, so with an empty mapParams any earlier
            // "params" set stays in storage.
            if(set.size() != 0)
                edit.putStringSet("params", set);

            edit.putBoolean("exist_payment_info", true);
            edit.putString("signed_data", purchase.getOriginalJson());
            edit.putString("signature", purchase.getSignature());

            edit.commit();

            sendInfoToServer(purchase, false);
        }
    }

    @Override
    public void connect(BillingResult billingResult) {
        // Any response code other than OK reports "fail", whether the user cancelled or not, and
        // only when a listener has been set.
        if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
        {
            if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED )
            {
                if( mIablistener != null )
                    mIablistener.onFailedBillingByGoogle("fail");
            }
            else
            {
                if( mIablistener != null )
                    mIablistener.onFailedBillingByGoogle("fail");
            }
        }
    }

    @Override
    public void checkSubPurchase(int subResponseCode,  Purchase mSubPurchase) {
        // Requires SetIabCheckListener to have been called first; there is no null check here.
        mIabChecklistener.onCheckSubPurchase(subResponseCode, mSubPurchase);
    }

    @Override
    public void billingFail() {
        if( mIablistener != null )
            mIablistener.onFailedBillingByGoogle("fail");
    }
    //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingManager is null when store_type did not contain "google".
        if (billingManager != null) {
            billingManager.destory();
        }
    }
}
