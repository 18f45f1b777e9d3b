/*
 * Checks runtime permissions and requests them through TedRx2Permission, turning each outcome into
 * a Message on a caller-supplied Handler. Every request method subscribes to the library result:
 * on a full grant it sends an empty message with what 0, and on a denial it sends what 1 with the
 * denied list as text. Some settingPermission forms first re-check permissions and send what 0
 * instead when that check finds them held. The handler may be null or swapped with
 * setResultHandler, and each send is skipped while it is null. Errors and completion from the
 * subscription are ignored.
 */
package handa.health.corona.controller;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.TedPermissionResult;

import handa.health.corona.R;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.module.permission.rx2.TedRx2Permission;
import handa.health.corona.util.LogUtil;

public class PermissionCheckController {


    /**
     * Used for every permission check, string lookup and toast, and as the starting point of each
     * request.
     */
    private Activity activity;
    /**
     * Receives each request outcome: what 0 for success, what 1 with obj holding the denied
     * permissions as a string. While null, results are dropped.
     */
    private Handler resultHandler;
    public PermissionCheckController(Activity activity, Handler handler) {
        this.activity=activity;
        resultHandler=handler;

    }

    public Handler getResultHandler() {
        return resultHandler;
    }

    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * A call with exactly one string binds here rather than to the varargs form.
     */
    public boolean isNeedPermission(String permission) {

        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }




