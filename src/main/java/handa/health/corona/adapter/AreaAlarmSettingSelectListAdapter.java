/*
 * A RecyclerView adapter that lists AreaInfoData rows as "area1 area2 area3" text and reports a
 * row tap through AdapterListener.onItemClick. It keeps two list references: mData is what is
 * shown and counted, and unFilteredlist is the source searched by getFilter. Both start as the
 * same list object, so addAll and clear change the filter source too until a filter swaps mData
 * for another list. There are two search paths. getFilter is case-insensitive and always searches
 * the full source, while filter(String) is case-sensitive, searches the current mData and replaces
 * it through updateList.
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

public class AreaAlarmSettingSelectListAdapter extends RecyclerView.Adapter<AreaAlarmSettingSelectListAdapter.ViewHolder> implements Filterable {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int viewType = 0;
    private int page = 1;
    private int deviceWidth;
    public boolean isMoreLoad = false;
    private ArrayList<AreaInfoData> mData;
    /**
     * Source list for getFilter. It is never reassigned after the constructor, so it stays the
     * list object the caller passed in.
     */
    private ArrayList<AreaInfoData> unFilteredlist;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener;
    private Context context;

    /**
     * With a null context the inflater falls back to the application context, but the stored
     * context field stays null.
     */
    public AreaAlarmSettingSelectListAdapter(Context context, ArrayList<AreaInfoData> data){
        if(context != null){
            this.mInflater =  LayoutInflater.from(context);
        }else{
            this.mInflater =  LayoutInflater.from(MyApplication.get_instance().getApplicationContext());
        }
        this.mData = data;
        this.unFilteredlist = data;
        this.context = context;
    }

    public void setAdapterListener(AdapterListener adapterListener){
        this.adapterListener = adapterListener;
    }

    public int getPage(){
        return page;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Matching is case-insensitive on "area1 area2". For example, area1 "Seoul" and
                // area2 "Gangnam" give "Seoul Gangnam", which matches the query "seoul g". An
                // empty query restores the full list. This runs on a worker thread, so the shown list
                // is left to publishResults.
                String charString = charSequence.toString();
                ArrayList<AreaInfoData> filtered;
                if (charString.isEmpty()) {

                    filtered = unFilteredlist;
                } else {

                    ArrayList<AreaInfoData> filteredList = new ArrayList<>();
                    for (AreaInfoData areaInfoData : unFilteredlist) {

                        if ((areaInfoData.getArea1() + " " + areaInfoData.getArea2()).toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(areaInfoData);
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
                // The result list is either unFilteredlist itself, for an empty query, or a new
                // list. After a non-empty query, addAll and clear act only on that new list and
                // leave the source untouched.
                mData = (ArrayList<AreaInfoData>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = mInflater.inflate(R.layout.adapter_area_alarm_setting_list, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position indexes mData, so while a filter is active the rows bind from the filtered
        // list.
        final AreaInfoData areaInfoData = mData.get(position);

        if(areaInfoData != null){
            // The text is set only when all three parts are non-empty; otherwise the row shows no
            // text.
            if(areaInfoData != null && areaInfoData.getArea1() != null && areaInfoData.getArea1().length() > 0 && areaInfoData.getArea2() != null && areaInfoData.getArea2().length() > 0 && areaInfoData.getArea3() != null && areaInfoData.getArea3().length() > 0){
                holder.tvArea.setText(areaInfoData.getArea1() + " " + areaInfoData.getArea2() + " " + areaInfoData.getArea3());
            }else{
                holder.tvArea.setText("");
            }
        }
        // The tap reports the item captured at bind time. The listener is attached even when that
        // item is null.
        holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onItemClick(areaInfoData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    AreaInfoData getItem(int id) {
        return mData.get(id);
    }


    /**
     * Appends to whichever list mData currently refers to. Before any filtering that is also the
     * filter source, so the new rows become searchable.
     */
    public void addAll(ArrayList<AreaInfoData> data){
        this.mData.addAll(data);

        notifyDataSetChanged();
    }
    /**
     * Resets the paging state, setting page back to 1 and isMoreLoad to true, and empties the
     * shown list in place.
     */
    public void clear(){
        this.page = 1;
        this.isMoreLoad = true;
        this.mData.clear();

        notifyDataSetChanged();
    }

    /**
     * Each call narrows the current list rather than the full one. For example, with rows "Seoul
     * Gangnam" and "Busan Jung", filter("Seoul") leaves one row, and a following filter("Busan")
     * then finds none. Matching is case-sensitive, so "seoul" matches nothing here.
     */
    public void filter(String text) {

        //new array list that will hold the filtered data
        List<AreaInfoData> filteredNames = new ArrayList<>();
        //looping through existing elements
        for (AreaInfoData areaInfoData : mData) {
            //if the existing elements contains the search input
            if ((areaInfoData.getArea1() + " " + areaInfoData.getArea2()).contains(text)) {
                //adding the element to filtered list
                filteredNames.add(areaInfoData);
            }
        }
        //calling a method of the adapter class and passing the filtered list
        updateList((ArrayList<AreaInfoData>) filteredNames);
    }

    //replaces the shown list
    public void updateList(ArrayList<AreaInfoData> list) {
        // The reference is swapped, not copied, so later addAll or clear calls modify the list
        // passed in.
        mData = list;
        notifyDataSetChanged();
    }



    /**
     * Caches the row's views so binding does not have to look them up on every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvArea;
        private TextView btnDelete;
        private LinearLayout llayoutForRoot;
        private ImageView ivLine;

        ViewHolder(View itemView) {
            super(itemView);

            tvArea = itemView.findViewById(R.id.tvArea);
            llayoutForRoot = itemView.findViewById(R.id.llayoutForRoot);
            ivLine = itemView.findViewById(R.id.ivLine);
        }
    }

    public interface AdapterListener {
        void onItemClick(AreaInfoData areaInfoData);
        void onItemDelete(AreaInfoData areaInfoData);
    }

    public void setDeviceWidth(int deviceWidth){
        this.deviceWidth = deviceWidth;
    }




}
