/*
 * Default CustomService: it reports the clock through DateFormatService and scales images down in
 * proportion to fit a bounding box.
 */
package com.misaza.reader.sdk;

import com.app.base.common.util.Size;
import com.java.common.service.DateFormatService;

public class DefaultCustomServivce implements CustomService{

    @Override
    public String getCurrentTime() {
        return DateFormatService.formatDate(DateFormatService.HH_mm);
    }

    @Override
    public Size getImageSize(float oldWidth, float oldHeight, float maxWidth, float maxHeight) {
        float width = oldWidth;
        float height = oldHeight;
        if(oldWidth > maxWidth){
            width = maxWidth;
            float k = oldWidth/maxWidth;
            height = (int)(oldHeight/k);
        }

        if(height > maxHeight){
            float k = height/maxHeight;
            height = maxHeight;
            width = (int)(width/k);
        }
        return new Size((int)width,(int)height);
    }
}
