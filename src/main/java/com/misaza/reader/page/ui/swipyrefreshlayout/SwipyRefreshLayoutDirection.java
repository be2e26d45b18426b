/*
 * Enumerates the directions a swipe refresh can run in, each with an int code, and maps codes back
 * to constants.
 */
package com.misaza.reader.page.ui.swipyrefreshlayout;

public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);
    private int mValue;
    private SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }
    /**
     * Scans every constant for a matching code; an unmatched code such as 5 yields BOTH rather
     * than null.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        return BOTH;
    }
}
