package com.aspsine.swipetoloadlayout;

/** Stand-in for aspsine's SwipeToLoadLayout (not served): told when a pull down asks for a refresh. */
public interface OnRefreshListener {
    void onRefresh();
}
