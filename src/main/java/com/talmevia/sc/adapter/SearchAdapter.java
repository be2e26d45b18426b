/*
 * Shows search results in a RecyclerView, one activity_search_item row per BookModel with cover,
 * name, author and HTML-rendered detail. onBindViewHolder passes the book to the holder, which
 * keeps it so a row click can build the book's detail page URL and open Activity_BookDetail for a
 * result. The constructor's context must be an Activity, because the click handler casts it to
 * start that activity.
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
import com.talmevia.sc.model.BookModel;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<BookModel> bookModels;

    public SearchAdapter(Context mContext, List<BookModel> bookModels) {
        this.mContext = mContext;
        this.bookModels = bookModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // from the parent while leaving the attaching to RecyclerView.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.activity_search_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindView(bookModels.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so zero rows are shown.
        return bookModels == null ? 0 : bookModels.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final ImageView ivImage;
        private final TextView tvName;
        private final TextView tvAuthor;
        private final TextView tvDetail;
        /**
         * The book last bound to this holder, read by onClick; it changes whenever the holder is
         * recycled for another row.
         */
        private BookModel model;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivImage=(ImageView) itemView.findViewById(R.id.id_image);
            this.tvName=(TextView) itemView.findViewById(R.id.id_BookName);
            this.tvAuthor=(TextView) itemView.findViewById(R.id.id_Author);
            this.tvDetail=(TextView) itemView.findViewById(R.id.id_BookDetail);
            itemView.setOnClickListener(this);
        }

        private void bindView(BookModel model){
            this.model=model;
            // The cover path goes through AppConfig.formatUrl before loading, and the same
            // drawable serves as both placeholder and error image.
            Glide.with(mContext)
                    .load(AppConfig.formatUrl(model.getCoverImg()))
                    .error(R.drawable.shujialist_01)
                    .placeholder(R.drawable.shujialist_01).into(ivImage);
            tvName.setText(model.getBookName());
            tvAuthor.setText(model.getAuthor());

            // A null detail sets empty text so a recycled row does not keep the previous book's
            // description.
            tvDetail.setText(model.getBookDetail() == null ? "" : Html.fromHtml(model.getBookDetail()));
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, Activity_BookDetail.class);
            // For book id 42 the URL is HostUrl + /Pages_App/bookDetail.aspx?id=42, with &UserID=
            // and the stored user id appended only when a user is logged in.
            String detail= AppConfig.HostUrl+"/Pages_App/bookDetail.aspx?id="+model.getBookID();
            String url = BaseApplication.getUserLocalStore(mContext).getUserLoggedIn()?detail+"&UserID="+BaseApplication.getUserLocalStore(mContext).getUserData().getUserID():detail;
            intent.putExtra("url", url);
            ((Activity)mContext).startActivityForResult(intent, 0);
        }
    }
}
