/*
 * Lets a caller ask for a drag to start on a specific row holder.
 */
package handa.health.corona.module.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {

    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
