/*
 * Shows a full-screen translucent dialog with the library's loading layout and, on Lollipop and
 * later, tints its window's status bar with the color the application reports.
 */
package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import tordalix.app.libs.HALApplication;
import tordalix.app.libs.R;

public class LoadingDialog extends Dialog {
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A value of -1 means no color is set; any other value is used as a color resource id
            // and resolved through the stored context.
            if (HALApplication.getnStatusColor() != -1) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                int color = ctx.getResources().getColor(HALApplication.getnStatusColor());
                getWindow().setStatusBarColor(color);
            }
        }
    }

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ctx = context;
        setContentView(R.layout.handa_dialog_loading);

    }

}
