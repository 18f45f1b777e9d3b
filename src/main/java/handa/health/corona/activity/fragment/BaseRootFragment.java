/*
 * Provides a base fragment that turns on its options menu and gives subclasses a mainHandler whose
 * messages are delivered only while the fragment is still attached to an activity. The handler
 * holds the fragment only through a weak reference.
 */
package handa.health.corona.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class BaseRootFragment extends Fragment {
    private static final String TAG = BaseRootFragment.class.getSimpleName();

    /**
     * This is null until onCreate runs, because it is created there.
     */
    protected Handler mainHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mainHandler = new FragmentLifeCycleHandler(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * When the fragment has been garbage-collected, a message is dropped silently. When the
     * fragment is detached or has no activity, the message is dropped and logged. Either way,
     * handler code does not run against a fragment that is gone.
     */
    static class FragmentLifeCycleHandler extends Handler{
        private WeakReference<Fragment> fragmentRef;

        FragmentLifeCycleHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            Fragment fragment = fragmentRef.get();
            if(fragment == null) return;
            if(fragment.isAdded() && fragment.getActivity() != null){
                super.dispatchMessage(msg);
            }
            else{
                Log.d(BaseRootFragment.TAG, "Fragment under destroying");
            }
        }
    }
}
