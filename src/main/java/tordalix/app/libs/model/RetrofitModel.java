/*
 * Collects parameters and files. callBackHttp then builds one POST, enqueues it on an OkHttp
 * client and routes the outcome through deliver. URL, API and parameters are read inside
 * callBackHttp, so every setter must be called before it. A loading dialog is shown when the
 * context is a live Activity, and deliver hides it before either handler gets its what=0 message.
 */
package tordalix.app.libs.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import tordalix.app.libs.R;
import tordalix.app.libs.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Backend client. callBackHttp(action) POSTs to <server url><api> the form fields of every
 * addParam plus action=<action> (multipart/form-data with each file as part "file" when addFile
 * was used). The result handler gets the JSON body as a JSONObject in Message.obj; on a network,
 * HTTP or parse failure the error handler gets {"result":false,"msg":"<reason>"}. Both are
 * delivered on the main looper.
 */
public class RetrofitModel {
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    private final Context mContext;
    private final boolean mSSL;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Defaults to true, so callers with an Activity context get the loading dialog unless they
     * call setLoading(false).
     */
    private boolean mLoading = true;
    private String mURL;
    private String mAPI = "api";
    /**
     * The body keeps insertion order. Adding the same key again replaces its value but keeps its
     * first position.
     */
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private final ArrayList<File> mFiles = new ArrayList<>();
    private Handler mResultHandler;
    private Handler mErrorHandler;
    private LoadingDialog mLoadingDialog;

    public RetrofitModel(Context context) {
        this(context, false);
    }

    /**
     * ssl selects OkHttpClientModel.getSSLOkHttpClient. The base URL comes from the
     * handa_server_url resource and can be replaced with setURL.
     */
    public RetrofitModel(Context context, boolean ssl) {
        mContext = context;
        mSSL = ssl;
        mURL = context.getString(R.string.handa_server_url);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void addParam(String key, String value) {
        // A null value is stored as an empty string, so the builders in buildBody always receive a
        // value.
        mParams.put(key, value == null ? "" : value);
    }

    public void addFile(File file) {
        mFiles.add(file);
    }

    public void setURL(String url) {
        mURL = url;
    }

    public void setAPI(String api) {
        mAPI = api;
    }

    public void setResultHandler(Handler handler) {
        mResultHandler = handler;
    }

    public void setErrorHandler(Handler handler) {
        mErrorHandler = handler;
    }

    public void callBackHttp(String action) {
        OkHttpClient client;
        Request request;
        try {
            // Choosing the client and building the body run inside try. An invalid URL therefore
            // reaches the error handler instead of throwing to the caller, and no loading dialog
            // is shown on that path.
            client = mSSL ? OkHttpClientModel.getSSLOkHttpClient(mContext)
                    : OkHttpClientModel.getOkHttpClient(mContext);
            request = new Request.Builder()
                    .url(mURL + mAPI)
                    .post(buildBody(action))
                    .build();
        } catch (Exception e) {
            deliver(null, "request error: " + e.getMessage());
            return;
        }

        // The dialog is shown only after the request was built, so the early-return path never
        // leaves a dialog open.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, "network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // The body is read before the status check. For a non-2xx reply its text is
                    // dropped and only the code is reported, for example "HTTP 500".
                    String text = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        deliver(null, "HTTP " + response.code());
                        return;
                    }
                    deliver(new JSONObject(text), null);
                } catch (Exception e) {
                    deliver(null, "invalid response: " + e.getMessage());
                } finally {
                    // Closing in finally releases the response on every path, including a JSON
                    // parse failure.
                    response.close();
                }
            }
        });
    }

    private RequestBody buildBody(String action) {
        if (mFiles.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
            // action is appended after the caller's fields; if addParam also used the key
            // "action", both fields are sent.
            builder.add("action", action);
            return builder.build();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            builder.addFormDataPart(e.getKey(), e.getValue());
        }
        builder.addFormDataPart("action", action);
        for (File f : mFiles) {
            // Every file goes under the same part name "file", each with its own file name as the
            // filename.
            builder.addFormDataPart("file", f.getName(), RequestBody.create(f, MEDIA_TYPE_FILE));
        }
        return builder.build();
    }

    /** Hands the result (or the error reason) to the matching handler on the main looper. */
    private void deliver(final JSONObject result, final String errorReason) {
        // OkHttp calls back on its own threads; posting here moves the dialog dismissal and the
        // handler dispatch onto the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                Handler handler;
                Object obj;
                if (result != null) {
                    handler = mResultHandler;
                    obj = result;
                } else {
                    handler = mErrorHandler;
                    JSONObject error = new JSONObject();
                    try {
                        error.put("result", false);
                        error.put("msg", errorReason == null ? "" : errorReason);
                    } catch (Exception e) {
                    }
                    obj = error;
                }
                // Without a handler the outcome is dropped, although the loading dialog has
                // already been hidden.
                if (handler != null) {
                    Message msg = handler.obtainMessage(0, obj);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void showLoading() {
        // Only an Activity can host the dialog; an application context or a finishing activity
        // skips it.
        if (!mLoading || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                try {
                    if (((Activity) mContext).isFinishing()) return;
                    mLoadingDialog = new LoadingDialog(mContext);
                    mLoadingDialog.show();
                } catch (Exception e) {
                    mLoadingDialog = null;
                }
            }
        };
        // Off the main thread, the show is posted through the same main handler that deliver uses.
        // It is therefore queued ahead of the hide, so the dialog cannot be left showing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mMainHandler.post(show);
        }
    }

    private void hideLoading() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        mLoadingDialog = null;
    }
}
