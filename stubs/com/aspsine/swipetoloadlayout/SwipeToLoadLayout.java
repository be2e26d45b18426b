package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for aspsine's SwipeToLoadLayout, which no registry serves: a layout around one
 * scrolling child (swipe_target). Pulling the child down from its top by more than 64dp starts a
 * refresh, pulling it up from its bottom starts loading more; the owner ends either with
 * setRefreshing(false) / setLoadingMore(false), and no new pull starts before that.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private final int touchSlop;
    private final int trigger;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int direction;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            direction = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction == 0) {
            direction = pullDirection(ev.getY() - downY);
        }
        return direction != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    direction = pullDirection(dy);
                }
                target.setTranslationY(direction == 0 ? 0 : dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                if (direction == 1 && dy / 2 >= trigger) {
                    refreshing = true;
                    onRefreshListener.onRefresh();
                } else if (direction == -1 && -dy / 2 >= trigger) {
                    loadingMore = true;
                    onLoadMoreListener.onLoadMore();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                target.setTranslationY(0);
                direction = 0;
                return true;
        }
        return false;
    }

    private int pullDirection(float dy) {
        View target = getChildAt(0);
        if (refreshing || loadingMore || target == null) {
            return 0;
        }
        if (dy > touchSlop && onRefreshListener != null && !target.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && onLoadMoreListener != null && !target.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }
}
