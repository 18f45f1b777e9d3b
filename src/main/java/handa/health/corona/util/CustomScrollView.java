package handa.health.corona.util;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView subclass that adds nothing beyond its Context constructor.
 */
public class CustomScrollView extends NestedScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }
}
