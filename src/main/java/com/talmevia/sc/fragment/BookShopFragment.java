/*
 * Builds a book-mall screen from server data: an ad carousel, a scrolling message line, a fixed
 * shortcut grid, three featured tiles and four book sections, inside a pull-to-refresh, load-more
 * layout. onCreateView wires the views, seeds placeholder sections and calls InitData, which
 * starts three independent POST chains to AppConfig.BASE_URL: carousel ads, marquee messages, and
 * section ads that end by starting the ranking chain in LoadData. Each LoadData reply fills one
 * fixed slot of mBookShopDatas or bookTypes and then requests the next ranking ID, so sections
 * fill in a set order. Refresh resets paging and ad state and reruns the same path; load-more
 * pages only the ranking-3 section.
 */
package com.talmevia.sc.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_BookDetail;
import com.talmevia.sc.activity.BookShopSearchActivity;
import com.talmevia.sc.adapter.BookrackAdapter;
import com.talmevia.sc.adapter.GridHomeAdapter;
import com.talmevia.sc.adapter.HomeBookTypeAdapter;
import com.talmevia.sc.adapter.SwiperAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.AdModel;
import com.talmevia.sc.model.Data;
import com.talmevia.sc.model.MessageModel;
import com.talmevia.sc.model.Model;
import com.talmevia.sc.utils.CommonUtil;
import com.talmevia.sc.utils.StringUtil;
import com.talmevia.sc.view.DividerGridItemDecoration;
import com.talmevia.sc.view.RecyclerViewForScrollView;
import com.talmevia.sc.view.RunTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for featured-tile clicks, refresh, load-more and the search icon.
 * onCreate registers it on the default EventBus and onDestroy unregisters it, so onEvent is
 * delivered only between those two calls.
 */
