/*
 * Wraps Universal Image Loader display calls around one DisplayImageOptions built in the
 * constructor. The options set a placeholder resource, memory and disk caching, EXIF handling and
 * rounded corners. show fades an image in only the first time its URI appears, which is tracked in
 * a static list shared by every instance. showByHigh and showBigIcon resize the ImageView to the
 * bitmap's aspect ratio once it loads. InitService.init configures the global ImageLoader
 * singleton and must run before any display call.
 */
package com.app.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderService {

	DisplayImageOptions options;
	
	/**
	 * The corner radius is fixed at 10 pixels here.
	 */
	public ImageLoaderService(int defaultRes){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}
	
	
	public ImageLoaderService(int defaultRes,int radius){
		// A defaultRes of -1 configures no placeholder image for the loading, empty-URI and
		// failure states. Any other value is used as the resource for all three.
		if(defaultRes==-1){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(null)
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(radius))
			.build();
		}else{
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultRes)
			.showImageForEmptyUri(defaultRes)
			.showImageOnFail(defaultRes)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(radius))
			.build();
		}
		
	}
	
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public ImageLoaderService(int defaultRes,ImageLoadingListener listener){
		this(defaultRes);
		// Field initializers already ran inside this(defaultRes), so this assignment replaces the
		// default fade-in listener.
		this.animateFirstListener = listener;
	}
	
	public void show(String iconUrl,ImageView iv){
		ImageLoader.getInstance().displayImage(iconUrl,iv,options,animateFirstListener);
	}
	
	public void showByHigh(String iconUrl,final ImageView iv,final int high){
		ImageLoader.getInstance().displayImage(iconUrl,iv,options,new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				// On a null bitmap the view keeps its size.
				if(bitmap==null){
					return;
				}
				int bmpHeight = bitmap.getHeight();
		        int bmpWidth = bitmap.getWidth();
		        int H = high;
		        // Width follows the requested height. For example, a 400x200 bitmap with high 100
		        // gives W = 400*100/200 = 200, and multiplying first keeps precision until the
		        // truncating division.
		        int W = bmpWidth*H/bmpHeight;
				ImageView cornerImageView = (ImageView) view;
				// These parameters are LinearLayout ones. WRAP_CONTENT is only a starting value,
				// replaced by H and W just below.
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mParams.height = H;
				mParams.width = W;
				cornerImageView.setLayoutParams(mParams);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
		});
	}
	
	public void showBigIcon(String iconUrl,final ImageView iv,final int ScreenWidth){
		// One params object is made per call and captured by the listener, which fills it in when
		// the bitmap arrives.
		final RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageLoader.getInstance().displayImage(iconUrl,iv,options,new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				if(bitmap==null){
					return;
				}
				int bmpHeight = bitmap.getHeight();
		        int bmpWidth = bitmap.getWidth();
		        int W = ScreenWidth;
		        // Height follows the screen width. For example, a 300x150 bitmap with ScreenWidth
		        // 1080 gives H = 150*1080/300 = 540.
		        int H = bmpHeight*W/bmpWidth;
				ImageView cornerImageView = (ImageView) view;
				imagebtn_params.height = H;
				imagebtn_params.width = W;
				cornerImageView.setLayoutParams(imagebtn_params);
				// Visibility is changed only here, after sizing. On failure or a null bitmap it
				// stays as the caller left it.
				cornerImageView.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
		});
	}
	
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 400 ms only the first time any instance shows it. Later
				// displays, including cached ones, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 400);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	static public class InitService{
		public void init(Context context,int diskCacheSizeMb)
		{
			// Memory keeps one decoded size per URI, capped at 32 MB. The disk cap is
			// diskCacheSizeMb megabytes, so 50 gives 52,428,800 bytes, while 2048 or more
			// overflows int. Loader threads run at priority 5 - 2 = 3.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(32 * 1024 * 1024))
			.diskCacheSize(diskCacheSizeMb * 1024 * 1024)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.build();
			ImageLoader.getInstance().init(config);		
		}
	}
	
	
	/**
	 * Static and synchronized because listeners of every instance read and add to it. It grows by
	 * one entry per distinct URI shown, and contains scans it linearly.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

}
