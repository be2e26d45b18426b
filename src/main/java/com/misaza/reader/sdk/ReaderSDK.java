/*
 * Public entry point that host apps use to drive the reader. It is a lazily created singleton:
 * initSDK checks the credentials, stores them, registers the context with ReaderApplication and
 * creates the SDKConfigService for the user. Most setters simply forward to that service, so they
 * need initSDK to have run first. startReader checks the book, packs the credentials, the book and
 * the path-type code into a Bundle, and opens ReaderActivity. Typeface selection and developer
 * callbacks go to the ReaderDeveloperService singleton instead, and so do not depend on initSDK.
 */
package com.misaza.reader.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.app.base.service.android.PageStarterService;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.ReaderApplication;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.service.configservice.SDKConfigService;

import java.io.File;
import java.util.List;

public class ReaderSDK {
    /**
     * Created on first getInstance call and kept for the process lifetime.
     */
    private static ReaderSDK readerSDK;

    /**
     * Null until initSDK runs; each forwarding setter and exit dereference it.
     */
    private SDKConfigService sdkConfigService;
    /**
     * Read by startReader for the credentials it forwards, so startReader also needs initSDK
     * first.
     */
    private SDKParameterInfo sdKParameter;
    public static final String BOOK_KEY = "bookKey";
    public static final String FILE_PATH_TYPE_KEY = "FilePathTypeKey";

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ReaderSDK getInstance(){
        if(readerSDK != null)
            return readerSDK;
        readerSDK = new ReaderSDK();
        return  readerSDK;
    }

    /**
     * 清除指定书籍的已解析缓存
     * @param book
     */
    public static void clearBookParsedCache(Book book, Context context){
        SDKConfigService.clearBookParsedCache(book,context);
    }

    /**
     * 初始化SDK
     * @param sdKParameter
     */
    public void initSDK(Context context, SDKParameterInfo sdKParameter){
        if(sdKParameter == null){
            throw new RuntimeException(" Please set SDK Parameter  !! ");
        }
        // Trimming makes whitespace-only values fail just like empty ones; the same rule applies
        // to appKey and userId, while userName is not checked.
        if(sdKParameter.appId == null || "".equalsIgnoreCase(sdKParameter.appId.trim())){
            throw new RuntimeException(" Please set appId !! ");
        }
        if(sdKParameter.appKey == null || "".equalsIgnoreCase(sdKParameter.appKey.trim())){
            throw new RuntimeException(" Please set appKey !! ");
        }
        if(sdKParameter.userId == null || "".equalsIgnoreCase(sdKParameter.userId.trim())){
            throw new RuntimeException(" Please set userId !! ");
        }
        this.sdKParameter = sdKParameter;
        // The context is registered before the config service is built for this user.
        ReaderApplication.setContext(context);
        // Calling initSDK again replaces the stored parameters and the config service.
        sdkConfigService = new SDKConfigService(sdKParameter.userId);
    }

    /**
     * Constants are declared out of numeric order, so ordinal() differs from getValue(); only
     * getValue() is the code sent to the reader.
     */
    public static enum FilePathType{
        URL_File(2),//网络文件url
        URL_WEB_Page(3),//网络页面
        Local_File(1);//本地文件


