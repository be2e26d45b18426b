/*
 * Shows the book shop's category tiles in a RecyclerView from a caller-supplied list of Model
 * items. Each row is a TypeHolder built from item_home_book_type, and binding copies the model's
 * title and message into the text views. The cover comes from the model's URL through Glide when
 * one is set, otherwise from its drawable resource. A tile tap goes through the holder to the
 * optional OnBookTypeClickListener.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevia.sc.R;
import com.talmevia.sc.model.Model;

import java.util.List;

/**
 * The book shop's category tiles: title, a line of text (a tagline, or the first book's name once
 * loaded) and that book's cover. A tap reports the tile's position.
 */
public class HomeBookTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so the caller must notify the adapter after
     * changing it.
     */
    private List<Model> mModels;
    private OnBookTypeClickListener listener;

    public interface OnBookTypeClickListener {
        void onBookTypeClickListener(View view, int position);
    }

    public HomeBookTypeAdapter(Context context, List<Model> models) {
        mContext = context;
        mModels = models;
    }

    public void setOnBookTypeClickListener(OnBookTypeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // The cast in onBindViewHolder relies on this being the only holder type ever created.
        return new TypeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_book_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((TypeHolder) viewHolder).bindView(mModels.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mModels != null ? mModels.size() : 0;
    }

    private class TypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImageView;
        private final TextView tvTitle, tvMessage;

        TypeHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.image_view);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvMessage = itemView.findViewById(R.id.tv_message);
        }

        private void bindView(Model model) {
            tvTitle.setText(model.getTitle());
            tvMessage.setText(model.getMessage());
            // While a URL loads, the drawable resource serves as Glide's placeholder; without a
            // URL that resource is the final image.
            if (model.getUrl() != null) {
                Glide.with(mContext).load(model.getUrl()).placeholder(model.getImgRes()).into(mImageView);
            } else {
                mImageView.setImageResource(model.getImgRes());
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the item was removed
                // before the tap was handled, so the listener may receive -1.
                listener.onBookTypeClickListener(v, getAdapterPosition());
            }
        }
    }
}
