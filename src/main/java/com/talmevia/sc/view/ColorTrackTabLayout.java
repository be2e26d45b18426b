package com.talmevia.sc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * The essay channel tabs: a TabLayout whose new tabs get the left and right padding set here,
 * and whose current tab can be chosen by index.
 */
public class ColorTrackTabLayout extends TabLayout {

    private int tabPaddingLeft = -1;
    private int tabPaddingRight = -1;

    public ColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabPaddingLeftAndRight(int left, int right) {
        tabPaddingLeft = left;
        tabPaddingRight = right;
    }

    @Override
    public Tab newTab() {
        Tab tab = super.newTab();
        if (tabPaddingLeft >= 0) {
            View view = tab.view;
            ViewCompat.setPaddingRelative(view, tabPaddingLeft, view.getPaddingTop(), tabPaddingRight, view.getPaddingBottom());
        }
        return tab;
    }

    public void setCurrentItem(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }
}
