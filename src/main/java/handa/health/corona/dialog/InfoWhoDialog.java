/*
 * A full-screen dialog that shows one of two information layouts, chosen by the boolean preference
 * "check_mise_dust_who", and sets the title to match. The status bar colour is set both in the
 * constructor and in onCreate. Tapping the back button writes _isOk and closes the dialog after
 * 300 ms.
 */
package handa.health.corona.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import handa.health.corona.R;
import handa.health.corona.base.BaseDialog;
import handa.health.corona.util.SharedPreference;

import tordalix.app.libs.HALApplication;

public class InfoWhoDialog extends BaseDialog {

    private TextView tvTitle;

    private RelativeLayout btnBack;

    private LinearLayout llayoutForWho8;
    private LinearLayout llayoutForWho4;

    private Context ctx;
    private boolean _isOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the colour again here because onCreate runs when the dialog is first shown, which
        // comes after the constructor's call.
        HALApplication.setnStatusColor(R.color.color_status_bar);
    }

    public InfoWhoDialog(Context context) {
        // Uses R.style.AppTheme rather than the translucent dialog style the other dialogs pass.
        super(context, R.style.AppTheme);
        ctx = context;
        HALApplication.setnStatusColor(R.color.color_status_bar);
        setContentView(R.layout.dialog_info_who);

        tvTitle = findViewById(R.id.tvTitle);

        btnBack = findViewById(R.id.btnBack);

        llayoutForWho8 = findViewById(R.id.llayoutForWho8);
        llayoutForWho4 = findViewById(R.id.llayoutForWho4);

        // Both layouts start hidden, and exactly one of them is made visible by the branch below.
        llayoutForWho8.setVisibility(View.GONE);
        llayoutForWho4.setVisibility(View.GONE);

        // A false preference value shows llayoutForWho4 with its title. A true value shows
        // llayoutForWho8 with its title.
        if(!SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who")) {
            llayoutForWho4.setVisibility(View.VISIBLE);
            tvTitle.setText("한국환경공단 4단계");
        }
        else{
            llayoutForWho8.setVisibility(View.VISIBLE);
            tvTitle.setText("WHO 기준");
        }
        //  확인
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is the only control wired here. It sets the flag, then dismisses
                // 300 ms after the tap, and a failure in dismiss() is only printed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _isOk = true;

                        try{
                            dismiss();
                        }
                        catch (Throwable t){
                            t.printStackTrace();
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * True once the back button's runnable has run. Closing the dialog any other way leaves it
     * false.
     */
    public boolean isOk() {
        return _isOk;
    }
}
