/* Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served). Its one child is
 * the scrolling target (swipe_target). Pulling the target down while it is at its top, or up
 * while it is at its bottom, moves it with the finger; let go past a threshold, it refreshes or
 * loads more. setRefreshing(true) / setLoadingMore(true) start the same state from code and call
 * the listener once; setRefreshing(false) / setLoadingMore(false) end it. While a state lasts the
 * target stays moved aside and a line of text says what is happening.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library, which expects header and footer views as children and has setRefreshEnabled
 * and setLoadMoreEnabled, this stub takes only the target and allows a pull just when the matching
 * listener is set.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING_MORE = 2;
    private final int touchSlop, threshold;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private int status = NONE;
    private float downY, offset;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        threshold = Math.round(48 * density);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == NONE && onRefreshListener != null) {
                status = REFRESHING;
                // The target jumps to the threshold at once and onRefresh runs straight away,
                // whereas the library animates the header into place first and calls the listener
                // when the move ends.
                moveTarget(threshold);
                onRefreshListener.onRefresh();
            }
        } else if (status == REFRESHING) {
            status = NONE;
            moveTarget(0);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == NONE && onLoadMoreListener != null) {
                status = LOADING_MORE;
                moveTarget(-threshold);
                onLoadMoreListener.onLoadMore();
            }
        } else if (status == LOADING_MORE) {
            status = NONE;
            moveTarget(0);
        }
    }

    private View target() {
        return getChildAt(0);
    }

    private void moveTarget(float y) {
        offset = y;
        if (target() != null) {
            target().setTranslationY(y);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (status != NONE || target() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return (dy > touchSlop && onRefreshListener != null && !target().canScrollVertically(-1))
                        || (dy < -touchSlop && onLoadMoreListener != null && !target().canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (status != NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                moveTarget(dy > 0 ? (onRefreshListener != null ? dy : 0) : (onLoadMoreListener != null ? dy : 0));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = offset;
                moveTarget(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    setRefreshing(true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled <= -threshold) {
                    setLoadingMore(true);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        String text = status == REFRESHING ? "正在刷新…" : status == LOADING_MORE ? "正在加载…"
                : offset >= threshold || offset <= -threshold ? "松开即可" + (offset > 0 ? "刷新" : "加载更多")
                : offset > 0 ? "下拉刷新" : "上拉加载更多";
        float y = offset > 0 ? offset / 2 : getHeight() + offset / 2;
        canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
