/*
 * Forwards each reader setting change straight to the ConfigCoreService singleton and keeps no
 * state of its own. It is the write side that matches ConfigServiceHandler's reads, so a value set
 * here is what the handler returns instead of its default. A lazily created singleton is reached
 * through Instance.
 */
package com.misaza.reader.service.configservice;

import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

public class ReaderConfigService {

    private static ReaderConfigService userConfigService;

    private ReaderConfigService() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ReaderConfigService Instance() {
        if (userConfigService == null) {
            userConfigService = new ReaderConfigService();
        }
        return userConfigService;
    }

    public void setAnimationType(AnimationType animationType) {
        ConfigCoreService.Instance().setAnimationType(animationType);
    }

    public void setBackgroundColor(ColorService backgroundColor) {
        ConfigCoreService.Instance().setBackgroundColor(backgroundColor);

    }

    public void setCurrentPageStyle(String styleName) {
        ConfigCoreService.Instance().setCurrentPageStyle(styleName);
    }

    /**
     * A new line space or text size changes the key that getCurrentReadAreaConfigKey builds, so
     * getReadAreaConfig then returns a different precomputed ReadAreaConfig.
     */
    public void setLineSpace(LineSpace lineSpace) {
        ConfigCoreService.Instance().setLineSpace(lineSpace);
    }

    public void setScreenBrightness(int screenBrightness) {
        ConfigCoreService.Instance().setScreenBrightness(screenBrightness);
    }

    /**
     * Takes the enum, while ConfigServiceHandler.getScreenOrientation reads the setting back as an
     * Integer.
     */
    public void setScreenOrientation(ScreenOrientation screenOrientation) {
        ConfigCoreService.Instance().setScreenOrientation(screenOrientation);
    }

    public void setSelectionBackgroundColor(ColorService backgroundColor) {
        ConfigCoreService.Instance().setSelectionBackgroundColor(
                backgroundColor);
    }

    public void setSelectionForegroundColor(ColorService foregroundColor) {
        ConfigCoreService.Instance().setSelectionForegroundColor(
                foregroundColor);
    }

    public void setShowBattery(boolean showBattery) {
        ConfigCoreService.Instance().setShowBattery(showBattery);
    }

    public void setShowTime(boolean showTime) {
        ConfigCoreService.Instance().setShowTime(showTime);
    }

    public void setTextSize(TextSize textSize) {
        ConfigCoreService.Instance().setTextSize(textSize);
    }

    /**
     * Only the stored setting changes; ReadAreaConfig instances built by initReaderAreaConfig keep
     * isTwoColumn false.
     */
    public void setTwoColumnView(boolean twoColumnView) {
        ConfigCoreService.Instance().setTwoColumnView(twoColumnView);
    }

    public void setWallpaperPath(String wallpaperPath) {
        ConfigCoreService.Instance().setWallpaperPath(wallpaperPath);
    }

    public void setWallpaperType(int wallpaperType) {
        ConfigCoreService.Instance().setWallpaperType(wallpaperType);
    }

}
