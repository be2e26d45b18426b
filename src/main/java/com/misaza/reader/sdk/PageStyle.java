/*
 * Describes a reading theme: its origin, how the background is filled, its day/night role and the
 * colour strings for text, catalog, time and page number. The three nested enums each carry an int
 * code with a valueOf(int) that never returns null.
 */
package com.misaza.reader.sdk;

public class PageStyle {
    /**
     * Marks whether a theme ships with the developer or was created by the user.
     */
    public static enum Source{
        DEVELOPER(1),
        USER(2);

        private int value;

        private Source(int value){
            this.value = value;
        }

        /**
         * Any code other than 2, including 0, is treated as a developer theme.
         */
        public static Source valueOf(int value){
            switch (value){
                case 1:
                    return DEVELOPER;
                case 2:
                    return USER;
                default:
                    return DEVELOPER;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Chooses how backgroundValue is read: as a colour, as a mirrored tile, or as a fullscreen
     * image path.
     */
    public static enum BackgroundFillMode{
        backgroundColor(1),
        tileMirror(2),
        fullscreen(3);

        private int value;

        private BackgroundFillMode(int value){
            this.value = value;
        }

        /**
         * Unknown codes fall back to a plain background colour.
         */
        public static BackgroundFillMode valueOf(int value){
            switch (value){
                case 1:
                    return backgroundColor;
                case 2:
                    return tileMirror;
                case 3:
                    return fullscreen;
                default:
                    return backgroundColor;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unlike the other enums, code 0 is a real constant here, meaning the theme is neither night
     * nor day.
     */
    public static enum NightDayMode{
        none(0),
        night(1),
        day(2);

        private int value;

        private NightDayMode(int value){
            this.value = value;
        }

        /**
         * Both 0 and any unrecognised code map to none.
         */
        public static NightDayMode valueOf(int value){
            switch (value){
                case 1:
                    return night;
                case 2:
                    return day;
                default:
                    return none;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 所有String类型的颜色值都采用RGB值，字体颜色示例："#000000"
     * 背景填充mode示例：
     *   1.统一背景颜色：backgroundColor
     *   2.镜像填充：tileMirror
     *   3.全屏图片：fullscreen
     * 昼夜模式示例：
     *   1.非昼夜模式：none
     *   2.夜间模式：night
     *   3.日间模式：day
     */
    public String styleName;//主题名称，用户自定义样式可自己命名
    /**
     * Expected to hold the matching enum constant; nothing here fills it, so a new instance starts
     * with null.
     */
    public Source source; //主题来源:1、系统，2、用户自定义
    public BackgroundFillMode backgroundFillMode;
    public NightDayMode nightDayMode;
    public String textColor;//字体颜色
    public String catalogColor;//目录及按钮颜色
    public String timeColor;//时间颜色
    public String pageNumberColor;//页脚颜色
    public String backgroundValue;//背景填充值，如值为颜色则对应的是背景颜色值，若为fullscreen则对应为图片的绝对路径
}
