/*
 * Channel move callbacks plus a signal that dragging a view holder starts.
 */
package com.talmevia.sc.essay;

import com.chad.library.adapter.base.BaseViewHolder;

public interface OnChannelDragListener extends OnChannelListener {

    void onStarDrag(BaseViewHolder holder);
}
