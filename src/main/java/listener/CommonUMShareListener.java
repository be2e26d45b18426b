/*
 * Reports the outcome of a share through the Umeng share SDK as a toast on the given activity:
 * success, failure or cancellation. The start callback does nothing.
 */
package listener;

import android.app.Activity;

import com.talmevia.sc.common.MethodUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享结果: 以提示告知用户
 */
public class CommonUMShareListener implements UMShareListener {

    /**
     * Used as the toast context for every callback.
     */
    private Activity mActivity;

    public CommonUMShareListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        MethodUtils.MyToast(mActivity, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        MethodUtils.MyToast(mActivity, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        MethodUtils.MyToast(mActivity, "分享已取消");
    }
}
