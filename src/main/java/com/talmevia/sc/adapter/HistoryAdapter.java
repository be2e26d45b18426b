/*
 * Shows the saved search keywords, and each row holds its keyword to pass to the listener set
 * through setListener. A tap on the row searches that keyword again, and a tap on the delete mark
 * asks for its removal; the listener owns the list and any change to it.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevia.sc.R;

import java.util.List;

/**
 * Search history rows: a tap searches the keyword again, the delete mark removes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<String> mHistorys;
    private OnHistoryListener listener;

    /**
     * Callbacks for the host; the adapter itself calls only deleteHistory and searchBook.
     */
    public interface OnHistoryListener {
        void deleteHistory(String s);

        void clearHistory();

        void searchBook(String s);
    }

    public HistoryAdapter(Context context, List<String> historys) {
        mContext = context;
        mHistorys = historys;
    }

    public void setListener(OnHistoryListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new HistoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        HistoryHolder holder = (HistoryHolder) viewHolder;
        // Stored on the holder so the click handler sends the keyword this row shows now.
        holder.history = mHistorys.get(i);
        holder.tvTitle.setText(holder.history);
    }

    @Override
    public int getItemCount() {
        return mHistorys != null ? mHistorys.size() : 0;
    }

    private class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvTitle;
        private String history;

        HistoryHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
            // The delete mark and the row share one handler, which tells them apart by view id.
            itemView.findViewById(R.id.tv_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, both taps do nothing.
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.tv_delete) {
                listener.deleteHistory(history);
            } else {
                listener.searchBook(history);
            }
        }
    }
}
