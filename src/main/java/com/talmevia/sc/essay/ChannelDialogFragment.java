/*
 * Shows a full-screen dialog with a four-column grid where channels can be dragged between a
 * selected and an unselected section. The two lists come in through the arguments Bundle, are
 * tagged with item types 3 and 4, and are merged into one list behind a header row, with a second
 * header between them. Drags from the adapter and the ItemTouchHelper move items in that list, and
 * positions are reported to the OnChannelListener with the header rows taken out.
 */
package com.talmevia.sc.essay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.ChannelAdapter;
import com.talmevia.sc.model.Channel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelDialogFragment extends DialogFragment implements OnChannelDragListener, View.OnClickListener
{
    RecyclerView mRecyclerView;
    /**
     * Layout: header at 0, selected channels at 1..S, second header at S+1, unselected channels
     * after it.
     */
    private List<Channel> mDatas = new ArrayList<>();
    private ItemTouchHelper mHelper;
    private ChannelAdapter mAdapter;

    private OnChannelListener mOnChannelListener;

    public void setOnChannelListener(OnChannelListener onChannelListener) {
        mOnChannelListener = onChannelListener;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setWindowAnimations(R.style.dialogSlideAnim);
        }
        View rootView = inflater.inflate(R.layout.activity_channel ,null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView) ;
        rootView.findViewById(R.id.icon_collapse).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this , view);
        processLogic();
    }



    /**
     * 创建实例
     */
    public static ChannelDialogFragment newInstance(List<Channel> dataSelected, List<Channel> dataUnselected) {
        ChannelDialogFragment fragment = new ChannelDialogFragment();
        Bundle args = new Bundle();
        // These casts throw ClassCastException at runtime if the list type does not implement
        // Serializable; ArrayList does.
        args.putSerializable(ConstanceValue.DATA_SELECTED, (Serializable) dataSelected);
        args.putSerializable(ConstanceValue.DATA_UNSELECTED, (Serializable) dataUnselected);
        fragment.setArguments(args);
        return fragment;
    }

    private void setDataType(List<Channel> data, int type) {
        for (int i = 0; i < data.size(); i++) {

            data.get(i).setItemType(type);
        }
    }

    /**
     * 处理业务逻辑
     */
    private void processLogic()
    {
        // Placing the header first puts the first selected channel at position 1, which is why the
        // listener calls below subtract 1.
        mDatas.add(new Channel(1, "我的频道", ""));

        //获取数据
        Bundle bundle = getArguments();
        List<Channel> dataSelected = (List<Channel>) bundle.getSerializable(ConstanceValue.DATA_SELECTED);
        List<Channel> dataUnselected = (List<Channel>) bundle.getSerializable(ConstanceValue.DATA_UNSELECTED);

        setDataType(dataSelected, 3);
        setDataType(dataUnselected, 4);

        mDatas.addAll(dataSelected);
        mDatas.add(new Channel(2, "频道推荐", ""));
        mDatas.addAll(dataUnselected);
        mAdapter = new ChannelAdapter(mDatas);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter) ;

        //频道占一格，标题占满一行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                // With 4 spans, a type 3 or 4 channel takes one cell, so four channels share a
                // row, while headers and any other type take all 4 and start a new row.
                return (type == 3 || type == 4) ? 1 : 4;
            }
        });

        ItemDragHelperCallBack itemDragHelperCallBack = new ItemDragHelperCallBack(this);
        mHelper = new ItemTouchHelper(itemDragHelperCallBack) ;
        mAdapter.setOnChannelDragListener(this);
        // mHelper must exist before the adapter can call onStarDrag, which hands the pressed
        // holder to it.
        mHelper.attachToRecyclerView(mRecyclerView);
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    @Override
    public void onStarDrag(BaseViewHolder baseViewHolder) {
        mHelper.startDrag(baseViewHolder);
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Moves ending at position 1, the first slot after the header, are ignored, so nothing is
        // dragged in front of that item.
        if (endPos == 1) {
            return;
        }
        if (mOnChannelListener != null) {
            // The listener is told first, with indexes minus the header: moving position 3 to 2 is
            // reported as 2 to 1.
            mOnChannelListener.onItemMove(starPos - 1 , endPos - 1);
        }

        onMove(starPos , endPos) ;
    }

    private void onMove(int starPos, int endPos) {
        // Removing then inserting shifts the items in between by one, matching notifyItemMoved:
        // [H, A, B, C] moved 1 to 3 becomes [H, B, C, A].
        Channel channel = mDatas.get(starPos);
        mDatas.remove(starPos);
        mDatas.add(endPos , channel);

        mAdapter.notifyItemMoved(starPos , endPos);
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos)
    {
        // Here the local list moves first; the start index also drops the selected section size
        // the adapter reports.
        onMove(starPos , endPos);
        if (mOnChannelListener != null)
        {
            mOnChannelListener.onMoveToMyChannel(starPos - 1 - mAdapter.getMyChannelSize() , endPos -1);
        }

    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos)
    {
        onMove(starPos  , endPos) ;
        if (mOnChannelListener != null)
        {
            // The end index drops both header rows and the selected section size.
            mOnChannelListener.onMoveToOtherChannel(starPos - 1 , endPos - 2 -  mAdapter.getMyChannelSize());
        }

    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.icon_collapse)
        {
            dismiss();

        }
    }
}
