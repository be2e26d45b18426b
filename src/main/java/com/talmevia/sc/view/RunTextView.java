/*
 * Rotates through a list of strings in a TextSwitcher. setText(int, int, int) installs the view
 * factory, setTextList loads the list and shows entry 0 without animation, and startAutoScroll
 * posts the next runnable, which advances current and reposts itself every stillTime milliseconds.
 * The field current is shared by that runnable and onClick, so a tap reports the index of
 * whichever text is showing. setAnimTime supplies the slide-up animations, and the runnable is
 * removed when the view is detached.
 */
package com.talmevia.sc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * A one-line ticker: shows each text of its list in turn, scrolling the next one up from below,
 * and reports which text was tapped.
 */
public class RunTextView extends TextSwitcher implements ViewSwitcher.ViewFactory, View.OnClickListener {
    private int textSize = 14, padding, color;
    /**
     * Milliseconds each text stays before the next slides in; it is read on every repost, so a
     * change applies from the next step.
     */
    private long stillTime = 3000;
    private ArrayList<String> textList = new ArrayList<>();
    /**
     * Index of the text showing, or -1 while the list is empty; onClick reports nothing at -1.
     */
    private int current = -1;
    private OnItemClickListener onItemClickListener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // On an empty list it does not repost, so the cycle ends by itself.
            if (textList.size() > 0) {
                // Wraps to the first entry after the last: with 3 texts, 2 becomes (2 + 1) % 3 =
                // 0.
                current = (current + 1) % textList.size();
                setText(textList.get(current));
                postDelayed(this, stillTime);
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public RunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Text size in sp, padding in px and colour of the lines. */
    public void setText(int textSize, int padding, int color) {
        this.textSize = textSize;
        this.padding = padding;
        this.color = color;
        // setFactory calls makeView to build the switcher's two TextViews, so size, padding and
        // colour are stored first.
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setPadding(padding, padding, padding, padding);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return t;
    }

    public void setAnimTime(long animTime) {
        // The incoming text starts one own-height below (Y from 1 to 0) and slides up into place.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animTime);
        setInAnimation(in);
        // The outgoing text moves from 0 to one own-height above, leaving upward.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animTime);
        setOutAnimation(out);
    }

    public void setTextStillTime(long stillTime) {
        this.stillTime = stillTime;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows the first text at once; an empty list blanks the ticker and stops it. */
    public void setTextList(ArrayList<String> list) {
        // Copy, so later changes to the caller's list do not affect the rotation.
        textList = new ArrayList<>(list);
        // Drops a pending step; rotation stays stopped until startAutoScroll is called again.
        removeCallbacks(next);
        current = textList.isEmpty() ? -1 : 0;
        setCurrentText(textList.isEmpty() ? "" : textList.get(0));
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        // The first switch comes after one full stillTime; removing first keeps two loops from
        // running at once.
        postDelayed(next, stillTime);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && current >= 0) {
            onItemClickListener.onItemClick(current);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep reposting itself on a view no longer shown.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
