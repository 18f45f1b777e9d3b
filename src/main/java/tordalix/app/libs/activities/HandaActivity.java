package tordalix.app.libs.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base activity of the library: keeps a list of live activities so they can all be closed at once.
 */
public class HandaActivity extends AppCompatActivity {

    public static ArrayList<Activity> arrActivity = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        // subclasses may have added themselves a second time
        arrActivity.removeAll(Collections.singleton(this));
        super.onDestroy();
    }

    /** Finishes every tracked activity. */
    public static void clearAllActivity() {
        ArrayList<Activity> list = new ArrayList<>(arrActivity);
        arrActivity.clear();
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
