/*
 * Holds one shared object that forwards toolbar layout, typeface switching, sharing and feedback
 * calls to the SDK callback object given to init. The running typeface choice goes to
 * ReaderService instead. init must run before any forwarding method, since the callback field
 * starts null and each forwarder calls it directly.
 */
package com.misaza.reader.page.service;

import android.widget.RelativeLayout;

import com.misaza.reader.sdk.FeedBack;
import com.misaza.reader.sdk.ReaderSDK;
import com.misaza.reader.sdk.ShareEntity;

public class ReaderDeveloperService {
    /**
     * 构造函数
     */
    private ReaderDeveloperService() {
    }

    /**
     * 静态实体对象
     */
    private static final ReaderDeveloperService instance = new ReaderDeveloperService();

    /**
     * 得到当前对象
     */
    public static final ReaderDeveloperService getInstance() {
        return instance;
    }

    private ReaderSDK.SDKInteractive sdkInteractive;

    /**
     * 初始化
     */
    public void init(ReaderSDK.SDKInteractive sdkInteractive) {
        this.sdkInteractive = sdkInteractive;
    }

    public void toolsBar(RelativeLayout layout) {
        sdkInteractive.toolsBar(layout);
    }

    public void typefaceSwitch() {
        sdkInteractive.typefaceSwitch();
    }

    public void share(ShareEntity shareEntity) {
        sdkInteractive.share(shareEntity);
    }

    public void feedback(FeedBack feedBack) {
        sdkInteractive.feedback(feedBack);
    }

    /**
     * Unlike the other methods, this one does not use the SDK callback, so it works before init.
     */
    public void setRunningTypeFace(String typefaceID) {
        ReaderService.Instance().setRunningTypeface(typefaceID);
    }
}
