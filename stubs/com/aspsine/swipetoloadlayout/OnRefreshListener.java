/* Stand-in for SwipeToLoadLayout's OnRefreshListener (com.aspsine.swipetoloadlayout, not served).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
