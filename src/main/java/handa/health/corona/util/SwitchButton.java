/*
 * Keeps no state beyond CompoundButton's checked flag. onDraw reads isChecked on every pass, and
 * setChecked invalidates, so both taps and changes made in code repaint the track and the thumb.
 * All drawing stays inside the padding box.
 */
package handa.health.corona.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch usable from XML: a rounded track (blue when on, grey when off) with a white thumb
 * at the right or left end. A tap toggles it through CompoundButton (change listener, then click
 * listener).
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF2F80ED;
    private static final int COLOR_OFF = 0xFFC4C4C4;
    private static final int COLOR_THUMB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without clickable, taps would never reach CompoundButton's toggle. Focusable lets the
        // switch take focus as well.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 x 28 dp plus padding. resolveSize keeps an exact parent size and caps the
        // request at an at-most size. At density 2 with no padding the request is 96 x 56 px.
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        // Skips drawing when the padding leaves no positive area, which also avoids a negative
        // radius.
        if (right - left <= 0 || h <= 0) return;

        // A radius of half the height turns both ends of the track into full semicircles.
        float radius = h / 2f;
        rect.set(left, top, right, bottom);
        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb radius is 10% of the height smaller than an end's radius. With h = 56 px, the
        // radius is 28 and the thumb radius is 28 - 5.6 = 22.4 px.
        float inset = h * 0.1f;
        // The centre sits one radius in from the chosen end, so the thumb is concentric with that
        // end's semicircle.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
