/*
 * A wheel picker dialog that tracks the chosen position in returnIndex and returnValue while the
 * user scrolls, plus an isOk flag written by OK or Cancel. The three constructors take an
 * ArrayList, an array with a starting index, or an array starting at the first item. The array
 * forms copy into an ArrayList first. Each constructor inflates the same layout, sets the window
 * to resize for the soft keyboard, fills the wheel, seeds the return values from the start
 * position, and registers a listener that keeps them current. The buttons set the flag and dismiss
 * at once, with no delay.
 */
package handa.health.corona.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import handa.health.corona.R;
import handa.health.corona.base.BaseDialog;
import handa.health.corona.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-choice wheel picker. After dismissal, read isOk() and then getReturnValue() or
 * getReturnIndex().
 */
public class CommonListDialog extends BaseDialog {

    private TextView tvTitle;
    private LinearLayout llayoutForTitle;
    private WheelView wvSelect;
    private Button btnCancel;
    private Button btnOk;

    /**
     * These are updated by the wheel listener as it moves, not only when OK is tapped. After
     * Cancel they still hold the last position shown.
     */
    private String returnValue;
    private int returnIndex;
    /**
     * Only the OK listener sets this to true. Cancel or any other way of closing leaves it false.
     */
    private boolean isOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts on the first item. The listener reads from listString itself, so later changes to
     * that list change what returnValue resolves to.
     */
    public CommonListDialog(Context context, String strTitle, ArrayList<String> listString, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        setContentView(R.layout.dialog_common_list);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        wvSelect = findViewById(R.id.wvSelect);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);

        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
        }

        // If anything in this block fails, the error is only logged and the buttons below are
        // still wired up. For example, an empty list makes get(0) throw. In that case returnIndex
        // is already 0, returnValue stays null, and no wheel listener is registered.
        try {
            // SOFT_INPUT_ADJUST_RESIZE makes the window resize, rather than pan, when a soft
            // keyboard appears.
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);

            // The wheel gets an offset of 1, and the listener below maps the reported index back
            // to the list by subtracting 1.
            wvSelect.setOffset(1);
            wvSelect.setItems(listString, 15);
            wvSelect.setSelection(0);
            returnIndex = 0;
            returnValue = listString.get(returnIndex);

            wvSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Converts the wheel index to a list index. For example, selectedIndex 1 maps
                    // to listString.get(0) and selectedIndex 3 maps to get(2).
                    returnIndex = selectedIndex - 1;
                    returnValue = listString.get(returnIndex);
                }
            });
        }
        catch(Throwable t){
            t.printStackTrace();
        }

        //  취소
        btnCancel.setVisibility(View.GONE);
        // Cancel is shown and wired only when isCancelShow is true.
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOk = false;
                    dismiss();
                }
            });
        }

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK sets the flag and dismisses immediately, unlike the 300 ms delay used in the
                // alert dialog.
                isOk = true;
                dismiss();
            }
        });
    }

    /**
     * selectIndex must be a valid index into arrString. Otherwise the get() below throws and the
     * error is caught, leaving returnIndex equal to selectIndex and returnValue null.
     */
    public CommonListDialog(Context context, String strTitle, String[] arrString, int selectIndex, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        setContentView(R.layout.dialog_common_list);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        wvSelect = findViewById(R.id.wvSelect);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);

        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
        }

        // Copying into a new ArrayList means later writes to arrString do not change the list the
        // wheel and the listener read from.
        final List<String> list = Arrays.asList(arrString);
        final ArrayList<String> arraySelect = new ArrayList<String>();
        arraySelect.addAll(list);


        try {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);

            wvSelect.setOffset(1);
            wvSelect.setItems(arraySelect, 15);
            // The wheel and returnIndex start at the same position. For example, selectIndex 2
            // preselects arrString[2] and returns it if the wheel is never moved.
            wvSelect.setSelection(selectIndex);
            returnIndex = selectIndex;
            returnValue = arraySelect.get(returnIndex);

            wvSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Same one-step shift as the other constructors: selectedIndex 2 maps to
                    // arraySelect.get(1).
                    returnIndex = selectedIndex - 1;
                    returnValue = arraySelect.get(returnIndex);
                }
            });
        }
        catch(Throwable t){
            t.printStackTrace();
        }

        //  취소
        btnCancel.setVisibility(View.GONE);
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOk = false;
                    dismiss();
                }
            });
        }

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOk = true;
                dismiss();
            }
        });
    }

    /**
     * Array form starting on the first item. An empty array makes get(0) throw, which is caught
     * and printed, leaving returnIndex 0 and returnValue null.
     */
    public CommonListDialog(Context context, String strTitle, String[] arrString, boolean isCancelShow) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle);

        setContentView(R.layout.dialog_common_list);
        tvTitle = findViewById(R.id.tvTitle);
        llayoutForTitle = findViewById(R.id.llayoutForTitle);
        wvSelect = findViewById(R.id.wvSelect);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);

        if (strTitle != null && strTitle.length() > 0) {
            llayoutForTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        } else {
            llayoutForTitle.setVisibility(View.GONE);
        }

        final List<String> list = Arrays.asList(arrString);
        final ArrayList<String> arraySelect = new ArrayList<String>();
        arraySelect.addAll(list);


        try {

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(params);

            wvSelect.setOffset(1);
            wvSelect.setItems(arraySelect, 15);
            wvSelect.setSelection(0);
            returnIndex = 0;
            returnValue = arraySelect.get(returnIndex);

            wvSelect.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    returnIndex = selectedIndex - 1;
                    returnValue = arraySelect.get(returnIndex);
                }
            });
        }
        catch(Throwable t){
            t.printStackTrace();
        }

        //  취소
        btnCancel.setVisibility(View.GONE);
        if(isCancelShow) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOk = false;
                    dismiss();
                }
            });
        }

        //  확인
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOk = true;
                dismiss();
            }
        });
    }

    /**
     * Null when seeding the first value failed, for example for an empty list.
     */
    public String getReturnValue() {
        return returnValue;
    }

    /**
     * A zero-based index into the list or array passed to the constructor.
     */
    public int getReturnIndex() {
        return returnIndex;
    }

    public boolean isOk() {
        return isOk;
    }

}
