/*
 * Reads reader settings from the ConfigCoreService singleton and fills in a fixed default wherever
 * a stored value is null. It also keeps the screen size, which nothing else here stores. From the
 * screen size, line space and text size it builds the key that selects a precomputed
 * ReadAreaConfig from the shared map. That key only works once setScreenSize has been called and
 * initReaderAreaConfig has filled the map for that same screen size.
 */
package com.misaza.reader.service.configservice;

import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.page.ScreenOrientation;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.sdk.CustomService;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

import java.util.List;
import java.util.Map;

public class ConfigServiceHandler {

    /**
     * Set by the constructor itself, so Instance can call new without assigning the result.
     */
    private static ConfigServiceHandler configServiceHandler;

    /**
     * Must be set before getCurrentReadAreaConfigKey or ReadAreaConfig.initReaderAreaConfig runs,
     * because both dereference it.
     */
    private Size screenSize;

    public Size getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(Size screenSize) {
        this.screenSize = screenSize;
    }

    /**
     * Both default margins are used for the left/right and the up/down space whenever
     * ConfigCoreService holds no value.
     */
    private static final int MARGIN_DEFAULT = 50;//默认边距
    private static final int SCREEN_BRIGHTNESS = 70;//屏幕亮度

    /**
     * Static and overwritten on every getCurrentReadAreaConfigKey call, so it always holds the
     * last key computed by any caller.
     */
    public static String currentReadAreaConfigKey = null;

    private ConfigServiceHandler() {
        configServiceHandler = this;
    }

    public static ConfigServiceHandler Instance() {
        if (configServiceHandler == null) {
            new ConfigServiceHandler();
        }

        return configServiceHandler;
    }

    /**
     * Returns ConfigCoreService's own map rather than a copy, so entries that initReaderAreaConfig
     * puts into it are visible to getReadAreaConfig.
     */
    public Map<String, ReadAreaConfig> getReadAreaConfigMap() {

        ConfigCoreService configCoreService = ConfigCoreService.Instance();
        if (configCoreService == null) {
            Log.d("aa", "tag");
        }
        Map<String, ReadAreaConfig> readAreaConfigMap = configCoreService.getReadAreaConfigMap();
        if (readAreaConfigMap == null) {
            Log.d("aa", "tag");

        }
        return readAreaConfigMap;
    }

    /**
     * Yields null when no entry was built for the current screen size, line space and text size
     * combination.
     */
    public ReadAreaConfig getReadAreaConfig() {

        return Instance().getReadAreaConfigMap().get(getCurrentReadAreaConfigKey());

    }

    /**
     * Like most getters below, a null stored value falls back to a constant, so callers never see
     * null for this setting.
     */
    public int getAnimationSpeed() {
        Integer animationSpeed = ConfigCoreService.Instance().getAnimationSpeed();
        if (animationSpeed != null) {
            return animationSpeed;
        }
        return 10;
    }

    public float getAnimationSpeedFactor() {
        Float animationSpeedFactor = ConfigCoreService.Instance()
                .getAnimationSpeedFactor();
        if (animationSpeedFactor != null) {
            return animationSpeedFactor;
        }

        return 1.2F;
    }

    public AnimationType getAnimationType() {
        AnimationType animationType = ConfigCoreService.Instance()
                .getAnimationType();
        if (animationType != null) {
            return animationType;
        }
        return AnimationType.SlideAnimation;
    }

    public ColorService getBackgroundColor() {
        return ConfigCoreService.Instance().getBackgroundColor();
    }

    public int getCommentMarkPicture() {
        return ConfigCoreService.Instance().getCommentMarkPicture();
    }

    public ReaderPageStyle getCurrentPageStyle() {
        return ConfigCoreService.Instance().getCurrentPageStyle();
    }

    public CustomService getCustomService() {
        return ConfigCoreService.Instance().getCustomServivce();
    }

    public ColorService getHighlightingBackgroundColor() {
        return ConfigCoreService.Instance().getHighlightingBackgroundColor();
    }

    public ColorService getHighlightingForegroundColor() {
        return ConfigCoreService.Instance().getHighlightingForegroundColor();
    }

    public boolean getHorizontalScrolling() {
        return ConfigCoreService.Instance().getHorizontalScrolling();
    }

    public ColorService getHyperlinkTextColor() {
        return ConfigCoreService.Instance().getHyperlinkTextColor();
    }

    /**
     * ConfigCoreService is queried twice, once for the null check and once for the value; the
     * result falls back to 50 when unset.
     */
    public int getLeftRigthSpace() {
        if (ConfigCoreService.Instance().getLeftRigthSpace() != null) {
            return ConfigCoreService.Instance().getLeftRigthSpace();
        }
        return MARGIN_DEFAULT;
    }

    /**
     * Unlike the other getters, a missing line space is written back to ConfigCoreService as
     * middle, so later reads, including the key builder, see a stored value.
     */
    public int getLineSpace() {
        LineSpace lineSpace = ConfigCoreService.Instance().getLineSpace();
        if (lineSpace == null) {
            ConfigCoreService.Instance().setLineSpace(lineSpace = LineSpace.middle);
        }
        return lineSpace.getValue();
    }

