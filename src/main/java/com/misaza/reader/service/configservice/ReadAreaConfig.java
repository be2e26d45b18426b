/*
 * Holds the page layout figures for one combination of screen size, line space and text size.
 * initReaderAreaConfig precomputes one instance for every LineSpace and TextSize pair on the
 * current screen and stores each one in ConfigServiceHandler's shared map.
 * ConfigServiceHandler.getReadAreaConfig later picks the instance whose key matches the current
 * settings.
 */
package com.misaza.reader.service.configservice;

import android.content.Context;

import com.app.base.common.util.Size;
import com.misaza.reader.sdk.LineSpace;
import com.misaza.reader.sdk.TextSize;

import java.util.Map;

public class ReadAreaConfig {

    public int screenWidth;
    public int screenHeight;
    public int leftRigthSpace;
    public int upDownSpace;
    public int lineSpace;
    public int textSize;
    public float density;
    // 中等字体大小
    public int middleTextSize;

    // 字间距
    public int wordSpace = 5;
    public boolean isTwoColumn = false;
    public int columnSpace = 50;
    /**
     * Screen size minus the margins on both sides. For example, a 1080 by 1920 screen with 50 on
     * each side gives a read width of 980 and a read height of 1820.
     */
    public int readWidth, readHeight;
    public int columnWidth;

    public synchronized int getColumnSpace() {
        return columnSpace;

    }

    public synchronized int getColumnWidth() {

        return columnWidth;

    }

    public synchronized int getCurrentLineSpace() {
        return lineSpace;
    }

    public int getCurrentWordSpace() {
        return wordSpace;
    }

    public float getDensity() {
        return density;
    }

    public synchronized int getMiddleTextSize() {
        return middleTextSize;
    }

    public synchronized int getReadHeight() {
        return readHeight;
    }

    public synchronized int getReadWidth() {
        return readWidth;
    }

    public synchronized int getScreenHeight() {
        return screenHeight;
    }

    public synchronized int getScreenWidth() {

        return screenWidth;

    }

    public synchronized int getTextSize() {
        return textSize;
    }

    public synchronized boolean isTwoColumn() {
        return isTwoColumn;

    }

    /**
     * Requires ConfigServiceHandler's screen size to be set first. It builds
     * LineSpace.values().length times TextSize.values().length configs; for example, 3 line spaces
     * and 5 text sizes give 15 entries. Margins are read from the current settings when the
     * configs are built, so later margin changes do not reach configs that already exist until
     * this method runs again.
     */
    public static void initReaderAreaConfig(Context context, float density) {
        // 默认初始化所有配置
        Size screenSize = ConfigServiceHandler.Instance().getScreenSize();

        LineSpace[] lineSpaceTypes = LineSpace.values();
        TextSize[] textSizeTypes = TextSize.values();
        // 初始化所有设置
        String[] currentSreenKey = new String[]{screenSize.width
                + "*"
                + screenSize.height,};
        Map<String, ReadAreaConfig> readAreaConfigMap = ConfigServiceHandler.Instance().getReadAreaConfigMap();

        for (int i = 0; i < currentSreenKey.length; i++) {

            String screenKey = currentSreenKey[i];
            LineSpace lineSpaceType;
            TextSize textSizeType;
            for (int j = 0; j < lineSpaceTypes.length; j++) {

                for (int k = 0; k < textSizeTypes.length; k++) {

                    ReadAreaConfig config = new ReadAreaConfig();
                    config.leftRigthSpace = ConfigServiceHandler.Instance().getLeftRigthSpace();
                    config.upDownSpace = ConfigServiceHandler.Instance().getUpDownSpace();
                    config.density = density;
                    config.middleTextSize = TextSize.middle.getValue();
                    lineSpaceType = lineSpaceTypes[j];
                    config.lineSpace = lineSpaceType.getValue();
                    textSizeType = textSizeTypes[k];
                    config.textSize = textSizeType.getValue();

                    if (i == 1) {
                        config.screenWidth = screenSize.width;
                        config.screenHeight = screenSize.height;
                    } else {
                        config.screenWidth = screenSize.width;
                        config.screenHeight = screenSize.height;
                    }

                    int readWidth = screenSize.width
                            - (config.leftRigthSpace * 2);
                    int readHeight = screenSize.height
                            - (config.upDownSpace * 2);
                    config.readWidth = readWidth;
                    config.readHeight = readHeight;

                    // Uses the same key format as
                    // ConfigServiceHandler.getCurrentReadAreaConfigKey, and any earlier config
                    // stored under that key is replaced.
                    readAreaConfigMap.put(screenKey + "_" + lineSpaceType.getValue() + "_" + textSizeType.getValue(), config);

                }
            }

        }

    }
}
