/*
 * A horizontal progress bar that, after the standard drawing, paints its progress as a whole
 * percentage, right-aligned and vertically centred.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条, 右侧显示百分比
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
        paint.setColor(Color.parseColor("#47b751"));
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounded down: progress 37 of max 120 gives 3700 / 120 = 30%. A max of 0 is treated as 1,
        // so there is no division by zero.
        String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
        // Shifting the baseline by half of ascent plus descent puts the text's middle at half
        // height.
        canvas.drawText(text, getWidth() - paint.measureText(text), getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
