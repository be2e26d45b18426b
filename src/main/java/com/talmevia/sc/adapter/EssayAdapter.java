package com.talmevia.sc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.model.AdModel;
import com.talmevia.sc.model.EssayModel;
import com.talmevia.sc.utils.CommonUtil;

import java.util.List;

/**
 * The essays of one channel. Row 0 is the banner made of that row's ad models (no ads, no
 * banner); every other row is an essay. A tap opens the essay page, or the ad's page, in
 * Activity_BookDetail.
 */
public class EssayAdapter extends RecyclerView.Adapter {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_ESSAY = 1;
    private Context mContext;
    private List<EssayModel> essayModels;

    public EssayAdapter(Context context, List<EssayModel> essayModels) {
        mContext = context;
        this.essayModels = essayModels;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_BANNER : TYPE_ESSAY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_essay_banner, parent, false));
        }
        return new EssayHolder(LayoutInflater.from(mContext).inflate(R.layout.item_essay, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindView(essayModels.get(position).getAdModels());
        } else {
            ((EssayHolder) holder).bindView(essayModels.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return essayModels == null ? 0 : essayModels.size();
    }

    /** Activity_BookDetail reads the page from "url"; "isshare" 1 marks the shared link with IsShare=1. */
    private void openPage(String url) {
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.talmevia.sc.activity.Activity_BookDetail");
        intent.putExtra("url", url);
        intent.putExtra("isshare", 1);
        mContext.startActivity(intent);
    }

    private class BannerHolder extends RecyclerView.ViewHolder {
        private final ViewPager pager;

        BannerHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.vp_essay_banner);
        }

        private void bindView(final List<AdModel> ads) {
            pager.setVisibility(ads == null || ads.isEmpty() ? View.GONE : View.VISIBLE);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return ads == null ? 0 : ads.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    final AdModel ad = ads.get(position);
                    ImageView view = new ImageView(mContext);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(mContext)
                            .load(CommonUtil.getResourcePath(ad.getAdImgPath()))
                            .placeholder(R.drawable.image_default)
                            .into(view);
                    // Only an empty jump value leaves the banner without a page to open.
                    view.setOnClickListener(v -> {
                        if (!"".equals(ad.getAdJump())) {
                            openPage(AppConfig.formatUrl(ad.getAdJump()));
                        }
                    });
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
        }
    }

    private class EssayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivImage;
        private final TextView tvTitle;
        private final TextView tvAuthor;
        private final TextView tvInfo;
        private EssayModel model;

        EssayHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_essay_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_essay_title);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_essay_author);
            tvInfo = (TextView) itemView.findViewById(R.id.tv_essay_info);
            itemView.setOnClickListener(this);
        }

        private void bindView(EssayModel model) {
            this.model = model;
            Glide.with(mContext)
                    .load(AppConfig.formatUrl(model.getSingImg()))
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(ivImage);
            tvTitle.setText(model.getArticleName());
            tvAuthor.setText(model.getAuthor() + "  " + model.getSupplierName());
            tvInfo.setText(model.getReadingQuantity() + "阅读  " + model.getAddTime());
        }

        @Override
        public void onClick(View v) {
            openPage(AppConfig.HostUrl + "/Pages_App/wencuiDetail.aspx?id=" + model.getSingleID());
        }
    }
}
