/* Stand-in for androidtagview's TagView (co.lujun.androidtagview, not served): one tag of a
 * TagContainerLayout, its text in a rounded frame; a tap or long press is reported with its
 * position and text.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {

    /**
     * In this stub only onTagClick and onTagLongClick are ever called; the library also reports
     * drags of a selected tag and taps on a tag's cross icon.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, final int position, final String text, final OnTagClickListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setMaxLines(1);
        setTextColor(Color.parseColor("#333333"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setPadding(Math.round(12 * density), Math.round(5 * density), Math.round(12 * density), Math.round(5 * density));
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.parseColor("#F2F2F2"));
        frame.setStroke(Math.max(1, Math.round(density)), Color.parseColor("#CCCCCC"));
        frame.setCornerRadius(14 * density);
        setBackground(frame);
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTagClick(position, text);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onTagLongClick(position, text);
                    return true;
                }
            });
        }
    }
}
