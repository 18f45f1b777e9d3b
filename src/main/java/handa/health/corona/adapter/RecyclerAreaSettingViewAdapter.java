/*
 * Shows the saved areas as a list that can be reordered by drag and marked for deletion. isModify
 * switches rows into edit mode, which shows a check box and a drag handle. Drag callbacks from
 * ItemMoveCallback reorder the data list in place through onRowMoved, and onRowClear reports the
 * drop to the AdapterListener. Row taps go to onItemDelete.
 */
package handa.health.corona.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.R;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.module.drag.ItemMoveCallback;
import handa.health.corona.module.drag.StartDragListener;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerAreaSettingViewAdapter extends RecyclerView.Adapter<RecyclerAreaSettingViewAdapter.MyViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    private final StartDragListener mStartDragListener;
    private ArrayList<AreaInfoData> data;

    private Context ctx;
    /**
     * No method in this class changes this value, so onRowClear reports 0 as the start position.
     */
    private int nPrevPosition = 0;
    private boolean isModify = false;
    private AdapterListener adapterListener;

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public RecyclerAreaSettingViewAdapter(Context ctx, ArrayList<AreaInfoData> data, StartDragListener dragListener) {
        this.ctx = ctx;
        this.mStartDragListener = dragListener;
        this.data = data;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_area_setting_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AreaInfoData areaInfoData = data.get(position);

        // Holders are recycled, so both icons are reset to hidden and unchecked before the item's
        // own state is applied.
        holder.ivCheckDelete.setVisibility(View.GONE);
        holder.ivMoveItem.setVisibility(View.GONE);
        holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_off);

        if (areaInfoData != null) {
            // The text is set only when both area parts are non-empty; otherwise the TextView
            // keeps whatever it showed before.
            if (areaInfoData.getArea1() != null && areaInfoData.getArea1().length() > 0 &&
                    areaInfoData.getArea2() != null && areaInfoData.getArea2().length() > 0) {
                String pAreaName = areaInfoData.getArea1() + " " + areaInfoData.getArea2();
                holder.tvArea.setText(pAreaName);
            }

            if (isModify()) {
                holder.ivCheckDelete.setVisibility(View.VISIBLE);
                holder.ivMoveItem.setVisibility(View.VISIBLE);
            }

            holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_off);
            if (areaInfoData.isCheck()) {
                holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_on);
            }
        }

        holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click in any mode goes to onItemDelete, so a listener must be set before rows
                // are tapped.
                adapterListener.onItemDelete(areaInfoData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Moves the dragged item one step at a time with adjacent swaps, which keeps the other
        // items in order. Example: moving [A,B,C,D] from 1 to 3 swaps (1,2) and then (2,3), giving
        // [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // One move notification matches the net effect of the swaps, so RecyclerView animates only
        // that row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {

    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {
        // getAdapterPosition gives the dropped row's final index, or RecyclerView.NO_POSITION (-1)
        // if the holder is no longer bound. adapterListener must be set before a drag ends.
        adapterListener.onClick( nPrevPosition, myViewHolder.getAdapterPosition());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        private ImageView ivCheckDelete;
        private TextView tvArea;
        private LinearLayout llayoutForRoot;
        private ImageView ivMoveItem;

        private ImageView ivLine;

        public MyViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;

            ivCheckDelete = rowView.findViewById(R.id.ivCheckDelete);
            tvArea = rowView.findViewById(R.id.tvArea);
            ivMoveItem = rowView.findViewById(R.id.ivMoveItem);
            llayoutForRoot = rowView.findViewById(R.id.llayoutForRoot);
            ivLine = rowView.findViewById(R.id.ivLine);

        }
    }

    /**
     * The adapter calls onItemDelete on taps and onClick after a drag ends; updateDB is not called
     * here.
     */
    public interface AdapterListener {
        void onItemDelete(AreaInfoData areaInfoData);

        void onClick(int nFromPosition, int nToPosition);

        void updateDB(AreaInfoData areaInfoData);
    }

}
