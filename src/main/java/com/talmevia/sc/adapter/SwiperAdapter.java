/*
 * Supplies banner pages for a rolling view pager, one ImageView per AdModel, loaded by Glide from
 * the path CommonUtil.getResourcePath builds. Each page is sized to a 16:9 box whose width is
 * fixed at construction from the display width.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.talmevia.sc.R;
import com.talmevia.sc.model.AdModel;
import com.talmevia.sc.utils.CommonUtil;

import java.util.List;

/**
 * 自定义轮播图
 */
public class SwiperAdapter extends StaticPagerAdapter {
    private List<AdModel> imgs;
    private Context mContext;
    private int width;

    public SwiperAdapter(Context context, List<AdModel> imgs) {
        super();
        this.imgs = imgs;
        this.mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The display width is read only once, at construction, so page size stays fixed for the
        // life of the adapter.
        width = wm.getDefaultDisplay().getWidth();
    }

    public SwiperAdapter(Context context, List<AdModel> imgs, int phoneWidth) {
        super();
        this.imgs = imgs;
        this.mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // phoneWidth is subtracted from the display width, so a 1080-pixel display with 120 passed
        // gives 960-pixel pages.
        width = wm.getDefaultDisplay().getWidth()-phoneWidth;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        Glide.with(mContext)
                .load(CommonUtil.getResourcePath(imgs.get(position).getAdImgPath()))
                .placeholder(R.drawable.top_test)
                .error(R.drawable.default_error)
                .into(view);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Height is width * 9 / 16 in integer math, so 1080 gives 607 and 960 gives 540; FIT_XY
        // stretches the image to fill that box.
        view.setLayoutParams(new ViewGroup.LayoutParams(width,width*9/16));
        return view;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return imgs == null ? 0 : imgs.size();
    }
}
