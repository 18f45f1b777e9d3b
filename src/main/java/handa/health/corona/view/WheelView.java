/*
 * Built as a ScrollView over one vertical LinearLayout of TextViews. setItems pads the list with
 * blank rows, builds the rows and measures a row height. onMeasure then fixes the visible height
 * to 2 * offset + 1 rows. While scrolling, onScrollChanged only recolours the centre row. When the
 * finger lifts, scrollCheckTask polls until scrolling stops, snaps to a row boundary and reports
 * the result. setOffset must come before setItems.
 */
package handa.health.corona.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows offset blank rows above and below the centre row, snaps to the
 * nearest item when scrolling stops and then reports it. Indexes reported to the listener count
 * the blank rows above (list index + offset).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = 0xFF222222;
    private static final int COLOR_NORMAL = 0xFFAAAAAA;
    /**
     * Poll interval in ms. Scrolling counts as stopped once two polls this far apart see the same
     * scrollY.
     */
    private static final int CHECK_DELAY = 50;

    private LinearLayout views;
    /** Items with offset blank entries at both ends. */
    private final List<String> items = new ArrayList<>();
    /**
     * Blank rows on each side. setItems pads with the value current at that call, while onMeasure
     * and the range checks read the current value, so changing it afterwards makes them disagree.
     */
    private int offset = 1;
    /**
     * Measured once, from the first row built, and kept across later setItems calls even if the
     * text size changes. While it is 0, the fixed height, live highlighting and snapping are all
     * off.
     */
    private int itemHeight = 0;
    private int selectedIndex = 1;
    /**
     * Using -1 ensures the first poll after a touch sees a change and waits one more interval.
     */
    private int lastScrollY = -1;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            if (itemHeight <= 0) return;
            int y = getScrollY();
            // Still moving, through a fling or a smooth scroll, so it records this position and
            // polls again.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // Finds the row nearest the top edge, which equals the list index. For example, with
            // itemHeight 100 and y 260, 2.6 rounds to 3.
            int index = Math.round(y / (float) itemHeight);
            // Clamps the index to the real items. With 5 items and offset 1, items.size() is 7 and
            // the index ranges 0..4. An empty list clamps to 0, and onSelectedCallBack then
            // reports nothing.
            index = Math.max(0, Math.min(index, items.size() - offset * 2 - 1));
            // Not yet on a row boundary, so it starts the snap and resets lastScrollY. Polling
            // then continues until the smooth scroll settles exactly on the target.
            if (y != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
                lastScrollY = -1;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // Converts back to the padded index the listener receives. For example, 3 + 1 = 4 with
            // offset 1.
            selectedIndex = index + offset;
            refreshItemView();
            onSelectedCallBack();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * textSize is in sp.
     */
    public void setItems(List<String> list, int textSize) {
        items.clear();
        for (int i = 0; i < offset; i++) items.add("");
        items.addAll(list);
        for (int i = 0; i < offset; i++) items.add("");

        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tv.setPadding(padding, padding, padding, padding);
            views.addView(tv);
            // Only the first row is measured. The others are assumed to share its height, which
            // holds while every row is single-line with the same text size and padding.
            if (itemHeight <= 0) {
                tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = tv.getMeasuredHeight();
                if (itemHeight <= 0) {
                    // Fallback when measuring gives 0: 2.5 times the text size, so 16 sp becomes
                    // 40 sp converted to px.
                    itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize * 2.5f, getResources().getDisplayMetrics());
                }
            }
        }
        // Marks the first real item without notifying the listener. No scroll is requested here.
        selectedIndex = offset;
        refreshItemView();
        // Makes onMeasure run again so the visible height uses the new itemHeight.
        requestLayout();
    }

    /**
     * Selects list item position (0-based, without the offset), scrolls to it and reports it.
     */
    public void setSelection(int position) {
        final int p = position;
        selectedIndex = p + offset;
        refreshItemView();
        // The scroll is posted so it runs after layout, when the rows exist at full height and
        // ScrollView does not clamp the target. scrollY = p * itemHeight puts padded row p at the
        // top, so row p + offset sits in the centre.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
            }
        });
        // The listener hears about the selection at once, before the posted scroll runs. A
        // position outside the list is not reported at all.
        onSelectedCallBack();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Sets the height to the centre row plus offset rows above and below it. Offset 1 with
            // itemHeight 100 gives 300 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Highlights the centre row live during a scroll without calling the listener. The
            // range check keeps the highlight off the blank rows.
            int index = Math.round(t / (float) itemHeight) + offset;
            if (index != selectedIndex && index >= offset && index < items.size() - offset) {
                selectedIndex = index;
                refreshItemView();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Snap detection starts only when the finger lifts, and polling waits out any fling that
        // follows. Pending checks are removed first so only one poll chain runs at a time.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            lastScrollY = -1;
            removeCallbacks(scrollCheckTask);
            postDelayed(scrollCheckTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    private void refreshItemView() {
        for (int i = 0; i < views.getChildCount(); i++) {
            View child = views.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    private void onSelectedCallBack() {
        // Reports only real items, never the blank padding rows.
        if (onWheelViewListener != null && selectedIndex >= offset && selectedIndex < items.size() - offset) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
