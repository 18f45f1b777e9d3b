// Stand-in for the tedpermission library (gun0912/TedPermission), whose jar is not available to
// this build: only what the app's code uses.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transparent activity that asks for the permissions not yet granted (after an optional rationale
 * dialog), shows the denied message with a "go to settings" button when something is refused, and
 * reports one TedPermissionResult to the listener registered by {@link #startActivity}.
 * Manifest: theme @android:style/Theme.Translucent.NoTitleBar.
 */
public class TedPermissionActivity extends Activity {

    public interface ResultListener {
        void onResult(TedPermissionResult result);
    }

    private static final String EXTRA_ID = "ted_id";
    private static final String EXTRA_PERMISSIONS = "ted_permissions";
    private static final String EXTRA_RATIONALE_TITLE = "ted_rationale_title";
    private static final String EXTRA_RATIONALE_MESSAGE = "ted_rationale_message";
    private static final String EXTRA_DENIED_MESSAGE = "ted_denied_message";
    private static final String EXTRA_SETTING_BUTTON = "ted_setting_button";
    private static final String EXTRA_SETTING_BUTTON_TEXT = "ted_setting_button_text";

    private static final int REQ_PERMISSION = 10;
    private static final int REQ_SETTING = 30;

    private static final Map<Integer, ResultListener> listeners = new HashMap<>();
    private static int nextId = 0;

    private int id;
    private String[] permissions;
    private String deniedMessage;
    private boolean hasSettingButton;
    private String settingButtonText;
    private boolean isReported = false;

    /**
     * Reports at once when every permission is already held; otherwise opens this activity.
     */
    public static void startActivity(Context context, String[] permissions, String rationaleTitle, String rationaleMessage,
                                     String deniedMessage, boolean hasSettingButton, String settingButtonText,
                                     ResultListener listener) {
        List<String> needed = getDeniedPermissions(context, permissions);
        if (needed.isEmpty()) {
            listener.onResult(new TedPermissionResult(needed));
            return;
        }
        int requestId;
        synchronized (listeners) {
            requestId = nextId++;
            listeners.put(requestId, listener);
        }
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putExtra(EXTRA_ID, requestId);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_RATIONALE_TITLE, rationaleTitle);
        intent.putExtra(EXTRA_RATIONALE_MESSAGE, rationaleMessage);
        intent.putExtra(EXTRA_DENIED_MESSAGE, deniedMessage);
        intent.putExtra(EXTRA_SETTING_BUTTON, hasSettingButton);
        intent.putExtra(EXTRA_SETTING_BUTTON_TEXT, settingButtonText);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return denied;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        id = intent.getIntExtra(EXTRA_ID, -1);
        permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        String rationaleTitle = intent.getStringExtra(EXTRA_RATIONALE_TITLE);
        String rationaleMessage = intent.getStringExtra(EXTRA_RATIONALE_MESSAGE);
        deniedMessage = intent.getStringExtra(EXTRA_DENIED_MESSAGE);
        hasSettingButton = intent.getBooleanExtra(EXTRA_SETTING_BUTTON, false);
        settingButtonText = intent.getStringExtra(EXTRA_SETTING_BUTTON_TEXT);

        if (savedInstanceState != null) return;

        if (!TextUtils.isEmpty(rationaleMessage)) {
            new AlertDialog.Builder(this)
                    .setTitle(rationaleTitle)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestNeeded();
                        }
                    })
                    .show();
        } else {
            requestNeeded();
        }
    }

    private void requestNeeded() {
        List<String> needed = getDeniedPermissions(this, permissions);
        if (needed.isEmpty()) {
            report(needed);
            return;
        }
        requestPermissions(needed.toArray(new String[0]), REQ_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQ_PERMISSION) return;
        List<String> denied = getDeniedPermissions(this, permissions);
        if (denied.isEmpty() || TextUtils.isEmpty(deniedMessage)) {
            report(denied);
            return;
        }
        showDeniedDialog();
    }

    private void showDeniedDialog() {
        // No title is set on this dialog, unlike the real library, which takes one through
        // setDeniedTitle.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(getDeniedPermissions(TedPermissionActivity.this, permissions));
                    }
                });
        if (hasSettingButton) {
            builder.setPositiveButton(TextUtils.isEmpty(settingButtonText) ? "설정" : settingButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, REQ_SETTING);
                            } catch (Exception e) {
                                report(getDeniedPermissions(TedPermissionActivity.this, permissions));
                            }
                        }
                    });
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTING) {
            report(getDeniedPermissions(this, permissions));
        }
    }

    @Override
    protected void onDestroy() {
        // Closed some other way (e.g. Back): the request still gets its one answer.
        if (isFinishing()) report(getDeniedPermissions(this, permissions));
        super.onDestroy();
    }

    private void report(List<String> denied) {
        if (isReported) return;
        isReported = true;
        ResultListener listener;
        synchronized (listeners) {
            listener = listeners.remove(id);
        }
        finish();
        overridePendingTransition(0, 0);
        if (listener != null) {
            listener.onResult(new TedPermissionResult(denied));
        }
    }
}
