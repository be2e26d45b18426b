package com.talmevia.sc.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Like DividerItemDecoration, but every row gets its divider, the last one included, so the list
 * ends on a line as well.
 */
public class DividerItemAllDecoration extends DividerItemDecoration {

    public DividerItemAllDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected boolean hasDivider(int position, RecyclerView parent) {
        return position != RecyclerView.NO_POSITION;
    }
}
