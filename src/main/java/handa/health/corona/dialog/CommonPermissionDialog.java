/*
 * A non-cancelable dialog that shows permission information and has a single OK button. Tapping OK
 * writes _isOk and dismisses after 300 ms. The Back key instead ends StartActivity and closes the
 * dialog with its dismiss listener removed.
 */
package handa.health.corona.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import handa.health.corona.R;
import handa.health.corona.StartActivity;

public class CommonPermissionDialog extends Dialog {

    private Context ctx;

    private boolean _isOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CommonPermissionDialog(Context context) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle2);

        setContentView(R.layout.dialog_permission_info);

        Button btnOk = findViewById(R.id.btnOk);
        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set just before dismiss(), 300 ms after the tap, so a dismiss
                // listener reading isOk() sees true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _isOk = true;
                        dismiss();
                    }
                }, 300);
            }
        });

        // Back does not cancel the dialog. Instead, onBackPressed below finishes StartActivity and
        // closes the dialog.
        setCancelable(false);
    }

    @Override
    public void onBackPressed(){
        // The activity is finished only when get_instance() returns one.
        if(StartActivity.get_instance() != null){
            StartActivity.get_instance().finish();
        }

        // The dialog closes with the activity, without the dismiss listener going on with startup.
        setOnDismissListener(null);
        dismiss();
        // Because setCancelable(false) was called, the base onBackPressed does not cancel the
        // dialog. The explicit dismiss() above is what closes it.
        super.onBackPressed();
    }


    /**
     * Stays false after Back, since only the OK runnable sets it.
     */
    public boolean isOk() {
        return _isOk;
    }
}
