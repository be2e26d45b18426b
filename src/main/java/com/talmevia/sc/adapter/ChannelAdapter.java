package com.talmevia.sc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talmevia.sc.R;
import com.talmevia.sc.essay.OnChannelDragListener;
import com.talmevia.sc.model.Channel;

import java.util.List;

/**
 * The channel editor grid: the "我的频道" header, the selected channels (type 3), the "频道推荐"
 * header and the other channels (type 4). A tap moves a channel to the end of the selected ones or
 * to the head of the others; a long press on a selected channel starts dragging it. The first
 * selected channel stays where it is.
 */
public class ChannelAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<Channel> mData;
    private OnChannelDragListener mOnChannelDragListener;

    public ChannelAdapter(List<Channel> data) {
        mData = data;
    }

    public void setOnChannelDragListener(OnChannelDragListener onChannelDragListener) {
        mOnChannelDragListener = onChannelDragListener;
    }

    /** The number of selected channels. */
    public int getMyChannelSize() {
        int size = 0;
        for (Channel channel : mData) {
            if (channel.getItemType() == 3) {
                size++;
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean title = viewType == 1 || viewType == 2;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(title ? R.layout.item_channel_title : R.layout.item_channel, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (!title) {
            view.setOnClickListener(v -> moveChannel(holder.getAdapterPosition()));
            view.setOnLongClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (mOnChannelDragListener != null && position != RecyclerView.NO_POSITION && getItemViewType(position) == 3) {
                    mOnChannelDragListener.onStarDrag(holder);
                    return true;
                }
                return false;
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Channel channel = mData.get(position);
        holder.setText(R.id.tv_channel, channel.title);
        if (channel.getItemType() == 3 || channel.getItemType() == 4) {
            holder.itemView.setBackgroundResource(channel.getItemType() == 3 ? R.color.channel_mine : R.color.channel_other);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Both moves land the channel at the place of the "频道推荐" header before the move. */
    private void moveChannel(int position) {
        if (mOnChannelDragListener == null || position <= 1) {
            return;
        }
        Channel channel = mData.get(position);
        int endPos = getMyChannelSize() + 1;
        if (channel.getItemType() == 3) {
            channel.setItemType(4);
            mOnChannelDragListener.onMoveToOtherChannel(position, endPos);
        } else {
            channel.setItemType(3);
            mOnChannelDragListener.onMoveToMyChannel(position, endPos);
        }
        notifyItemChanged(endPos);
    }
}
