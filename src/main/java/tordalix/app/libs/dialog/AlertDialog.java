/*
 * Builds a title-less dialog from handa_dialog_alert that shows a message and dismisses on either
 * button, recording in isOk which button was pressed. isOk() stays false until OK is tapped,
 * including when the dialog is closed by back or by a cancel.
 */
package tordalix.app.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tordalix.app.libs.R;

/**
 * Library message dialog: the message with an OK button, plus a Cancel button when showCancel is
 * true. Both buttons dismiss; isOk() tells whether OK was pressed.
 */
public class AlertDialog extends Dialog {
    private boolean isOk = false;

    public AlertDialog(Context context, String message, boolean showCancel) {
        super(context);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.handa_dialog_alert);

        TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        View btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOk = true;
                dismiss();
            }
        });

        View btnCancel = findViewById(R.id.btnCancel);
        if (showCancel) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOk = false;
                    dismiss();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    public boolean isOk() {
        return isOk;
    }
}
