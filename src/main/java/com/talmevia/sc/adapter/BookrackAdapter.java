/*
 * Fills a vertical list in which each row is one bookshelf section built from a Data item. A row
 * has a title, an optional rotating ad banner, and four nested lists of Model entries, shown as a
 * three-column grid, a divided list, a two-column grid and another divided list. Each holder
 * creates its four nested adapters once, over lists it owns. Each bind refills those same lists
 * and notifies the adapters. Tapping the row's more icon or a banner ad opens Activity_BookDetail
 * with a url extra.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_BookDetail;
import com.talmevia.sc.model.AdModel;
import com.talmevia.sc.model.Data;
import com.talmevia.sc.model.Model;
import com.talmevia.sc.view.DividerGridItemDecoration;
import com.talmevia.sc.view.DividerItemAllDecoration;
import com.talmevia.sc.view.DividerItemDecoration;
import com.talmevia.sc.view.RecyclerViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class BookrackAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Data> mDatas;

    public BookrackAdapter(Context context, List<Data> list) {
        mContext = context;
        mDatas = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout and holder type, which is why onBindViewHolder can cast
        // without checking the view type.
        return new BookrackHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_boorack, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookrackHolder bookrackHolder = (BookrackHolder) holder;
        bookrackHolder.bindView(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Holds one bookshelf row. Views are looked up and the nested adapters are built once per
     * holder, so a recycled holder only needs its lists refilled in bindView.
     */
    private class BookrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvTitle;
        private final ImageView imgMore;
        private final RecyclerViewForScrollView rvOne;
        private final RecyclerViewForScrollView rvTwo;
        private final RecyclerViewForScrollView rvThree;
        private final RecyclerViewForScrollView rvFour;
        private BookOneAdapter mBookOneAdapter;
        private BookTwoAdapter mBookTwoAdapter;
        private BookThreeAdapter mBookThreeAdapter;
        private BookFourAdapter mBookFourAdapter;
        /**
         * Set on each bind from the row's Data; the more icon opens it only when it is not null.
         */
        private String url;
        /**
         * These lists are handed to the nested adapters in initView and are never replaced.
         * bindView must clear and refill them in place, because assigning new lists would leave
         * the adapters showing the old ones.
         */
        List<Model> listOne = new ArrayList<>();
        List<Model> listTwo = new ArrayList<>();
        List<Model> listThree = new ArrayList<>();
        List<Model> listFour = new ArrayList<>();
        private final RollPagerView imgTopic;
        private String imgJump;

        public BookrackHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title_bar);
            imgMore = (ImageView) itemView.findViewById(R.id.img_more_book);
            rvOne = (RecyclerViewForScrollView) itemView.findViewById(R.id.recycler_view_bookrack_one);
            rvTwo = (RecyclerViewForScrollView) itemView.findViewById(R.id.recycler_view_bookrack_two);
            rvThree = (RecyclerViewForScrollView) itemView.findViewById(R.id.recycler_view_bookrack_three);
            rvFour = (RecyclerViewForScrollView) itemView.findViewById(R.id.recycler_view_bookrack_four);
            imgTopic = (RollPagerView) itemView.findViewById(R.id.roll_view_pager);
            initView();

        }

        /**
         * Runs once per holder, from the constructor. Item decorations are added here and not in
         * bindView because each addItemDecoration call adds another divider, so adding them on
         * every rebind would stack them.
         */
        private void initView() {
            imgMore.setOnClickListener(this);
            mBookOneAdapter = new BookOneAdapter(mContext, listOne);
            rvOne.setLayoutManager(new GridLayoutManager(mContext, 3));
            rvOne.setAdapter(mBookOneAdapter);
            mBookTwoAdapter = new BookTwoAdapter(mContext, listTwo);
            rvTwo.setLayoutManager(new LinearLayoutManager(mContext));
            rvTwo.setAdapter(mBookTwoAdapter);
            rvTwo.addItemDecoration(new DividerItemDecoration(mContext, OrientationHelper.VERTICAL));
            mBookThreeAdapter = new BookThreeAdapter(mContext, listThree);
            rvThree.addItemDecoration(new DividerGridItemDecoration(mContext));
            rvThree.setLayoutManager(new GridLayoutManager(mContext, 2));
            rvThree.setAdapter(mBookThreeAdapter);
            rvFour.addItemDecoration(new DividerItemAllDecoration(mContext, OrientationHelper.VERTICAL));
            rvFour.setLayoutManager(new LinearLayoutManager(mContext));
            mBookFourAdapter = new BookFourAdapter(mContext, listFour);
            rvFour.setAdapter(mBookFourAdapter);
        }

        /**
         * A null or empty adlist hides the banner with GONE, so it takes no space. This runs on
         * every bind, so a recycled row gets a new adapter and click listener for its own ads
         * instead of the previous row's.
         */
        private void initBookShopSwiper(RollPagerView imgTopic, final List<AdModel> adlist) {
            if (adlist != null && adlist.size() > 0) {
                imgTopic.setVisibility(View.VISIBLE);
                // Autoplay waits 3000 ms between pages, and each page change animates over 500 ms.
                imgTopic.setPlayDelay(3000);
                imgTopic.setAnimationDurtion(500);
                SwiperAdapter adapter = new SwiperAdapter(mContext, adlist, 20);
                imgTopic.setAdapter(adapter);
                imgTopic.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // An ad whose jump value is the empty string is not clickable; any other
                        // value is passed on as the detail page's url extra.
                        if (!"".equals(adlist.get(position).getAdJump())) {
                            //跳转
                            Intent intent = new Intent();
                            intent.setClass(mContext, Activity_BookDetail.class);
                            intent.putExtra("url", adlist.get(position).getAdJump());
                            mContext.startActivity(intent);
                        }
                    }
                });
                imgTopic.setHintView(new ColorPointHintView(mContext, Color.BLACK, Color.WHITE));
                adapter.notifyDataSetChanged();
            } else {
                imgTopic.setVisibility(View.GONE);
            }
        }


        /**
         * Rebinds a possibly recycled holder to one Data item. Clearing before addAll matters: a
         * recycled row that held 6 grid books and is bound to 3 would otherwise show 9.
         */
        private void bindView(Data data) {
            initBookShopSwiper(imgTopic, data.getAdModelList());
            tvTitle.setText(data.getTitle());
            url = data.getUrl();
            imgJump = data.getImgJump();
            listOne.clear();
            listTwo.clear();
            listThree.clear();
            listFour.clear();
            listOne.addAll(data.getListOne());
            listTwo.addAll(data.getListTwo());
            listThree.addAll(data.getListThree());
            listFour.addAll(data.getListFour());
            // The nested adapters read the shared lists directly, so each must be told the whole
            // set changed, or it keeps drawing with stale item counts.
            mBookOneAdapter.notifyDataSetChanged();
            mBookTwoAdapter.notifyDataSetChanged();
            mBookThreeAdapter.notifyDataSetChanged();
            mBookFourAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_more_book:
                    if (url != null) {
                        Intent intent = new Intent(mContext, Activity_BookDetail.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
    }
}
