/*
 * Extends DrawerLayout to lift a child's block on interception for the length of one multi-touch
 * dispatch. It records the last flag passed to requestDisallowInterceptTouchEvent. When two or
 * more pointers are down and the block is set, dispatchTouchEvent clears it, dispatches, then sets
 * it again.
 */
package com.misaza.reader.page.ui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多指触摸时临时允许拦截事件的 DrawerLayout
 */

public class HackyDrawerLayout extends DrawerLayout {

    /**
     * Starts false, so until a child asks for a block, every event takes the plain dispatch path.
     */
    private boolean mIsDisallowIntercept = false;

    public HackyDrawerLayout(Context context) {
        super(context);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
            // Both calls pass through the override below, so the recorded flag is true again once
            // the dispatch returns.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
