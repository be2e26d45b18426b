/*
 * Lists the page-turn animations the reader offers, each tied to a fixed int code from 1 to 4, and
 * converts codes back to constants.
 */
package com.misaza.reader.sdk;

/**
 * 翻页动画类型
 */
public enum AnimationType {
    /**
     * 无动画
     */
    NoneAnimation(1),
    /**
     * 3D翻页动画
     */
    CurlAnimation(2),
    /**
     * 平滑翻页动画
     */
    SlideAnimation(3),
    /**
     * 页面滚动
     */
    ScrollAnimation(4);

    private int value;

    private AnimationType(int value) {
        this.value = value;
    }

    /**
     * This int overload sits beside the built-in valueOf(String); an unknown code such as 0 or 9
     * falls back to CurlAnimation, not NoneAnimation.
     */
    public static AnimationType valueOf(int value) {
        switch (value) {
            case 1:
                return AnimationType.NoneAnimation;
            case 2:
                return AnimationType.CurlAnimation;
            case 3:
                return AnimationType.SlideAnimation;
            case 4:
                return AnimationType.ScrollAnimation;
            default:
                return AnimationType.CurlAnimation;
        }
    }

    public int getValue() {
        return value;
    }
}
