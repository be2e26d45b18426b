/*
 * Lists collected books. Each row shows a cover loaded with Glide, the title, the author after a
 * fixed label, and the book detail rendered from HTML. Tapping a row opens Activity_BookDetail for
 * that book through startActivityForResult with request code 0, so mContext must be an Activity or
 * the cast in onClick fails.
 */
package com.talmevia.sc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_BookDetail;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.model.CollectModel;
import com.talmevia.sc.utils.CommonUtil;

import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<CollectModel> mModels;

    public CollectAdapter(Context context, List<CollectModel> listNews) {
        mContext = context;
        mModels = listNews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_book_two, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TwoHolder) holder).bindView(mModels.get(position));
    }

    @Override
    public int getItemCount() {
        return mModels != null ? mModels.size() : 0;
    }

    private class TwoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImageView;
        private final TextView tvTitle;
        private final TextView tvAuthor;
        private final TextView tvMessage;
        /**
         * The item last bound to this holder, kept so that a click on a recycled row opens the
         * book the row currently shows.
         */
        private CollectModel model;

        public TwoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = (ImageView) itemView.findViewById(R.id.image_view);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
        }

        private void bindView(CollectModel model) {
            Glide.with(mContext).load(CommonUtil.getResourcePath(model.getCoverImg())).into(mImageView);
            tvTitle.setText(model.getBookName());
            tvAuthor.setText("作者："+model.getAuthor());
            // The detail text can carry HTML markup, which fromHtml turns into styled text instead
            // of showing the tags.
            tvMessage.setText(Html.fromHtml(model.getBookDetail()));
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, Activity_BookDetail.class);
            // Login state is checked when the row is tapped, not when it is bound. For book ID 42
            // and logged-in user 7, url becomes HostUrl +
            // "/Pages_App/bookDetail.aspx?id=42&UserID=7". When the user is logged out, the UserID
            // part is left off.
            String url = AppConfig.HostUrl+"/Pages_App/bookDetail.aspx?id="+model.getBookID();
            if (BaseApplication.getUserLocalStore(mContext).getUserLoggedIn()){
                url = url + "&UserID="+BaseApplication.getUserLocalStore(mContext).getUserData().getUserID();
            }
            intent.putExtra("url", url);
            ((Activity)mContext).startActivityForResult(intent,0);
        }
    }

}
