package handa.health.corona.interface_data;

/**
 * RecyclerView 를 drag & drop으로 움직이기 위한 인터페이스
 */
public interface ItemTouchHelperListener {

    /**
     * Positions are adapter positions. Return true when the item was actually moved.
     */
    boolean onItemMove(int from_position, int to_position);

    void  onItemSwipe(int position);
}