        /**
         * The zero initialiser is always overwritten by the constructor.
         */
        private int value = 0;
        private FilePathType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 启动阅读器
     * @param book
     */
    public void startReader(Activity activity, Book book, FilePathType filePathType){
        if(activity == null){
            throw new RuntimeException("Please set parameter activity !!");
        }
        if(book == null){
            throw new RuntimeException("Book parameter is NULL !!");
        }
        // A blank or whitespace-only id is rejected here.
        if(book.id == null || "".equals(book.id.trim())){
            throw new RuntimeException("Book's path is NULL !!");
        }
        if(book.path == null){
            throw new RuntimeException("Book's path is NULL !!");
        }
        // Only local paths are checked on disk; URL and web-page paths go through unverified.
        // filePathType must be non-null, because getValue() is called on it below.
        if(filePathType == FilePathType.Local_File){//若为本地文件，校验本地文件是否存在
            File file = new File(book.path);
            if(!file.exists()){
                throw new RuntimeException("Book file is not exist!!");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(SDKParameterInfo.appIdKey,sdKParameter.appId);
        bundle.putString(SDKParameterInfo.appKeyKey,sdKParameter.appKey);
        bundle.putString(SDKParameterInfo.userIdKey,sdKParameter.userId);
        // userName may be null, since initSDK does not require it.
        bundle.putString(SDKParameterInfo.userNameKey,sdKParameter.userName);
        // Book is Serializable, so the whole object is copied into the Bundle.
        bundle.putSerializable(BOOK_KEY,book);
        // The type travels as its int code (1, 2 or 3), not as the enum.
        bundle.putInt(FILE_PATH_TYPE_KEY,filePathType.getValue());

        PageStarterService pageStarterService = new PageStarterService(activity);
        pageStarterService.nextPage(ReaderActivity.class,bundle);
    }

    /**
     * 退出SDK
     */
    public void exit(){
        // Like the other forwarding methods, this throws NullPointerException if initSDK has not
        // been called.
        sdkConfigService.exitReader();
    }

    /**
     * 设置字体
     * @param typeface
     */
    public void setDefaultTypeface(Typeface typeface){
        sdkConfigService.setTypeface(typeface);
    }

    /**
     * 设置文字大小
     * @param textSize
     */
    public void setTextSize(final TextSize textSize){
        sdkConfigService.setTextSize(textSize);
    }

    /**
     * 显示目录
     */
    public void setShowCatalog(){
        sdkConfigService.setShowCatalog();
    }

    /**
     * 隐藏目录
     */
    public void setHideCatalog(){
        sdkConfigService.setHideCatalog();
    }

    /**
     * 显示顶部时间
     * @param isShow
     */
    public void setShowTime(boolean isShow){
        sdkConfigService.setIsShowTime(isShow);
    }

    /**
     * 显示页码
     * @param isShow
     */
    public void setShowPageNumber(boolean isShow){
        sdkConfigService.setShowPageNumber(isShow);
    }

    /**
     * 显示电池信息
     * @param isShow
     */
    public void setShowBattery(boolean isShow){
        sdkConfigService.setIsShowBattery(isShow);
    }

    /**
     * 选择阅读界面亮度
     * @param frequeency
     */
    public void setScreenBrightness(int frequeency){
        // The value is passed through without any range check here.
        sdkConfigService.setScreenBrightness(frequeency);
    }

    /**
     * 选择翻页动画样式
     * @param type
     */
    public void setAnimationType(AnimationType type){
        sdkConfigService.setAnimationType(type);
    }

    /**
     * 设置动画速度
     * @param animationSpeed
     */
    public void setAnimationSpeed(int animationSpeed){
        sdkConfigService.setAnimationSpeed(animationSpeed);
    }

    /**
     * 设置动画速度系数
     * @param factor
     */
    public void setAnimationSpeedFactor(float factor){
        // Separate from setAnimationSpeed; both values are handed to SDKConfigService unchanged.
        sdkConfigService.setAnimationSpeedFactor(factor);
    }

    /**
     * 设置行间距
     * @param lineSpace
     */
    public void setLineSpacing(final LineSpace lineSpace){
        sdkConfigService.setLineSpacing(lineSpace);
    }

    /**
     * 设置左右边距 单位：像素
     * @param space
     */
    public void setLeftRightSpace(int space){
        // Forwards to the config method under its own spelling, setLeftRigthSpace.
        sdkConfigService.setLeftRigthSpace(space);
    }

    /**
     * 设置上下边距 单位：像素
     * @param space
     */
    public void setUpDownSpace(int space){
        sdkConfigService.setUpDownSpace(space);
    }

    /**
     * 设置划选文字颜色
     * @param color
     */
    public void setStressColor(ColorService color){
        sdkConfigService.setStressColor(color);
    }

    /**
     * 设置划选文字后边线颜色
     * @param color
     */
    public void setStressLineColor(ColorService color){
        sdkConfigService.setStressLineColor(color);
    }

    /**
     * 设置划选文字后边线厚度
     * @param thickness
     */
    public void setStressLineThickness(int thickness){
        sdkConfigService.setStressLineThickness(thickness);
    }
    /**
     * 设置使用的自定义服务
     * @param customService
     */
    public void setCustomServivce(CustomService customService){
        // The supplied service replaces whatever clock and image-sizing rules were set before;
        // DefaultCustomServivce is one ready-made choice.
        sdkConfigService.setCustomServivce(customService);
    }

    /**
     * 是否允许分享，true--允许，false--不允许
     * @param isAllowShare
     */
    public void setShareEnable(boolean isAllowShare){
        sdkConfigService.setShareEnable(isAllowShare);
    }

    /**
     * 是否允许可切换字体
     * true：可切换，false:不可切换
     * @param enable
     */
    public void setTypefaceSwitchEnable(boolean enable){
        sdkConfigService.setTypefaceSwitchEnable(enable);
    }

    /**
     * 设置阅读器的字体
     * @param runningTypeFace 字体标识
     */
    public void setRunningTypeFace(String runningTypeFace){
        // Goes to ReaderDeveloperService rather than SDKConfigService, so it works before initSDK.
        ReaderDeveloperService.getInstance().setRunningTypeFace(runningTypeFace);
    }

    /**
     * 设置主题样式
     * @param pageStyles
     */
    public void setPageStyle(List<PageStyle> pageStyles){
        // The whole theme list is handed over; setCurrentPageStyle then picks one by its
        // styleName.
        sdkConfigService.setPageStyle(pageStyles);
    }

    /**
     * 依据名字选中当前页面主题
     * @param styleName
     */
    public void setCurrentPageStyle(String styleName){
        sdkConfigService.setCurrentPageStyle(styleName);
    }

    //*******************************开发者可以接受回调的接口***********************************
    public static interface SDKInteractive {
        /**
         * 获取书籍的签到、书签、笔记页面，开发者可以嵌入该页面
         * @param rl 已填充了viewGroup的容器，开发者可以嵌入该viewGroup显示工具栏
         */
        public void toolsBar(RelativeLayout rl);

        /**
         * 用户点击分享按钮时，分享功能交给开发者去做
         * @param shareEntity 分享的书籍、用户及内容信息
         */
        public void share(ShareEntity shareEntity);

        /**
         * 用户使用过程遇到问题，点击反馈时，反馈功能交给开发者去做
         * @param feedBack
         */
        public void feedback(FeedBack feedBack);

        /**
         * 切换字体回调，开发者可以通过该接口实现简繁体切换的转换
         */
        public void typefaceSwitch();
    }

    //*******************************开发者可以接受回调的接口***********************************

    /**
     * 设置开发者可以接受回调的接口
     * @param sdkInteractive
     */
    public void setSDKInteractive(SDKInteractive sdkInteractive){
        // Registers the host app's callbacks for the toolbar, share, feedback and typeface
        // switching; it does not need initSDK.
        ReaderDeveloperService.getInstance().init(sdkInteractive);
    }

}
