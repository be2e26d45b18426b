/*
 * Scales an image to fit a view's width, widening images narrower than a quarter of the view to
 * that quarter, keeping the aspect ratio and capping height at the view height.
 */
package com.talmevia.sc.impl;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.DefaultCustomServivce;

/**
 * 自定义业务接口
 *
 */
public class CustomServiceImpl extends DefaultCustomServivce {


    @Override
    public Size getImageSize(float imgWidth, float imgHeight, float viewWidth, float viewHeight) {
        float width = viewWidth, height;
        // Example: a 400x300 view and a 50x100 image give width 100 and height 200.
        if (imgWidth <= viewWidth / 4) {
            width = viewWidth / 4;
            height = (width / imgWidth) * imgHeight;
        } else {
            height = (viewWidth / imgWidth) * imgHeight;
        }
        // Both sides shrink by the same factor, so the aspect ratio holds.
        if (height > viewHeight) {
            float scale = viewHeight / height;
            height = (int) (height * scale);
            width = width * scale;
        }
        return new Size((int) width, (int) height);
    }

}
