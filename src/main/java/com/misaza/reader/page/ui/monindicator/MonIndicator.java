/*
 * An indeterminate ProgressBar: both constructors, one for code and one for layout inflation,
 * switch it to indeterminate mode so it spins without a progress value.
 */
package com.misaza.reader.page.ui.monindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spins while the book is still being parsed.
 */
public class MonIndicator extends ProgressBar {

    public MonIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
