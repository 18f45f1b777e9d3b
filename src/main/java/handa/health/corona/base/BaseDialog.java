/*
 * Dialog base class that passes R.color.color_status_bar to HALApplication.setnStatusColor in both
 * constructors and again in onCreate, and keeps the given context in a field.
 */
package handa.health.corona.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import handa.health.corona.R;

import tordalix.app.libs.HALApplication;

/**
 * Activity에서 Dialog를 띄우는 경우 Statusbar color 지정을 한다.
 */
public class BaseDialog extends Dialog {

    private Context ctx;

    public BaseDialog(Context context) {

        super(context);

        HALApplication.setnStatusColor(R.color.color_status_bar);
        ctx = context;


    }
    public BaseDialog(Context context, int themeResId) {

        super(context, themeResId);
        ctx = context;
        HALApplication.setnStatusColor(R.color.color_status_bar);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeated here as well as in the constructors, so the call runs again each time the
        // dialog is created, not only when the object is built.
        HALApplication.setnStatusColor(R.color.color_status_bar);
    }
}
