/*
 * Draws its text as at most two lines: the first holds as many characters as fit the width, and
 * the second holds the next stretch with its last three fitted characters replaced by " ...".
 * setTextInfo splits the text into mCutStr and computes a height. onMeasure, onTextChanged and
 * onSizeChanged rerun it, and onDraw paints the stored lines instead of the normal TextView
 * drawing.
 */
package handa.health.corona.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends AppCompatTextView {


    private List<String> mCutStr = new ArrayList<String>();
    private Paint mPaint;
    private int mAvailableWidth = 0;


    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the passed height plus vertical padding, or, when height is 0, one getLineHeight()
     * per stored line plus padding. A width of 0 or less leaves mCutStr unchanged.
     */
    private int setTextInfo(String text, int width, int height) {

        int length = 0;
        mPaint = getPaint();  //텍스트의 정보를 가져온다 폰트크기라던가...
        mPaint.setColor(getTextColors().getDefaultColor());  //텍스트의 컬러값을 설정한다.
        mPaint.setTextSize(getTextSize());  //텍스트 사이즈 값을 설정한다.

        if (width > 0) {
            //사용될 width값을 구한다.
            mAvailableWidth = width - getPaddingLeft() - getPaddingRight();
            mCutStr.clear();  //한번에 넣기위해 리스트에 담아둔다.
            int totalHeight = height;
            int count = 0;
            // Example: 20 characters fit per line and the text has 50. Pass one stores characters
            // 0–19 and drops them from text; pass two stores the next 17 plus " ..." and breaks. A
            // text that fits on one line ends when breakText returns 0 for the empty rest, and an
            // empty text stores no lines.
            do {
                length = mPaint.breakText(text, true, mAvailableWidth, null);
                if (length > 0) {
                    if (count >= 1) {
                        try {
                            if (length >= 3) {
                                String inputText = text.substring(0, length - 3) + " ...";
                                mCutStr.add(inputText);  //리스트에 담는다.
                            } else {
                                mCutStr.add(text.substring(0, length));  //리스트에 담는다.
                            }
                        } catch (Throwable e) {
                            mCutStr.add(text.substring(0, length));  //리스트에 담는다.
                            text = text.substring(length);
                            e.printStackTrace();
                        }
                    } else {

                        mCutStr.add(text.substring(0, length));  //리스트에 담는다.
                        text = text.substring(length);
                    }

                    if (height == 0) {
                        totalHeight += getLineHeight();
                    }
                    if (count >= 1) {
                        break;
                    }
                    count++;
                }
            } while (length > 0);    //length 가 0보다 클때까지 수행한다.

            height = totalHeight;
        }

        return height + (getPaddingTop() + getPaddingBottom());

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The first baseline sits one line height below the top padding, and each further line one
        // line height lower.
        float lHeight = getPaddingTop() + getLineHeight();

        //만들어진 리스트값을 한번에 그려주는 부분이다.
        for (String lString : mCutStr) {
            canvas.drawText(lString, getPaddingLeft(), lHeight, mPaint);
            lHeight += getLineHeight();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int lWidth = MeasureSpec.getSize(widthMeasureSpec);
        int lHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        int height = setTextInfo(getText().toString(), lWidth, lHeight);
        // An exact height from the spec wins; otherwise (wrap_content) the computed height of the
        // lines is used.
        setMeasuredDimension(lWidth, (lHeight == 0 ? height : lHeight));

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // Before layout getWidth() is 0, so this only refreshes the paint and leaves the lines for
        // onMeasure to build.
        setTextInfo(text.toString(), getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change can move the line breaks, so height-only changes skip the rebuild.
        if (w != oldw) {
            setTextInfo(getText().toString(), w, h);
        }
    }
}
