/*
 * Pages one VillageMiseDustFragment per MiseAreaData item and hands each fragment the whole list
 * along with its own position. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged drops and recreates all pages. saveState returns null, so the pager keeps
 * no page state across recreation.
 */
package handa.health.corona.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import handa.health.corona.activity.fragment.VillageMiseDustFragment;
import handa.health.corona.data.MiseAreaData;

import java.util.ArrayList;

public class VillageMiseDustAdapter extends FragmentStatePagerAdapter {
    private ArrayList<MiseAreaData> miseAreaDatas;
    private Context context;

    public VillageMiseDustAdapter(Context context, @NonNull FragmentManager fm, ArrayList<MiseAreaData> items) {
        super(fm);

        this.context = context;
        this.miseAreaDatas = items;
    }

    @Override
    public int getCount() {
        // The page count follows the list, so it drops to 0 after clearItem.
        return miseAreaDatas.size(); // 총 페이지 수.
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return VillageMiseDustFragment.newInstance(context, position, miseAreaDatas);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    public void clearItem() {
        if (miseAreaDatas != null && miseAreaDatas.size() > 0) {
            // Clears the caller's list in place rather than replacing it, so any other holder of
            // that list also sees it empty.
            miseAreaDatas.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Switches to the new list object. getItemPosition reports existing pages as gone, so they are
     * rebuilt with the new list.
     */
    public void updateItem(ArrayList<MiseAreaData> items) {
        miseAreaDatas = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager rebuild its pages after any data change,
        // instead of reusing fragments at positions whose data has changed.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
