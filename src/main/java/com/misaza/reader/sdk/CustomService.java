package com.misaza.reader.sdk;

import com.app.base.common.util.Size;

/**
 * 用户自定义服务
 */
public interface CustomService {
    /**
     * 获取当前时间，返回格式如：16:51
     * @return
     */
    public String getCurrentTime();

    /**
     * 图片尺寸(按比例)适应规则，以达到即填充又满足屏幕大小
     * @param oldWidth 原图宽度
     * @param oldHeight 原图高度
     * @param maxWidth 屏幕宽度
     * @param maxHeight 屏幕高度
     * @return
     */
    public Size getImageSize(float oldWidth, float oldHeight, float maxWidth, float maxHeight);
}
