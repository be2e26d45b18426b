package com.talmevia.sc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevia.sc.R;

/**
 * A divider line between the rows of a list: under each row of a vertical list, right of each
 * item of a horizontal one, none after the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    protected final Paint paint = new Paint();
    protected final int size;
    protected final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(ContextCompat.getColor(context, R.color.item_divider));
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    /** Whether the item at this adapter position gets a divider after it. */
    protected boolean hasDivider(int position, RecyclerView parent) {
        return position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean d = hasDivider(parent.getChildAdapterPosition(view), parent);
        if (orientation == OrientationHelper.VERTICAL) {
            outRect.set(0, 0, 0, d ? size : 0);
        } else {
            outRect.set(0, 0, d ? size : 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(v), parent)) {
                continue;
            }
            if (orientation == OrientationHelper.VERTICAL) {
                c.drawRect(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom() + size, paint);
            } else {
                c.drawRect(v.getRight(), v.getTop(), v.getRight() + size, v.getBottom(), paint);
            }
        }
    }
}