public class BookShopFragment extends Fragment implements HomeBookTypeAdapter.OnBookTypeClickListener, OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * The four sections drawn by bookrackAdapter. Index 0 is filled by ranking 4, 1 by ranking 1,
     * 2 by ranking 2 and 3 by ranking 3. LoadData writes these slots with set and reads slot 3
     * with get, so the list must already hold four entries when any ranking reply arrives.
     */
    private ArrayList<Data> mBookShopDatas;
    private BookrackAdapter bookrackAdapter;
    private SwiperAdapter swiperAdapter;
    /**
     * Carousel items handed to swiperAdapter at creation; getAdList clears and refills this same
     * list and then notifies the adapter, and carousel clicks index into it by position.
     */
    private List<AdModel> adlist = new ArrayList<>();
    /**
     * Kept parallel to messages: for each reply row, getMessages adds the title to messages and
     * the parsed model here, so position i of the marquee maps back to messageModels.get(i) in the
     * click handler.
     */
    private List<MessageModel> messageModels = new ArrayList<>();
    private RollPagerView mBookShopPagerView;
    private HomeBookTypeAdapter homeBookTypeAdapter;
    /**
     * Three featured tiles. Positions 0, 1 and 2 are replaced by the first book of rankings 9, 1
     * and 11, and onBookTypeClickListener opens the list pages for those same IDs.
     */
    private List<Model> bookTypes;
    private RunTextView tvMessage;
    private ImageView ivSearch;
    /**
     * Set to true by onLoadMore and to false by InitData; LoadData's error handler reads it to
     * decide whether to give back the page that failed.
     */
    private boolean isLoadMore;
    /**
     * Ad lists for sections 1 to 3, appended in reply order by GetRankinglistTop3. LoadData uses
     * index 0, 1 or 2 only when the list is long enough and otherwise gives the section an empty
     * ad list. A type whose reply has a Status other than 1 appends nothing, so the later types
     * move down one index.
     */
    private ArrayList<List<AdModel>> sectionAdLists;
    /**
     * Paging state for ranking 3: curIndex is the last page asked for and pageCount is the
     * PageCount from the latest ranking-3 reply. Because pageCount starts at 1, a load-more before
     * that reply arrives finds curIndex 2 past it and only shows the toast.
     */
    private int curIndex = 1, pageCount = 1;
    private ScrollView scrollView;
    /**
     * Registered on the scroll view's ViewTreeObserver in onCreateView, so it runs on every scroll
     * change of the content, not only on pull gestures.
     */
    ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Asks for load-more only once the content's bottom edge reaches the viewport's and
            // the view cannot scroll further down.
            if ((scrollView.getChildAt(0).getHeight() <= scrollView.getScrollY() + scrollView.getHeight()) && !ViewCompat.canScrollVertically(scrollView, 1)) {
                swipeToLoadLayout.setLoadingMore(true);
            }
        }
    };
    private SwipeToLoadLayout swipeToLoadLayout;
    private ArrayList<String> messages = new ArrayList<>();
    /**
     * Positions 0 to 4 follow the order of dataList in onCreateView, so reordering that list
     * changes which page each shortcut opens. Launches go through the host activity's
     * startActivityForResult with request code 0, so any result is delivered to the activity, not
     * to this fragment. A position outside 0 to 4 builds an intent but starts nothing.
     */
    private AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getActivity(), Activity_BookDetail.class);
            switch (i) {
                case 0:
                    intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/bangdan.aspx");
                    getActivity().startActivityForResult(intent, 0);
                    break;
                case 1:
                    intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/type.aspx");
                    getActivity().startActivityForResult(intent, 0);
                    break;
                case 2:
                    intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=1&name=%u514D%u8D39%u4E66%u7C4D");
                    getActivity().startActivityForResult(intent, 0);
                    break;
                case 3:
                    intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/typeTwo.aspx?id=84&name=%u671F%u520A/%u6742%u5FD7");
                    getActivity().startActivityForResult(intent, 0);
                    break;
                case 4:
                    intent.putExtra("url", AppConfig.VIP);
                    getActivity().startActivityForResult(intent, 0);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while this fragment is registered, PostEvent
        // posts reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_book_shop, container, false);
        // The layout calls back onRefresh and onLoadMore on this fragment. The ScrollView with id
        // swipe_target is its scrolling content.
        swipeToLoadLayout = (SwipeToLoadLayout) inflate.findViewById(R.id.swipe_layout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        scrollView = (ScrollView) inflate.findViewById(R.id.swipe_target);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        mBookShopPagerView = (RollPagerView) inflate.findViewById(R.id.roll_view_pager);
        tvMessage = (RunTextView) inflate.findViewById(R.id.tv_message);
        tvMessage.setText(14, 5, getResources().getColor(R.color.text_black));//设置属性
        tvMessage.setAnimTime(300);//设置动画时间
        tvMessage.setTextStillTime(2000);//设置停留时长间隔

        // position indexes messageModels, which getMessages fills in step with the shown titles. A
        // null model or empty content opens nothing. When the content contains the host string
        // tested below and a user is logged in, the user ID is appended as a query parameter. For
        // example, a/b.aspx becomes a/b.aspx?UserID=42, and a/b.aspx?id=3 becomes
        // a/b.aspx?id=3&UserID=42.
        tvMessage.setOnItemClickListener(new RunTextView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MessageModel messageModel = messageModels.get(position);
                if (null != messageModel && !StringUtil.isEmpty(messageModel.getMContent())) {
                    String url = messageModel.getMContent();
                    if (messageModel.getMContent().contains("readall.cn")) {
                        if (BaseApplication.getUserLocalStore(getContext()).getUserLoggedIn()) {
                            if (url.contains("?")) {
                                url += "&";
                            } else {
                                url += "?";
                            }
                            url += ("UserID=" + BaseApplication.getUserLocalStore(getContext()).getUserData().getUserID());
                        }
                    }
                    Intent intent = new Intent(getActivity(), Activity_BookDetail.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
        // Must run before InitData, because getAdList calls notifyDataSetChanged on the
        // swiperAdapter that this method creates.
        initBookShopSwiper();
        GridView gridview = (GridView) inflate.findViewById(R.id.grid_view);
        // Five shortcut tiles; their order is the position mapping used by gridClickListener.
        List<Model> dataList = new ArrayList<Model>();
        dataList.add(new Model(R.drawable.list, "榜单", "", ""));
        dataList.add(new Model(R.drawable.sort, "分类", "", ""));
        dataList.add(new Model(R.drawable.free, "免费", "", ""));
        dataList.add(new Model(R.drawable.magazine, "杂志", "", ""));
        dataList.add(new Model(R.drawable.gene, "VIP", "", ""));
        gridview.setAdapter(new GridHomeAdapter(getActivity(), dataList));
        gridview.setOnItemClickListener(gridClickListener);
        RecyclerView book_type_recyclerview = (RecyclerView) inflate.findViewById(R.id.recycler_view_book_type);
        book_type_recyclerview.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // Three columns match the three entries in bookTypes.
        book_type_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Placeholders shown until rankings 9, 1 and 11 reply. Those replies write with
        // set(index), so all three entries must exist beforehand.
        bookTypes = new ArrayList<>();
        bookTypes.add(0, new Model(0, "热门推荐", "", "2017最热畅销书"));
        bookTypes.add(1, new Model(0, "免费精品", "", "精选佳作 免费畅读"));
        bookTypes.add(2, new Model(0, "精品杂志", "", "杂志精选 一致更新"));
        homeBookTypeAdapter = new HomeBookTypeAdapter(getActivity(), bookTypes);
        homeBookTypeAdapter.setOnBookTypeClickListener(this);
        book_type_recyclerview.setAdapter(homeBookTypeAdapter);

        ivSearch = (ImageView) inflate.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        RecyclerViewForScrollView mBookrackRecyclerView = (RecyclerViewForScrollView) inflate.findViewById(R.id.recycler_view_book_detail);
        mBookShopDatas = new ArrayList<Data>();
        bookrackAdapter = new BookrackAdapter(getActivity(), mBookShopDatas);
        mBookrackRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBookrackRecyclerView.setAdapter(bookrackAdapter);
        // sectionAdLists must exist and initBookShop must seed four sections before InitData,
        // because the request chains it starts append to the first and index into the second.
        sectionAdLists = new ArrayList<>();
        initBookShop();
        InitData();
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the marquee that onPause stopped, but only once getMessages has filled
        // messages. On the first resume the list may still be empty; in that case the reply
        // handler in getMessages starts scrolling itself.
        if (messages != null && messages.size() > 0) {
            tvMessage.setTextList(messages);
            tvMessage.startAutoScroll();
        }
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        // Only FROM_TOP is handled. The scroll is posted twice, so smoothScrollTo runs after the
        // work already queued on the view's message loop when the event came, plus one more turn.
        switch (event.type) {
            case FROM_TOP:
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initBookShop() {
        // Resets mBookShopDatas to four placeholder sections with a title, a list-page URL and
        // empty book lists. The id in each URL (4, 1, 2, 3) is the ranking ID that later fills
        // that slot. LoadData's case 3 reads slot 3 and appends to its lists, so these lists must
        // not be null.
        mBookShopDatas.clear();
        Data data = new Data();
        data.setTitle("编辑推荐");
        data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=4&name=%25e7%25bc%2596%25e8%25be%2591%25e6%258e%25a8%25e8%258d%2590");
        data.setListOne(new ArrayList<>());
        data.setListTwo(new ArrayList<>());
        data.setListThree(new ArrayList<>());
        data.setListFour(new ArrayList<>());
        mBookShopDatas.add(data);

        data = new Data();
        data.setTitle("免费图书");
        data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=1&name=%25e5%2585%258d%25e8%25b4%25b9%25e5%259b%25be%25e4%25b9%25a6");
        data.setListOne(new ArrayList<>());
        data.setListTwo(new ArrayList<>());
        data.setListThree(new ArrayList<>());
        data.setListFour(new ArrayList<>());
        mBookShopDatas.add(data);

        data = new Data();
        data.setTitle("畅销杂志");
        data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=2&name=%u7545%u9500%u6742%u5FD7");
        data.setListOne(new ArrayList<>());
        data.setListTwo(new ArrayList<>());
        data.setListThree(new ArrayList<>());
        data.setListFour(new ArrayList<>());
        mBookShopDatas.add(data);

        data = new Data();
        data.setTitle("新书上架");
        data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=3&name=%u65B0%u4E66%u4E0A%u67B6");
        data.setListOne(new ArrayList<>());
        data.setListTwo(new ArrayList<>());
        data.setListThree(new ArrayList<>());
        data.setListFour(new ArrayList<>());
        mBookShopDatas.add(data);
    }

    /**
     * 初始化图片轮播
     */
    private void initBookShopSwiper() {
        mBookShopPagerView.setPlayDelay(3000);
        mBookShopPagerView.setAnimationDurtion(500);
        swiperAdapter = new SwiperAdapter(getActivity(), adlist);
        mBookShopPagerView.setAdapter(swiperAdapter);
        // position indexes adlist. Only a non-empty AdJump opens a page, and it gets the same
        // user-ID query suffix as marquee links when the user is logged in.
        mBookShopPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String adJump = adlist.get(position).getAdJump();
                if (!"".equals(adJump)) {
                    if (adJump.contains("readall.cn")) {
                        if (BaseApplication.getUserLocalStore(getContext()).getUserLoggedIn()) {
                            if (adJump.contains("?")) {
                                adJump += "&";
                            } else {
                                adJump += "?";
                            }
                            adJump += ("UserID=" + BaseApplication.getUserLocalStore(getContext()).getUserData().getUserID());
                        }
                    }
                    Intent i = new Intent();
                    i.setClass(getActivity(), Activity_BookDetail.class);
                    i.putExtra("url", adJump);
                    startActivity(i);
                }


            }

        });
        mBookShopPagerView.setHintView(new ColorPointHintView(getActivity(), Color.BLACK, Color.WHITE));
    }

    /**
     * 获取消息
     */
    private void getMessages() {
        // Clears both parallel lists and pushes the empty list to the marquee before the request,
        // so the marquee shows no titles from an earlier load while the new reply is pending.
        messageModels.clear();
        messages.clear();
        tvMessage.setTextList(messages);
        // This dialog is closed on the first line of the reply handler or in the error handler.
        MethodUtils.LoadingDialog(getActivity(), "正在加载");
        String url = AppConfig.BASE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    MethodUtils.loadingDialogDismiss();
                    JSONObject jsonObject = new JSONObject(s);
                    // Data is read before Status is checked, so a reply without a Data array ends
                    // in the catch and leaves the marquee empty. With a Status other than 1,
                    // nothing is added.
                    JSONArray array = jsonObject.getJSONArray("Data");
                    Log.d("remenx", s.toString());
                    if (jsonObject.getInt("Status") == 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            // The title and the model are appended in the same iteration, which
                            // keeps index i aligned across messages and messageModels.
                            messages.add(jsonObject1.getString("MTitle"));
                            MessageModel messageModel = new Gson().fromJson(jsonObject1.toString(), MessageModel.class);
                            messageModels.add(messageModel);
                        }
                        tvMessage.setTextList(messages);
                        tvMessage.startAutoScroll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("action", "GetPushmessage");

                param.put("MessageType", "1");

                // Messages are requested with a fixed UserID of 0, whoever is logged in.
                param.put("UserID", "0");
                return param;
            }
        };

        BaseApplication.getHttpQueue(getActivity()).add(stringRequest);
    }

    private void InitData() {
        // Empties each section's four book lists and clears isLoadMore. It then starts three
        // request chains that run concurrently: carousel ads, section ads that lead into LoadData,
        // and messages. The section-ad chain starts at type 15, so types 15, 16 and 17 fill
        // sectionAdLists indices 0 to 2 when all succeed.
        for (Data data : mBookShopDatas) {
            data.setListOne(new ArrayList<>());
            data.setListTwo(new ArrayList<>());
            data.setListThree(new ArrayList<>());
            data.setListFour(new ArrayList<>());
        }
        isLoadMore = false;
        getAdList();
        GetRankinglistTop3(15);
        getMessages();

    }

    /**
     * 获取轮播图
     */
    private void getAdList() {
        // Clears the list and notifies the adapter before the request, so the carousel stays empty
        // until the reply arrives instead of showing the previous ads.
        adlist.clear();
        swiperAdapter.notifyDataSetChanged();
        String url = AppConfig.BASE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("Status") == 1) {
                        JSONObject dataObject = jsonObject.getJSONObject("Data");
                        JSONArray array = dataObject.getJSONArray("ds");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            AdModel adModel = new AdModel();
                            adModel.setAdImgPath(AppConfig.formatUrl(jsonObject1.getString("AdImgPath")));
                            adModel.setAdJump(AppConfig.formatUrl(jsonObject1.getString("AdJump")));

                            adlist.add(adModel);
                        }
                        swiperAdapter.notifyDataSetChanged();
                    } else {
                        // MethodUtils holds one loading dialog, so this dismissal also closes a
                        // dialog shown by getMessages or LoadData.
                        MethodUtils.loadingDialogDismiss();
                        MethodUtils.MyToast(getActivity(), jsonObject.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    swiperAdapter.notifyDataSetChanged();
                    MethodUtils.loadingDialogDismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("action", "GetAdList");

                param.put("AdTypeID", "1");

                return param;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(stringRequest);
    }

    /**
     * Requests one page of ranking RankingID. Its reply fills the matching slot and then starts
     * the next ID in the order 1, 2, 3, 4, 9, 11, with page sizes 6, 10, 9, 1 and 1 for the
     * follow-ups. A reply whose Status is not 1 still advances the chain, while a parse exception
     * or a network error ends it. The adapters are mostly notified only at ID 11 or on error, so
     * the slots change without a redraw until then.
     */
    private void LoadData(final int RankingID, final int pageIndex, final int pageSize) {
        // The dialog is shown only when MethodUtils already holds one that is hidden; if no dialog
        // has been created yet, nothing is shown.
        if (MethodUtils.loadingDialog != null) {
            if (!MethodUtils.loadingDialog.isShowing()) {
                MethodUtils.LoadingDialog(getActivity(), "正在加载");
            }
        }
        String url = AppConfig.BASE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (MethodUtils.loadingDialog != null) {
                        if (!MethodUtils.loadingDialog.isShowing()) {
                            MethodUtils.LoadingDialog(getActivity(), "正在加载");
                        }
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    // Data is read before Status, so a missing array throws and the catch ends the
                    // chain.
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    if (jsonObject.getInt("Status") == 1) {
                        switch (RankingID) {
                            // Splits the page so the first three books go to ListOne and the rest
                            // go to ListFour. With PageSize 6 and six books that gives 3 and 3;
                            // with two books it gives 2 and 0. The section takes sectionAdLists
                            // index 0 when present and replaces slot 1.
                            case 1: {
                                Data data = new Data();
                                List<Model> List1 = new ArrayList<Model>();
                                List<Model> List2 = new ArrayList<Model>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    if (j < 3) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        // BookDetail holds HTML; Html.fromHtml(...).toString()
                                        // keeps only its text.
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        // getInt throws when BookID is missing or not numeric,
                                        // which sends the whole reply to the catch and ends the
                                        // chain.
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        model.setRid(1);
                                        List1.add(model);
                                    } else {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(1);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List2.add(model);
                                    }
                                }
                                data.setListFour(List2);
                                data.setListOne(List1);
                                data.setListTwo(new ArrayList<Model>());
                                data.setListThree(new ArrayList<Model>());
                                data.setTitle("免费图书");
                                data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=1&name=%25e5%2585%258d%25e8%25b4%25b9%25e5%259b%25be%25e4%25b9%25a6");
                                if (sectionAdLists.size() > 0) {
                                    data.setAdModelList(sectionAdLists.get(0));
                                } else {
                                    data.setAdModelList(new ArrayList<AdModel>());
                                }
                                mBookShopDatas.set(1, data);
                                // The next ranking is queued before the tile update below, so a
                                // JSON exception in that update still leaves the chain running.
                                LoadData(2, 1, 6);
                                if (isLoadMore) {
                                    MethodUtils.loadingDialogDismiss();
                                    bookrackAdapter.notifyDataSetChanged();
                                }
                                // The first book also becomes the tile at bookTypes index 1, but
                                // only when the page is not empty.
                                if (jsonArray.length() > 0) {
                                    bookTypes.set(1, new Model(R.drawable.book1, "免费精品", jsonArray.getJSONObject(0).getString("Author"), MethodUtils.delHTMLTag(jsonArray.getJSONObject(0).getString("BookName")), AppConfig.formatUrl(jsonArray.getJSONObject(0).getString("CoverImg"))));
                                }
                            }
                            break;
                            // Uses the same split as case 1 with PageSize 6, takes sectionAdLists
                            // index 1 and replaces slot 2. It then asks ranking 3 for page 1 with
                            // 10 books.
                            case 2: {
                                Data data = new Data();
                                List<Model> List1 = new ArrayList<Model>();
                                List<Model> List2 = new ArrayList<Model>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    if (j < 3) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(2);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List1.add(model);
                                    } else {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(2);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List2.add(model);
                                    }
                                }
                                data.setListOne(List1);
                                data.setListTwo(new ArrayList<Model>());
                                data.setListThree(new ArrayList<Model>());
                                data.setListFour(List2);
                                data.setTitle("畅销杂志");
                                data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=2&name=%u7545%u9500%u6742%u5FD7");
                                if (sectionAdLists.size() > 1) {
                                    data.setAdModelList(sectionAdLists.get(1));
                                } else {
                                    data.setAdModelList(new ArrayList<AdModel>());
                                }
                                mBookShopDatas.set(2, data);
                                LoadData(3, 1, 10);
                            }
                            break;
                            case 3: {
                                // Appends into the lists already in slot 3 instead of building new
                                // ones, which is how load-more pages accumulate. The test reads
                                // curIndex at reply time, not the pageIndex that was sent. On page
                                // 1 the first three books go to ListOne and the rest to ListFour;
                                // on later pages every book goes to ListFour. For example, page 1
                                // of 10 gives 3 and 7, and page 2 adds 10 more, so ListFour holds
                                // 17.
                                Data data = mBookShopDatas.get(3);
                                List<Model> List1 = data.getListOne();
                                List<Model> List2 = data.getListFour();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (curIndex == 1) {
                                        if (i < 3) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                            model.setRid(3);
                                            model.setBookId(jsonObject1.getInt("BookID"));
                                            List1.add(model);
                                        } else {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                            model.setRid(3);
                                            model.setBookId(jsonObject1.getInt("BookID"));
                                            List2.add(model);
                                        }
                                    } else {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        model.setRid(3);
                                        List2.add(model);
                                    }
                                }
                                data.setListOne(List1);
                                data.setListFour(List2);
                                data.setListTwo(new ArrayList<Model>());
                                data.setListThree(new ArrayList<Model>());
                                data.setTitle("新书上架");
                                data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=3&name=%u65B0%u4E66%u4E0A%u67B6");
                                if (sectionAdLists.size() > 2) {
                                    data.setAdModelList(sectionAdLists.get(2));
                                } else {
                                    data.setAdModelList(new ArrayList<AdModel>());
                                }
                                mBookShopDatas.set(3, data);
                                // Each ranking-3 reply resets the bound that onLoadMore checks.
                                // The chain then continues to 4, 9 and 11 even on a load-more
                                // page, which rebuilds slot 0 and the tiles.
                                pageCount = jsonObject.getInt("PageCount");
                                LoadData(4, 1, 9);
                            }
                            break;
                            case 4: {
                                // Fills slot 0. The first three books go to ListOne and the rest
                                // to ListThree rather than ListFour, with no section ads. With
                                // PageSize 9 that gives 3 and 6.
                                Data data = new Data();
                                List<Model> List1 = new ArrayList<Model>();
                                List<Model> List2 = new ArrayList<Model>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (i < 3) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(4);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List1.add(model);
                                    } else {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(4);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List2.add(model);
                                    }
                                }
                                data.setListOne(List1);
                                data.setListThree(List2);
                                data.setListTwo(new ArrayList<Model>());
                                data.setListFour(new ArrayList<Model>());
                                data.setTitle("编辑推荐");
                                data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=4&name=%25e7%25bc%2596%25e8%25be%2591%25e6%258e%25a8%25e8%258d%2590");
                                data.setAdModelList(new ArrayList<AdModel>());
                                mBookShopDatas.set(0, data);
                                LoadData(9, 1, 1);
                            }
                            break;
                            case 5: {
                                Data data = new Data();
                                List<Model> List1 = new ArrayList<Model>();
                                List<Model> List2 = new ArrayList<Model>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (i < 3) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(5);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List1.add(model);
                                    } else {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Model model = new Model(jsonObject1.getString("BookName"), jsonObject1.getString("Author"), Html.fromHtml(jsonObject1.getString("BookDetail")).toString(), AppConfig.formatUrl(jsonObject1.getString("CoverImg")));
                                        model.setRid(5);
                                        model.setBookId(jsonObject1.getInt("BookID"));
                                        List2.add(model);
                                    }
                                }
                                data.setListOne(List1);
                                data.setListThree(List2);
                                data.setListTwo(new ArrayList<Model>());
                                data.setListFour(new ArrayList<Model>());
                                data.setTitle("私人订制");
                                data.setUrl(AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=4&name=%u699C%u5355%u63A8%u8350");
                                data.setImgJump(mBookShopDatas.get(1).getImgJump());
                                data.setImgUrl(mBookShopDatas.get(1).getImgUrl());
                                mBookShopDatas.set(1, data);
                            }
                            break;
                            case 9:
                                // Only the first book is used, replacing tile 0; ranking 11 is
                                // then asked for a single book.
                                if (jsonArray.length() > 0) {
                                    bookTypes.set(0, new Model(R.drawable.book1, "热门推荐", jsonArray.getJSONObject(0).getString("Author"), MethodUtils.delHTMLTag(jsonArray.getJSONObject(0).getString("BookName")), AppConfig.formatUrl(jsonArray.getJSONObject(0).getString("CoverImg"))));
                                }
                                LoadData(11, 1, 1);
                                break;
                            case 11:
                                // This is the end of the chain. It closes the shared dialog and
                                // notifies both adapters, so every slot replaced earlier is
                                // redrawn at once.
                                if (jsonArray.length() > 0) {
                                    bookTypes.set(2, new Model(R.drawable.book1, "精品杂志", jsonArray.getJSONObject(0).getString("Author"), MethodUtils.delHTMLTag(jsonArray.getJSONObject(0).getString("BookName")), AppConfig.formatUrl(jsonArray.getJSONObject(0).getString("CoverImg"))));
                                }
                                MethodUtils.loadingDialogDismiss();
                                homeBookTypeAdapter.notifyDataSetChanged();
                                bookrackAdapter.notifyDataSetChanged();
                                break;
                        }
                    } else {
                        // A Status other than 1 skips the slot update but requests the same next
                        // ID as the success path, so one empty ranking does not stop the later
                        // sections. At ID 11 it still closes the dialog and redraws.
                        switch (RankingID) {
                            case 1:
                                LoadData(2, 1, 6);
                                break;
                            case 2:
                                LoadData(3, 1, 10);
                                break;
                            case 3:
                                LoadData(4, 1, 9);
                                break;
                            case 4:
                                LoadData(9, 1, 1);
                                break;
                            case 9:
                                LoadData(11, 1, 1);
                                break;
                            case 11:
                                MethodUtils.loadingDialogDismiss();
                                homeBookTypeAdapter.notifyDataSetChanged();
                                bookrackAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                } catch (Exception e) {
                    MethodUtils.loadingDialogDismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shows whatever sections were filled before the failure. No further IDs are
                // requested after this. A failed load-more gives its page back, so the next pull
                // asks for it again.
                if (isLoadMore && curIndex > 1)
                    curIndex -= 1;
                homeBookTypeAdapter.notifyDataSetChanged();
                bookrackAdapter.notifyDataSetChanged();
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                // Every request in this class posts to the same BASE_URL; the action value selects
                // the operation, and Volley sends this map as the form body of the POST.
                param.put("action", "GetAppRankList");

                param.put("RankingID", RankingID + "");

                param.put("PageIndex", pageIndex + "");

                param.put("PageSize", pageSize + "");

                return param;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(stringRequest);
    }

    /**
     * 获取广告列表，依次请求后续广告类型，最后加载榜单数据
     *
     * @param AdTypeID 广告类型
     */
    public void GetRankinglistTop3(final int AdTypeID) {
        // Fetches the ad list for one section per call and follows 14, 15, 16, 17, then calls
        // LoadData(1, 1, 6) after type 17; any other ID ends the chain. A Status other than 1
        // appends nothing but still advances. An exception or network error stops both this chain
        // and the ranking chain, so the sections keep their placeholders.
        String url = AppConfig.BASE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("Status") == 1) {
                        JSONObject dataObject = jsonObject.getJSONObject("Data");
                        JSONArray array = dataObject.getJSONArray("ds");
                        List<AdModel> adModelList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            AdModel adModel = new AdModel();
                            adModel.setAdImgPath(CommonUtil.getResourcePath(jsonObject1.getString("AdImgPath")));
                            adModel.setAdJump(CommonUtil.getResourcePath(jsonObject1.getString("AdJump")));
                            adModelList.add(adModel);
                        }
                        // Lists are appended in ID order, because the next type is requested only
                        // from this handler after the current reply has been processed.
                        sectionAdLists.add(adModelList);
                        bookrackAdapter.notifyDataSetChanged();
                        swiperAdapter.notifyDataSetChanged();
                    } else {
                        MethodUtils.loadingDialogDismiss();
                    }
                    if (AdTypeID == 14) {
                        GetRankinglistTop3(15);
                    } else if (AdTypeID == 15) {
                        GetRankinglistTop3(16);
                    } else if (AdTypeID == 16) {
                        GetRankinglistTop3(17);
                    } else if (AdTypeID == 17) {
                        LoadData(1, 1, 6);
                    }
                } catch (Exception e) {
                    MethodUtils.loadingDialogDismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("action", "GetAdList");

                param.put("AdTypeID", AdTypeID + "");

                return param;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(stringRequest);
    }

    @Override
    public void onBookTypeClickListener(View view, int position) {
        // Positions follow bookTypes. The ids in these URLs (9, 1 and 11) are the ranking IDs
        // whose first book fills tiles 0, 1 and 2.
        Intent intent = new Intent(getActivity(), Activity_BookDetail.class);
        switch (position) {
            case 0:
                intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=9&name=%u70ED%u95E8%u63A8%u8350");
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=1&name=%u514D%u8D39%u7CBE%u54C1");
                startActivity(intent);
                break;
            case 2:
                intent.putExtra("url", AppConfig.HostUrl + "/Pages_App/bookMall/bangdanDetail.aspx?id=11&name=%u7CBE%u54C1%u6742%u5FD7");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Advances to the next ranking-3 page. For example, with pageCount 3, pulls ask for pages
        // 2 and 3, and the next pull finds 4 past 3 and only toasts. curIndex keeps its advanced
        // value in that case; only onRefresh sets it back to 1. The indicator is cleared at once,
        // while the reply appends to slot 3 later.
        isLoadMore = true;
        curIndex += 1;
        if (curIndex <= pageCount) {
            LoadData(3, curIndex, 10);
        } else {
            MethodUtils.MyToast(getActivity(), "没有更多了");
        }
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // Order matters here. isLoadMore and curIndex are reset and sectionAdLists emptied before
        // InitData, so the new ad replies land at indices 0 to 2 and the first ranking-3 reply is
        // treated as page 1. initBookShop supplies fresh section objects, so case 3 appends to
        // empty lists.
        isLoadMore = false;
        curIndex = 1;
        sectionAdLists.clear();
        initBookShop();
        InitData();
        // The refresh indicator is cleared right away while the requests started above are still
        // in flight.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), BookShopSearchActivity.class));
                break;
        }
    }

    @Override
    public void onPause() {
        // Stops the marquee while the fragment is paused; onResume restarts it when titles are
        // loaded.
        tvMessage.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
