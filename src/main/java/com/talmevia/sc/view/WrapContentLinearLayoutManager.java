package com.talmevia.sc.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for a list whose height wraps its rows (it measures itself by
 * its rows, so a wrap_content RecyclerView grows and shrinks with them).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
