/*
 * Sets up drag handling for a RecyclerView so that rows can only move up or down. Rows cannot be
 * swiped, and a long press does not start a drag, so a drag begins only when the owning
 * ItemTouchHelper's startDrag is called. During the gesture, ItemTouchHelper calls this callback,
 * which passes each move, pick-up and drop to the ItemTouchHelperContract given at construction.
 */
package handa.health.corona.module.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.adapter.RecyclerAreaSettingViewAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press never starts a drag on its own.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed, and a swipe flag of 0 means onSwiped is never reached.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions can be RecyclerView.NO_POSITION while adapter updates are pending. Returning
        // true tells ItemTouchHelper the move was applied, so the contract must reorder its data
        // itself.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // NO-OP
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, this is called with the idle state and a null holder, so only a real
        // pick-up is reported; the drop is reported in clearView.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof RecyclerAreaSettingViewAdapter.MyViewHolder) {
                RecyclerAreaSettingViewAdapter.MyViewHolder myViewHolder = (RecyclerAreaSettingViewAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call resets the view's drag appearance before the contract gets the holder
        // back.
        super.clearView(recyclerView, viewHolder);
        if(viewHolder instanceof RecyclerAreaSettingViewAdapter.MyViewHolder) {
            RecyclerAreaSettingViewAdapter.MyViewHolder myViewHolder = (RecyclerAreaSettingViewAdapter.MyViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

    /**
     * The contract receives every move, but pick-up and drop reach it only for
     * RecyclerAreaSettingViewAdapter.MyViewHolder rows.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int from, int to);
        void onRowSelected(RecyclerAreaSettingViewAdapter.MyViewHolder myViewHolder);
        void onRowClear(RecyclerAreaSettingViewAdapter.MyViewHolder myViewHolder);
    }
}
