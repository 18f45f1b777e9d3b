/*
 * A RecyclerView adapter for a reorderable list of saved areas, with an edit mode that shows a
 * check mark and a drag handle on each row. Pressing the handle asks the host to start a drag
 * through requestDrag. The drag helper then calls onItemMove, which reorders mData in place,
 * notifies the view, raises Main2Activity.isMoveAreaDataChanger and forwards the move to the host.
 * A tap anywhere on a row is reported through onItemDelete. mData is the caller's own list object,
 * which getList also hands back, so the caller sees every reorder and removal.
 */
package handa.health.corona.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.MyApplication;
import handa.health.corona.R;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.interface_data.ItemTouchHelperListener;
import handa.health.corona.util.LogUtil;

import java.util.ArrayList;

public class AreaSettingListAdapter extends RecyclerView.Adapter<AreaSettingListAdapter.ViewHolder> implements ItemTouchHelperListener {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int viewType = 0;

    private int page = 1;
    private int deviceWidth;
    /**
     * Set to the bound position of the row whose drag handle was pressed.
     */
    private int nPrevPosition = 0;
    public boolean isMoreLoad = false;
    /**
     * Edit-mode flag read during binding. Setting it does not refresh the list, so rows change
     * only after they are rebound, for example after notifyDataSetChanged.
     */
    private boolean isModify = false;
    /**
     * When true, bound rows get the move-arrow icon.
     */
    private boolean isMoveEnd = false;
    private ArrayList<AreaInfoData> mData;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener;
    private Context context;

    public boolean isMoveEnd() {
        return isMoveEnd;
    }

    public void setMoveEnd(boolean moveEnd) {
        isMoveEnd = moveEnd;
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public AreaSettingListAdapter(Context context, ArrayList<AreaInfoData> data){
        if(context != null){
            this.mInflater =  LayoutInflater.from(context);
        }else{
            this.mInflater =  LayoutInflater.from(MyApplication.get_instance().getApplicationContext());
        }
        this.mData = data;
        this.context = context;
    }

    public void setAdapterListener(AdapterListener adapterListener){
        this.adapterListener = adapterListener;
    }

    public int getPage(){
        return page;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = mInflater.inflate(R.layout.adapter_area_setting_list, parent, false);
        return new ViewHolder(view);
    }



    /**
     * Every row is first reset to a hidden, unchecked state because holders are recycled. Without
     * the reset, a holder reused after edit mode would keep a visible check mark or drag handle.
     * The state is then set from isModify and the item's check flag.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AreaInfoData areaInfoData = mData.get(position);
        holder.ivCheckDelete.setVisibility(View.GONE);
        holder.ivMoveItem.setVisibility(View.GONE);
        holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_off);
        if(areaInfoData != null){
            // The label is area1 followed by total_area. When total_area is null the label is left
            // empty, even if area1 is set.
            if(areaInfoData.getTotal_area() != null){
                holder.tvArea.setText(areaInfoData.getArea1() + " " + areaInfoData.getTotal_area());
            }else{
                holder.tvArea.setText("");
            }
            if(isModify()){
                holder.ivCheckDelete.setVisibility(View.VISIBLE);
                holder.ivMoveItem.setVisibility(View.VISIBLE);
            }
            holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_off);

            if(areaInfoData.isCheck()){
                holder.ivCheckDelete.setBackgroundResource(R.drawable.ic_check_on);
            }

            if(isMoveEnd()){
                holder.ivArrowItem.setBackgroundResource(R.drawable.ic_move_arrow);
            }
        }

        // A press on the handle starts the drag at once, without a long press. Returning false
        // leaves the event unconsumed, so other touch handling on the view still runs.
        holder.ivMoveItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        nPrevPosition = position;
                        adapterListener.requestDrag(holder);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap is reported as onItemDelete, not onItemClick.
                adapterListener.onItemDelete(areaInfoData);
            }
        });

    }

    /**
     * Does the same in-place reorder as onItemMove but does not call the listener. For example,
     * with [A, B, C], moveItem(0, 2) removes A to give [B, C], then inserts it at index 2 to give
     * [B, C, A].
     */
    public void moveItem(int oldPos, int newPos) {
        AreaInfoData item = mData.get(oldPos);
        mData.remove(oldPos);
        mData.add(newPos, item);
        notifyItemMoved(oldPos, newPos);
        Main2Activity.isMoveAreaDataChanger = true;

    }

    /**
     * Returning true tells the drag helper that the move was accepted. The flag on Main2Activity
     * is raised before the host is told.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        AreaInfoData item = mData.get(fromPosition);
        mData.remove(fromPosition);
        mData.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        LogUtil.e("handa_logs", " onItemMove");
        Main2Activity.isMoveAreaDataChanger = true;
        adapterListener.onItemMove(fromPosition, toPosition);

        return true;
    }

    /**
     * Swipes are ignored, so a swipe never removes a row.
     */
    @Override
    public void onItemSwipe(int position) {

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public AreaInfoData getItem(int id) {
        return mData.get(id);
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in the adapter
     * only after a notify call.
     */
    public ArrayList<AreaInfoData> getList(){
        return mData;
    }

    public void addAll(ArrayList<AreaInfoData> data){
        this.mData.addAll(data);

        notifyDataSetChanged();
    }

    /**
     * Resets paging, setting page to 1 and isMoreLoad to true. Because the list is emptied in
     * place, the caller's list is emptied too.
     */
    public void clear(){
        this.page = 1;
        this.isMoreLoad = true;
        this.mData.clear();

        notifyDataSetChanged();
    }

    /**
     * Removes by index and rebinds all rows. An index outside 0 to size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void removeData(int _position) {
        mData.remove(_position);

        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private  ImageView ivCheckDelete;
        private TextView tvArea;
        private RelativeLayout ivMoveItem;
        private ImageView ivArrowItem;
        private LinearLayout llayoutForRoot;
        private ImageView ivLine;

        ViewHolder(View itemView) {
            super(itemView);

            ivCheckDelete = itemView.findViewById(R.id.ivCheckDelete);
            tvArea = itemView.findViewById(R.id.tvArea);
            ivMoveItem = itemView.findViewById(R.id.ivMoveItem);
            ivArrowItem = itemView.findViewById(R.id.ivArrowItem);
            llayoutForRoot = itemView.findViewById(R.id.llayoutForRoot);
            ivLine = itemView.findViewById(R.id.ivLine);
        }
    }

    /**
     * Host callbacks. requestDrag receives the holder whose handle was pressed, and onItemMove
     * receives the positions after mData has already been reordered.
     */
    public interface AdapterListener {
        void onItemClick(AreaInfoData areaInfoData);
        void onItemDelete(AreaInfoData areaInfoData);
        void requestDrag(ViewHolder holder);
        void onItemMove(int nFromPos, int nToPos);
    }

    public void setDeviceWidth(int deviceWidth){
        this.deviceWidth = deviceWidth;
    }




}
