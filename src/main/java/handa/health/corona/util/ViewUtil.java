package handa.health.corona.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes a banner image to its container's width: with the fixed banner aspect ratio, or in the
 * image's own proportions when the view adjusts its bounds (the detail screen).
 */
public class ViewUtil {

    /** Banner height / width (720 x 200 artwork). */
    private static final float BANNER_RATIO = 200f / 720f;

    /**
     * mode is extra horizontal margin in px taken off the container width (callers pass 0).
     * Never throws; does nothing before the container has a width.
     */
    public static void requestViewSize(Context ctx, View container, ImageView iv, int mode) {
        try {
            if (container == null || iv == null) return;
            int width = container.getWidth() - mode;
            if (width <= 0) return;
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            if (params == null) return;
            params.width = width;
            params.height = iv.getAdjustViewBounds() ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(width * BANNER_RATIO);
            iv.setLayoutParams(params);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
