/* Stand-in for RollViewPager's RollPagerView (com.jude.rollviewpager, not served): a ViewPager
 * (androidx) over a StaticPagerAdapter that turns to the next page every playDelay ms, sliding
 * over animationDuration ms and coming round to the first page after the last, stops playing
 * while touched, reports a tap on a page and shows a dot hint at its bottom.
 */
package com.jude.rollviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private final GestureDetector tapDetector;
    private StaticPagerAdapter adapter;
    private ColorPointHintView hintView;
    private OnItemClickListener onItemClickListener;
    private ValueAnimator slide;
    private int playDelay = 3000, animationDuration = 500;

    private final Runnable play = new Runnable() {
        @Override
        public void run() {
            playNext();
            postDelayed(this, playDelay);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateHint();
            restart();
        }
    };

    /**
     * Unlike the library's RollPagerView, which reads its play delay and hint settings from XML
     * attributes, this stub only passes attrs on to FrameLayout.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onItemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    onItemClickListener.onItemClick(pager.getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        restart();
    }

    public void setAnimationDurtion(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        pager.setAdapter(adapter);
        updateHint();
        restart();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setHintView(ColorPointHintView hintView) {
        if (this.hintView != null) {
            removeView(this.hintView);
        }
        this.hintView = hintView;
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateHint();
    }

    private void updateHint() {
        if (hintView != null) {
            hintView.setCurrent(adapter == null ? 0 : adapter.getCount(), pager.getCurrentItem());
        }
    }

    private void restart() {
        removeCallbacks(play);
        if (adapter != null && adapter.getCount() > 1 && isAttachedToWindow()) {
            postDelayed(play, playDelay);
        }
    }

    /** Slides one page width by a fake drag that lasts animationDuration; the last page returns to the first. */
    private void playNext() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2 || pager.isFakeDragging()) {
            return;
        }
        int next = (pager.getCurrentItem() + 1) % count;
        if (next == 0 || pager.getWidth() == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(next, true);
            return;
        }
        slide = ValueAnimator.ofFloat(0, pager.getWidth());
        slide.setDuration(animationDuration);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float done;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                if (pager.isFakeDragging()) {
                    pager.fakeDragBy(done - x);
                }
                done = x;
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
            }
        });
        slide.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(play);
            if (slide != null) {
                slide.cancel();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            restart();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(play);
        super.onDetachedFromWindow();
    }
}
