/*
 * A modal message dialog with a title, one or two body texts, an OK button and an optional Cancel
 * button, which records the button that closed it. Each of the three constructors inflates the
 * same layout, looks up the views, and shows or hides the title row depending on whether a title
 * was given. Each then wires the buttons. A button tap waits 300 ms through a Handler, writes the
 * shared _isOk flag and then dismisses. Callers read isOk() after the dialog has closed.
 */
package handa.health.corona.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import handa.health.corona.R;
import handa.health.corona.base.BaseDialog;

public class CommonAlertDialog extends BaseDialog {

    private TextView tvTitle;
    private LinearLayout llayoutForTitle;
    private View viewNoTitle;
    private TextView tvContent;
    private TextView tvContent2;
    private Button btnCancel;
    private Button btnOk;

    private Context ctx;
    /**
     * Starts false, and only the OK runnable sets it to true. Closing by Cancel or by any other
     * route therefore reports false.
     */
    private boolean _isOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a dialog with a single body text, so the second text view stays hidden. With
     * isCancelShow false, OK is the only button shown.
     */
    public CommonAlertDialog(Context context, String strTitle, String strContent, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        // The layout has to be set before the findViewById calls, because a Dialog looks views up
        // inside its content view.
        setContentView(R.layout.dialog_common_alert);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        viewNoTitle = findViewById(R.id.viewNoTitle);
        tvContent = findViewById(R.id.tvContent);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        tvContent2 = findViewById(R.id.tvContent2);
        // Hidden here because this constructor takes no second text.
        tvContent2.setVisibility(View.GONE);

        // A null title and an empty title behave the same: both the title row and viewNoTitle are
        // hidden. When a title is given, both are shown together.
        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
            viewNoTitle.setVisibility(View.VISIBLE);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
            viewNoTitle.setVisibility(View.GONE);
        }

        tvContent.setText(strContent);

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and dismiss() run 300 ms after the tap, not inside onClick. Each tap
                // posts its own runnable, so two quick taps lead to two runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _isOk = true;

                        // A failure while dismissing is only printed. _isOk has already been
                        // written by this point.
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

        //  취소
        btnCancel.setVisibility(View.GONE);
        // Cancel starts hidden. It is shown and given a listener only when isCancelShow is true,
        // so without it no tap can write false.
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cancel writes false explicitly, with the same 300 ms delay as OK.
                            _isOk = false;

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
    }

    /**
     * Same as the single-text constructor, except that strContent2 appears under strContent when
     * it is non-null and non-empty. Passing null or "" gives the same dialog as the four-argument
     * form.
     */
    public CommonAlertDialog(Context context, String strTitle, String strContent, String strContent2, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        setContentView(R.layout.dialog_common_alert);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        viewNoTitle = findViewById(R.id.viewNoTitle);
        tvContent = findViewById(R.id.tvContent);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        tvContent2 = findViewById(R.id.tvContent2);
        tvContent2.setVisibility(View.GONE);

        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
            viewNoTitle.setVisibility(View.VISIBLE);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
            viewNoTitle.setVisibility(View.GONE);
        }

        tvContent.setText(strContent);

        if(strContent2 != null && strContent2.length() > 0){
            tvContent2.setVisibility(View.VISIBLE);
            tvContent2.setText(strContent2);
        }

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        //  취소
        btnCancel.setVisibility(View.GONE);
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _isOk = false;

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
    }

    /**
     * Variant with custom button labels. The second text view is always hidden here.
     */
    public CommonAlertDialog(Context context, String strTitle, String strContent, String strOk, String strCancel, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        setContentView(R.layout.dialog_common_alert);
        tvContent2 = findViewById(R.id.tvContent2);
        tvContent2.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        viewNoTitle = findViewById(R.id.viewNoTitle);
        tvContent = findViewById(R.id.tvContent);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);

        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
            viewNoTitle.setVisibility(View.VISIBLE);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
            viewNoTitle.setVisibility(View.GONE);
        }

        tvContent.setText(strContent);
        btnOk.setText(strOk);
        // strCancel is applied even when isCancelShow is false. In that case the button remains
        // hidden, so the label has no visible effect.
        btnCancel.setText(strCancel);

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        //  취소
        btnCancel.setVisibility(View.GONE);
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _isOk = false;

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
    }

    /**
     * Read this after the dialog has closed. Until the 300 ms runnable has run, the flag still
     * holds its earlier value.
     */
    public boolean isOk() {
        return _isOk;
    }
}
