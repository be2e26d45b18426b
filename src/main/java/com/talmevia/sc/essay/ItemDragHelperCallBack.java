/*
 * Tells ItemTouchHelper which channel-grid items may be dragged and which targets they may land
 * on, using adapter view types. Accepted moves go to OnChannelDragListener as from/to positions.
 * Swiping is disabled.
 */
package com.talmevia.sc.essay;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drags selected channels (type 3) among themselves in the channel grid. The first one stays in
 * place; dragging starts from the adapter's long press, not from the helper's own.
 */
public class ItemDragHelperCallBack extends ItemTouchHelper.Callback {

    private OnChannelDragListener mOnChannelDragListener;

    public ItemDragHelperCallBack(OnChannelDragListener onChannelDragListener) {
        mOnChannelDragListener = onChannelDragListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Positions 0 and 1 never move. The type check also keeps headers and unselected channels
        // from being dragged.
        boolean movable = position > 1 && recyclerView.getAdapter().getItemViewType(position) == 3;
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(movable ? dragFlags : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int toPosition = target.getAdapterPosition();
        // Refusing a target that is not a selected channel keeps a dragged item from crossing a
        // header into the recommended section.
        if (recyclerView.getAdapter().getItemViewType(toPosition) != 3) {
            return false;
        }
        mOnChannelDragListener.onItemMove(viewHolder.getAdapterPosition(), toPosition);
        // Returning true tells ItemTouchHelper the move took place.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
