/*
 * Callbacks reporting a channel moved within or between the selected and unselected lists.
 */
package com.talmevia.sc.essay;

public interface OnChannelListener {

    //我的频道内部移动
    void onItemMove(int starPos, int endPos);
    //移动到我的频道
    void onMoveToMyChannel(int starPos, int endPos);
    //移动到更多频道
    void onMoveToOtherChannel(int starPos, int endPos);
}
