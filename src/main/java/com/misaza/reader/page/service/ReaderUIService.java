/*
 * Applies the brightness saved in the reader configuration to the given activity, through a new
 * BrightnessService, passing the stored value as an int.
 */
package com.misaza.reader.page.service;

import android.app.Activity;

import com.app.base.service.android.BrightnessService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;

public class ReaderUIService {

    public static void setBrightnessCurrentValue(Activity act) {
        BrightnessService brightnessService = new BrightnessService(act);

        brightnessService.setBrightness(ConfigServiceHandler.Instance().getScreenBrightness().intValue());

    }

}
