/*
 * A Robolectric test: showByHigh given an empty URL must leave the ImageView's layout params
 * unset, so the view is not resized.
 */
package com.app.base.ui;

import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderServiceTest {

    @Test
    public void emptyUrlLeavesTheViewUnsized() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoaderService(-1, 0).showByHigh("", view, 150);
        assertNull(view.getLayoutParams());
    }
}