        return false;
    }

    /**
     * Returns true only when neither permission is granted. Example: coarse location granted and
     * fine denied gives false. A call with exactly two strings binds here, not to the varargs
     * form, because Java tries fixed-arity overloads first.
     */
    public boolean isNeedPermission(String permission, String permission1) {

        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(activity, permission1) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Returns true at the first permission not granted, logging it, and false when all are granted
     * or the array is empty. It is reached with an array or with three or more strings.
     */
    public boolean isNeedPermission(String... permissions) {

        for(String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.v("check permission: "+permission);
                return true;
            }
        }

        return false;
    }

    /**
     * Marked for API M because Settings.canDrawOverlays exists only from that level on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasWindowPermission() {
        return Settings.canDrawOverlays(activity.getApplicationContext());
    }



    /**
     * Requests both location permissions and both external-storage permissions in one prompt, with
     * the start page shown and msg as the rationale.
     */
    public void settingPermission(String msg) {


        TedRx2Permission.with(activity)
                .setRationaleTitle(R.string.rationale_title)
            .setStartPage(true)
            .setRationaleMessage(msg)

                .setDeniedMessage(activity.getString(R.string.permission_reject_cannot_service_msg))
                .setGotoSettingButton(true)
                .setGotoSettingButtonText(activity.getString(R.string.permission_reject_cannot_service_go_btn))

                .setPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request().subscribe(permissionResult -> {
             // On a full grant the caller gets an empty message with what 0.
             if (permissionResult.isGranted()) {

                 // This return only leaves the callback lambda.
                 if (resultHandler == null) return;
                 resultHandler.sendEmptyMessage(0);
             } else {
                 // A denial is judged again by location alone, with the both-missing rule. If the
                 // user granted fine location but refused storage, this check is false and the
                 // caller still gets what 0.
                 if(isNeedPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)){
                     Toast.makeText(activity, activity.getResources().getString(R.string.rationale_denied_message_close), Toast.LENGTH_LONG).show();
                     // what 1 marks a denial; obj carries the library's denied list converted with
                     // toString.
                     Message message = new Message();
                     message.what=1;
                     message.obj=permissionResult.getDeniedPermissions().toString();

                     if(resultHandler!=null) {
                         resultHandler.sendMessage(message);
                     }

                 } else {

                     if (resultHandler == null) return;
                     resultHandler.sendEmptyMessage(0);
                 }

             }
         }, throwable -> {
         }, () -> {

         });

    }

    /**
     * Requests the one given permission, with msg as the rationale message.
     */
    public void settingPermission(String msg, String permission) {



        // As in the first form, a denial is judged by the two location permissions whatever
        // permission was requested. Refusing another permission while either location permission
        // is held therefore yields what 0.
        TedRx2Permission.with(activity)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage(msg)
                .setDeniedMessage(activity.getString(R.string.permission_reject_cannot_service_msg))
                .setGotoSettingButton(true)
                .setStartPage(true)
                .setGotoSettingButtonText(activity.getString(R.string.permission_reject_cannot_service_go_btn))

                .setPermissions(
                        permission
                )
                .request().subscribe(permissionResult -> {
             if (permissionResult.isGranted()) {

                 if (resultHandler == null) return;
                 resultHandler.sendEmptyMessage(0);
             } else {
                 if(isNeedPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)){
                     Toast.makeText(activity, activity.getResources().getString(R.string.rationale_denied_message_close), Toast.LENGTH_LONG).show();
                     Message message = new Message();
                     message.what=1;
                     message.obj=permissionResult.getDeniedPermissions().toString();

                     if(resultHandler!=null) {
                         resultHandler.sendMessage(message);
                     }

                 } else {
                     if (resultHandler == null) return;
                     resultHandler.sendEmptyMessage(0);
                 }

             }
         }, throwable -> {
         }, () -> {

         });

    }

    /**
     * Calls with one or two strings do not reach here: Java binds them to
     * settingPermission(String) or settingPermission(String, String), where the first string is
     * taken as the rationale message. Pass three or more strings, or an array.
     */
    public void settingPermission(String... permissions) {



        // Uses an empty rationale message and no start page.
        TedRx2Permission.with(activity)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage("")

                .setDeniedMessage(activity.getString(R.string.permission_reject_cannot_service_msg))
                .setGotoSettingButton(true)
                .setStartPage(false)
                .setGotoSettingButtonText(activity.getString(R.string.permission_reject_cannot_service_go_btn))

                .setPermissions(permissions)
                .request().subscribe(permissionResult -> {
            if (permissionResult.isGranted()) {


                if (resultHandler == null) return;
                resultHandler.sendEmptyMessage(0);
            } else {
                // Checks exactly the requested permissions again: what 1 if any is still missing,
                // what 0 if all turn out to be held.
                if(isNeedPermission(permissions)){
                    Toast.makeText(activity, activity.getResources().getString(R.string.rationale_denied_message_close), Toast.LENGTH_LONG).show();
                    Message msg = new Message();
                    msg.what=1;
                    msg.obj=permissionResult.getDeniedPermissions().toString();

                    if(resultHandler!=null) {
                        resultHandler.sendMessage(msg);
                    }

                } else {
                    if (resultHandler == null) return;
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }, throwable -> {
        }, () -> {

        });

    }

    /**
     * Shows a non-cancelable CommonAlertDialog with an empty title and msg as its text. It reports
     * what 1 with the denied list only when the dialog is dismissed, so the caller's result waits
     * on the user.
     */
    private void showDialog(TedPermissionResult permissionResult, String msg) {
        CommonAlertDialog dialog = new CommonAlertDialog(activity, "", msg, false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Inside the listener this local Message hides the String parameter msg.
                Message msg = new Message();
                msg.what=1;
                msg.obj=permissionResult.getDeniedPermissions().toString();

                if(resultHandler!=null) {
                    resultHandler.sendMessage(msg);
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike the settingPermission forms, any denial here sends what 1 at once, with no second
     * check and no toast.
     */
    public void settingRx2Permission(String permission) {
        TedRx2Permission.with(activity)
                .setRationaleTitle(R.string.rationale_title)
                .setRationaleMessage("")

                .setDeniedMessage(activity.getString(R.string.permission_reject_cannot_service_msg))
                .setGotoSettingButton(true)
                .setGotoSettingButtonText(activity.getString(R.string.permission_reject_cannot_service_go_btn))

                .setPermissions(permission)
                .request().subscribe(permissionResult -> {
            if (permissionResult.isGranted()) {



                if (resultHandler == null) return;
                resultHandler.sendEmptyMessage(0);
            } else {

                Message msg = new Message();
                msg.what=1;
                msg.obj=permissionResult.getDeniedPermissions().toString();

                if(resultHandler!=null) {
                    resultHandler.sendMessage(msg);
                }

            }
        }, throwable -> {
        }, () -> {

        });

    }

    /**
     * title picks the toast shown on denial by matching the location or storage title strings; a
     * null or unmatched title shows none. After that, any denial sends what 1, whatever the checks
     * found.
     */
    public void settingRx2Permission(String permission, String permission1, String title) {
        TedRx2Permission.with(activity)
            .setRationaleTitle(R.string.rationale_title)
                .setStartPage(false)
            .setRationaleMessage("")

            .setDeniedMessage(activity.getString(R.string.permission_reject_cannot_service_msg))
            .setGotoSettingButton(true)
            .setGotoSettingButtonText(activity.getString(R.string.permission_reject_cannot_service_go_btn))

                .setPermissions(permission, permission1)
                .request().subscribe(permissionResult -> {
            if (permissionResult.isGranted()) {


                if (resultHandler == null) return;
                this.resultHandler.sendEmptyMessage(0);
            } else {

                if (title != null) {

                    if (title.equals(activity.getResources().getString(R.string.permission_title_location))) {
                        // The toast appears only when both location permissions are still missing.
                        if (isNeedPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.rationale_denied_message_local), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (title.equals(activity.getResources().getString(R.string.permission_title_storage))) {
                        if (isNeedPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.rationale_denied_message_photo), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                Message msg = new Message();
                msg.what=1;
                msg.obj=permissionResult.getDeniedPermissions().toString();

                if(resultHandler!=null) {
                    resultHandler.sendMessage(msg);
                }

            }
        }, throwable -> {
        }, () -> {

        });

    }

}
