/*
 * Bridges RecyclerView's ItemTouchHelper to an ItemTouchHelperListener: vertical drags are
 * forwarded as onItemMove with adapter positions, and swipes as onItemSwipe. Swipe directions are
 * declared, but automatic swiping is turned off, and long-press dragging can be toggled at
 * runtime.
 */
package handa.health.corona.module;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.interface_data.ItemTouchHelperListener;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperListener listener;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(
            @NonNull RecyclerView recyclerView
            , @NonNull RecyclerView.ViewHolder viewHolder)
    {
        // Drags may go up or down only; swipes may go toward start or end, which flip with layout
        // direction.
        final int drag_flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipe_flags = ItemTouchHelper.START | ItemTouchHelper.END;

        return makeMovementFlags(drag_flags, swipe_flags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    /**
     * Defaults to true; when set to false, drags start only through ItemTouchHelper.startDrag.
     */
    boolean longPressDragEnabled = true;

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // With this false, ItemTouchHelper never starts a swipe from a gesture, so onSwiped fires
        // only after startSwipe.
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source_view, @NonNull RecyclerView.ViewHolder target_view) {
        // The listener's result tells ItemTouchHelper whether the move happened; either position
        // can be NO_POSITION while the adapter has pending updates.
        return listener.onItemMove(source_view.getAdapterPosition(), target_view.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        listener.onItemSwipe(viewHolder.getAdapterPosition());
    }
}
