package handa.health.corona.module.permission.rx2;

import android.app.Activity;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.TedPermissionResult;

import io.reactivex.Observable;

/**
 * The app's RxJava 2 front for TedPermission: a builder whose request() asks for the permissions
 * (rationale first when given, denied message with a "go to settings" button) and emits exactly
 * one TedPermissionResult, then completes.
 */
public class TedRx2Permission {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity activity;
        private String rationaleTitle;
        private String rationaleMessage;
        private String deniedMessage;
        private boolean gotoSettingButton;
        private String gotoSettingButtonText;
        private String[] permissions = new String[0];

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRationaleTitle(int resId) {
            rationaleTitle = activity.getString(resId);
            return this;
        }

        public Builder setRationaleMessage(String rationaleMessage) {
            this.rationaleMessage = rationaleMessage;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setGotoSettingButton(boolean gotoSettingButton) {
            this.gotoSettingButton = gotoSettingButton;
            return this;
        }

        public Builder setGotoSettingButtonText(String gotoSettingButtonText) {
            this.gotoSettingButtonText = gotoSettingButtonText;
            return this;
        }

        /**
         * Marks a request made from the start screen. Kept for the callers; every request is
         * handled alike.
         */
        public Builder setStartPage(boolean startPage) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Observable<TedPermissionResult> request() {
            return Observable.create(emitter -> TedPermissionActivity.startActivity(activity, permissions,
                    rationaleTitle, rationaleMessage, deniedMessage, gotoSettingButton, gotoSettingButtonText,
                    result -> {
                        if (emitter.isDisposed()) return;
                        emitter.onNext(result);
                        emitter.onComplete();
                    }));
        }
    }
}
