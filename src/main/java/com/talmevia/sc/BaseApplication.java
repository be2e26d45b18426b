/*
 * Sets up the image loader, the share API and the download library once at start-up, and hands any
 * context the local user store and one shared Volley request queue.
 */
package com.talmevia.sc;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.base.ui.ImageLoaderService;
import com.talmevia.sc.user.UserLocalStore;
import com.umeng.socialize.UMShareAPI;

import zlc.season.rxdownload3.RxDownload;

/**
 * 应用入口: 图片加载、网络请求队列和本地用户信息
 */
public class BaseApplication extends Application {

    private RequestQueue httpQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        new ImageLoaderService.InitService().init(this, 50);
        UMShareAPI.get(this);
        RxDownload.INSTANCE.init(this);
    }

    public static UserLocalStore getUserLocalStore(Context context) {
        // A new store on each call, built on the application context rather than on the caller's.
        return new UserLocalStore(context.getApplicationContext());
    }

    public static RequestQueue getHttpQueue(Context context) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        // The queue is made on first use and reused by every later call; the cast requires this
        // class to be the app's Application.
        if (app.httpQueue == null) {
            app.httpQueue = Volley.newRequestQueue(app);
        }
        return app.httpQueue;
    }
}
