/*
 * An ImageView that fetches a network image through the Universal Image Loader singleton once it
 * has both a URL and a measured size. Both setUrl and onMeasure call loadImage, so whichever
 * happens last starts the request. The isLoad flag, shared with the loader's callbacks, stops a
 * second request while one is in flight. Callbacks switch to FIT_XY while loading or after
 * failure, and to the configured finish scale type once the bitmap arrives.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talmevia.sc.R;

/**
 * 描述:ImageView 网络图片加载控件
 */
public class URLImageView extends ImageView {
    public ImageLoader mLoader = null;

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public String mUrl = null;

    protected int width = 0;
    protected int height = 0;
    /**
     * Set true by the loader's start callback and cleared by the complete, cancel and fail
     * callbacks or by setUrl.
     */
    protected boolean isLoad = false;

    protected ImageScaleType mImageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    /**
     * Applied only after a successful load; the placeholder stages always use FIT_XY.
     */
    protected ScaleType mFinishScaleType = ScaleType.FIT_CENTER;

    public URLImageView setImageScaleType(ImageScaleType type) {
        mImageScaleType = type;
        return this;
    }

    public URLImageView setImageViewScaleType(ScaleType type) {
        mFinishScaleType = type;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureWidth(widthMeasureSpec);
        // Both dimensions use the same helper, so the height follows the same rules as the width.
        height = measureWidth(heightMeasureSpec);
        setMeasuredDimension(width, height);
        loadImage();
    }

    /**
     * Takes the spec size under EXACTLY or AT_MOST and falls back to 100 when UNSPECIFIED. For
     * example, AT_MOST 480 gives 480, and UNSPECIFIED gives 100.
     */
    protected int measureWidth(int measureSpec) {
        int result = 100;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    public void setUrl(String url) {
        this.mUrl = url;
        // Clearing the flag lets a new URL start a request even while an earlier one is still
        // running.
        isLoad = false;
        loadImage();
    }

    public String getUrl() {
        return this.mUrl;
    }

    protected String mLoadURL = null;

    protected void loadImage() {
        if (mUrl == null)
            return;
        // A width of 0 or 1 means the view has not been laid out with a usable size yet, so
        // loading waits for onMeasure.
        if (width <= 1)
            return;
        if (isLoad)
            return;
        ImageLoader.getInstance().displayImage(mUrl, this, getImageLoaderOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                isLoad = true;
                setScaleType(ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Records the URL that was current when the bitmap arrived.
                mLoadURL = mUrl;
                isLoad = false;
                setScaleType(mFinishScaleType);
                setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                isLoad = false;
                setScaleType(ScaleType.FIT_XY);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                isLoad = false;
                setScaleType(ScaleType.FIT_XY);
            }
        });
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    /**
     * Builds new options on each call, so a scale type changed through the setters applies to the
     * next request.
     */
    protected DisplayImageOptions getImageLoaderOptions() {
        return new DisplayImageOptions.Builder()
                .imageScaleType(mImageScaleType)
                .showImageOnLoading(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
