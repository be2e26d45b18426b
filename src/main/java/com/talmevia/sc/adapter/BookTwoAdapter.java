/*
 * RecyclerView adapter that shows each Model as a cover image, title, author line prefixed with
 * "作者：" and message. A tap opens Activity_BookDetail for a result with a detail URL built from
 * AppConfig.HostUrl, the book ID and rid, with the stored user ID appended when someone is logged
 * in. The context given to the constructor is cast to Activity for that call, so it must be one.
 */
package com.talmevia.sc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_BookDetail;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.model.Model;

import java.util.List;

public class BookTwoAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The caller's list, read on each count and bind; a null list yields zero rows.
     */
    private List<Model> mModels;

    public BookTwoAdapter(Context context, List<Model> models) {
        mContext = context;
        mModels = models;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // The row is inflated with the parent's layout params and left for RecyclerView to attach.
        return new TwoHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_book_two,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((TwoHolder) viewHolder).bindView(mModels.get(i));
    }

    @Override
    public int getItemCount() {
        return mModels != null ? mModels.size() : 0;
    }

    /**
     * The holder handles row taps and keeps the model from the last bind for the link.
     */
    private class TwoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Model model;
        private final ImageView mImageView;
        private final TextView tvTitle,tvAuthor,tvMessage;

        public TwoHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.image_view);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvMessage = itemView.findViewById(R.id.tv_message);
        }

        /**
         * No null check: each list entry must be a non-null Model.
         */
        private void bindView(Model model) {
            this.model = model;
            Glide.with(mContext).load(AppConfig.formatUrl(model.getUrl())).into(mImageView);
            tvTitle.setText(model.getTitle());
            // For author "Lin" this shows "作者：Lin"; a null author shows "作者：null" through string
            // concatenation.
            tvAuthor.setText("作者："+model.getAuthor());
            tvMessage.setText(model.getMessage());
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, Activity_BookDetail.class);
            // For book ID 5 and rid 9 the URL ends "bookDetail.aspx?id=5&rid=9"; when logged in,
            // "&UserID=" and the stored ID follow.
            String Url = AppConfig.HostUrl + "/Pages_App/bookDetail.aspx?id=" + model.getBookId()
                   +"&rid=" + model.getRid();
            String _urlstring = BaseApplication.getUserLocalStore(mContext).getUserLoggedIn() ? Url + "&UserID=" + BaseApplication.getUserLocalStore(mContext).getUserData().getUserID() : Url;
            // The URL is passed under "url", and the detail screen is started with request code 0.
            intent.putExtra("url", _urlstring);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }
}
