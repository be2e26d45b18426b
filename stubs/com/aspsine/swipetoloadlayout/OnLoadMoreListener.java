package com.aspsine.swipetoloadlayout;

/** Stand-in for aspsine's SwipeToLoadLayout (not served): told when a pull up asks for more rows. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
