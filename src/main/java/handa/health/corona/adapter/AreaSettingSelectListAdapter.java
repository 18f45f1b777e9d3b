/*
 * Shows a filterable RecyclerView list of areas to pick from. Rows are read from mData, which
 * getFilter's publishResults and filter/updateList replace, while unFilteredlist keeps the
 * constructor's list as the source that getFilter searches. Both fields point to the same list
 * until a filter result replaces mData, so in that state addAll and clear also change the source.
 * A row tap passes its AreaInfoData to the AdapterListener, which must be set first.
 */
package handa.health.corona.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.MyApplication;
import handa.health.corona.R;
import handa.health.corona.data.AreaInfoData;

import java.util.ArrayList;
import java.util.List;

public class AreaSettingSelectListAdapter extends RecyclerView.Adapter<AreaSettingSelectListAdapter.ViewHolder> implements Filterable {
    private ArrayList<AreaInfoData> mData;
    private Context context;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener;
    private ArrayList<AreaInfoData> unFilteredlist;


    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int viewType = HORIZONTAL;

    private int deviceWidth;
    private int page = 1;
    public boolean isMoreLoad = false;


    /**
     * A null context still gets an inflater from the application context, but the context field
     * keeps the null that was passed in.
     */
    public AreaSettingSelectListAdapter(Context context, ArrayList<AreaInfoData> mData) {
        Context ctx = context;
        if (context == null) {
            ctx = MyApplication.get_instance().getApplicationContext();
        }
        this.mInflater = LayoutInflater.from(ctx);
        this.mData = mData;
        // This shares the caller's list rather than copying it, so an empty constraint in
        // getFilter brings back this same object.
        unFilteredlist = mData;
        this.context = context;

    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public int getPage() {
        return page;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty constraint restores the full source list. Matching is a
                // case-insensitive substring test on "area1 area2", so "jong" matches area1
                // "Seoul", area2 "Jongno". This runs on a worker thread, so the shown list is left to
                // publishResults.
                ArrayList<AreaInfoData> filtered;
                if (charString.isEmpty()) {
                    filtered = unFilteredlist;
                } else {
                    ArrayList<AreaInfoData> filteredList = new ArrayList<>();
                    for (AreaInfoData item : unFilteredlist) {
                        String pAreaName = item.getArea1() + " " + item.getArea2();
                        if (pAreaName.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    filtered = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls this on the main thread. The result list becomes the shown list,
                // and for an empty constraint that is the unfiltered list object itself.
                mData = (ArrayList<AreaInfoData>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* 인플레이션 */
        View view = mInflater.inflate(R.layout.adapter_area_setting_list2, parent, false);

        return new AreaSettingSelectListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AreaSettingSelectListAdapter.ViewHolder holder, final int position) {
        // Positions index the current mData, so after filtering they refer to the filtered list,
        // not to unFilteredlist.
        final AreaInfoData areaInfoData = mData.get(position);

        if (areaInfoData != null) {
            if (areaInfoData.getTotal_area() != null) {
                // Row text pairs area1 with the total area, not area2. A row whose total area is
                // null shows no text.
                holder.tvArea.setText(areaInfoData.getArea1() + " " + areaInfoData.getTotal_area());
            } else {
                holder.tvArea.setText("");
            }
        }

        holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the item captured at bind time, and adapterListener must be
                // non-null or the tap throws.
                adapterListener.onItemClick(areaInfoData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    AreaInfoData getItem(int position) {
        return mData.get(position);
    }

    public void addAll(ArrayList<AreaInfoData> items) {
        // Appends to whichever list mData is at the moment. When a filter result is shown,
        // unFilteredlist does not gain these items.
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        // Besides resetting page and isMoreLoad, mData.clear() also empties the caller's source
        // list while no filter result has replaced it.
        page = 1;
        isMoreLoad = true;
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike getFilter, this is case-sensitive, runs at once on the calling thread and searches
     * the current mData. Repeated calls therefore narrow the list: "Seoul" followed by "Jong"
     * keeps only items whose "area1 area2" contains both, and "seoul" matches nothing in "Seoul
     * Jongno".
     */
    public void filter(final String text) {
        final List<AreaInfoData> filteredList1 = new ArrayList<>();
        for (AreaInfoData item : mData) {
            String pAreaName = item.getArea1() + " " + item.getArea2();
            if (pAreaName.contains(text)) {
                filteredList1.add(item);
            }
        }
        updateList((ArrayList<AreaInfoData>) filteredList1);
    }

    public void updateList(ArrayList<AreaInfoData> filteredList) {
        // Keeps the given list object itself, so later addAll or clear calls change the caller's
        // list.
        this.mData = filteredList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvArea;
        private TextView btnDelete;
        private LinearLayout llayoutForRoot;

        private ImageView ivLine;


        ViewHolder(View view) {
            super(view);
            tvArea = view.findViewById(R.id.tvArea);
            llayoutForRoot = view.findViewById(R.id.llayoutForRoot);

            ivLine = view.findViewById(R.id.ivLine);

        }
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    /**
     * Row taps in this adapter call onItemClick with the bound item.
     */
    public interface AdapterListener {
        void onItemDelete(AreaInfoData areaInfoData);

        void onItemClick(AreaInfoData areaInfoData);
    }
}