    public List<ReaderPageStyle> getPageStyles() {
        return ConfigCoreService.Instance().getPageStyles();
    }

    public Integer getScreenBrightness() {
        Integer screenBrightness = ConfigCoreService.Instance().getScreenBrightness();
        if (screenBrightness != null) {
            return screenBrightness;
        }
        return SCREEN_BRIGHTNESS;
    }

    public Integer getScreenOrientation() {
        Integer screenOrientation = ConfigCoreService.Instance().getScreenOrientation();
        if (screenOrientation != null) {
            return screenOrientation;
        }
        return ScreenOrientation.UNSPECIFIED.getValue();

    }

    public ColorService getSelectionBackgroundColor() {
        ColorService selectionBackgroundColor = ConfigCoreService.Instance()
                .getSelectionBackgroundColor();
        if (selectionBackgroundColor != null) {
            return selectionBackgroundColor;
        }
        // The fallback builds a new ColorService on every call instead of sharing one instance.
        return new ColorService(0xDF, 0x7B, 0x66);
    }

    public ColorService getSelectionForegroundColor() {
        return ConfigCoreService.Instance().getSelectionForegroundColor();
    }

    /**
     * The stored stress color is a plain Integer, so it is wrapped in a fresh ColorService each
     * time.
     */
    public ColorService getStressColor() {
        Integer stressColor = ConfigCoreService.Instance().getStressColor();
        if (stressColor != null) {
            return new ColorService(stressColor);
        }
        return new ColorService(0xD9, 0x76, 0x47);
    }

    public ColorService getStressLineColor() {
        Integer stressLineColor = ConfigCoreService.Instance().getStressLineColor();
        if (stressLineColor != null) {
            return new ColorService(stressLineColor);
        }
        return new ColorService(290);
    }

    public Integer getStressLineThickness() {
        Integer stressLineThickness = ConfigCoreService.Instance()
                .getStressLineThickness();
        if (stressLineThickness != null) {
            return stressLineThickness;
        }
        return 5;
    }

    public TextSize getTextSize() {
        TextSize textSize = ConfigCoreService.Instance().getTextSize();
        if (textSize != null) {
            return textSize;
        }
        return TextSize.middle;
    }

    /**
     * Uses the same middle fallback as getTextSize, so the key's text size part matches the
     * TextSize that callers receive.
     */
    public int getTextSizeValue() {
        TextSize textSize = ConfigCoreService.Instance().getTextSize();
        if (textSize != null) {
            return textSize.getValue();
        }
        return TextSize.middle.getValue();
    }

    public int getUpDownSpace() {
        if (ConfigCoreService.Instance().getUpDownSpace() != null) {
            return ConfigCoreService.Instance().getUpDownSpace();
        }
        return MARGIN_DEFAULT;
    }

    public ColorService getVisitedHyperlinkTextColor() {
        return ConfigCoreService.Instance().getVisitedHyperlinkTextColor();
    }

    public String getWallpaperPath() {
        return ConfigCoreService.Instance().getWallpaperPath();
    }

    public Integer getWallpaperType() {
        return ConfigCoreService.Instance().getWallpaperType();
    }

    public boolean isEnableShare() {
        return ConfigCoreService.Instance().isEnableShare();
    }

    public boolean isEnableTypefaceSwitch() {
        return ConfigCoreService.Instance().isEnableTypefaceSwitch();
    }

    public boolean isShowBattery() {
        return ConfigCoreService.Instance().isShowBattery();
    }

    public boolean isShowCatalog() {
        Boolean showCatalog = ConfigCoreService.Instance().isShowCatalog();
        if (showCatalog != null) {
            return showCatalog;
        }
        return true;
    }

    public boolean isShowPageNumber() {
        return ConfigCoreService.Instance().isShowPageNumber();
    }

    public boolean isShowProgress() {
        return ConfigCoreService.Instance().isShowProgress();
    }

    public boolean isShowTime() {
        return ConfigCoreService.Instance().isShowTime();
    }

    public boolean isTwoColumnView() {
        return ConfigCoreService.Instance().isTwoColumnView();
    }

    /**
     * Produces width*height_lineSpace_textSize, the format initReaderAreaConfig uses for its map
     * keys. For example, a 1080 by 1920 screen with line space value 12 and text size value 36
     * gives 1080*1920_12_36. Calling it can store a default line space as a side effect through
     * getLineSpace.
     */
    public String getCurrentReadAreaConfigKey() {
        Size screenSize = Instance().getScreenSize();
        int textSizeValue = Instance().getTextSizeValue();
        int lineSpace = Instance().getLineSpace();
        currentReadAreaConfigKey = screenSize.width + "*" + screenSize.height + "_" + lineSpace + "_" + textSizeValue;
        return currentReadAreaConfigKey;

    }


}
