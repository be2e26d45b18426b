/*
 * Shows one channel's essays as a list with an ad row on top, fetched in pages from the server for
 * the label code passed to newInstance. initPrepare reads the code, initView builds the list with
 * a placeholder at index 0, and initData sends the ad request and the first page request side by
 * side. Both answers write into essayModels: the ad entry replaces index 0 and essays are appended
 * after it. Pull-to-refresh resets the list and page number, load-more asks for the next page
 * until PageCount is reached, and an EventBus event scrolls back to the top.
 */
package com.talmevia.sc.essay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.EssayAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.AdModel;
import com.talmevia.sc.model.EssayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private List<EssayModel> essayModels;
    private EssayAdapter essayAdapter;
    private List<AdModel> ads = new ArrayList<>();
    /**
     * 1-based page number sent as PageIndex.
     */
    private int curIndex = 1;
    /**
     * Total pages from the last successful answer; 0 until one arrives.
     */
    private int countPage;
    /**
     * A String because it goes straight into the request parameters.
     */
    public static final String PAGE_SIZE = "10";
    public String code;

    public static ChannelFragment newInstance(String code) {
        ChannelFragment channelFragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", code);
        channelFragment.setArguments(bundle);
        return channelFragment;
    }

    @Override
    protected void initPrepare() {
        // Needs the Bundle set by newInstance; without it getArguments returns null and this line
        // throws.
        code = getArguments().getString("data");

    }

    @Override
    protected void initData() {


        getAds();
        loadData();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_channel, container, false);
        EventBus.getDefault().register(this);
        initView(fragment);
        return fragment;
    }

    private void initView(View v) {
        essayModels = new ArrayList<>();
        // The placeholder lets the ad answer always replace slot 0, whether it arrives before or
        // after the first essay page.
        essayModels.add(new EssayModel());
        essayAdapter = new EssayAdapter(getActivity(), essayModels);
        swipeToLoadLayout = (SwipeToLoadLayout) v.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(essayAdapter);
    }

    private void getAds() {
        String postUrl = AppConfig.BASE_URL;
        StringRequest request = new StringRequest(Request.Method.POST, postUrl, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Data and ds are read before Status is checked, so an answer without them goes
                // straight to the catch and shows no toast.
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("ds");
                int Status = jsonObject.getInt("Status");
                if (Status == 1) {
                    if (jsonArray.length() > 0) {
                        // Each answer replaces the ads, so a page rebuilt by the channel editor
                        // shows each ad once.
                        ads.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ds = jsonArray.getJSONObject(i).toString();
                            AdModel adModel = new Gson().fromJson(ds, AdModel.class);
                            ads.add(adModel);
                        }
                        EssayModel adEssayModel = new EssayModel();
                        adEssayModel.setAdModels(ads);
                        // Index 0 is the placeholder after initView or onRefresh; the add branch
                        // covers only an empty list.
                        if (essayModels.size() > 0) {
                            essayModels.set(0, adEssayModel);
                        } else {
                            essayModels.add(adEssayModel);
                        }
                        essayAdapter.notifyDataSetChanged();
                    }
                } else {
                    MethodUtils.MyToast(getActivity(), jsonObject.getString("SuccessStr"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // getAds opens no dialog itself; this closes the one loadData opened, if still
            // showing.
            MethodUtils.loadingDialogDismiss();
            MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "GetAdList");
                params.put("AdTypeID", "19");
                return params;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(request);
    }

    private void loadData() {
        String postUrl = AppConfig.BASE_URL;
        MethodUtils.LoadingDialog(getActivity(), "正在加载...");
        StringRequest request = new StringRequest(Request.Method.POST, postUrl, response -> {
            try {
                MethodUtils.loadingDialogDismiss();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                int Status = jsonObject.getInt("Status");
                if (Status == 1) {
                    // Refreshed on each successful page so onLoadMore compares against the latest
                    // total.
                    countPage = jsonObject.getInt("PageCount");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String ds = jsonArray.get(i).toString();
                            EssayModel essayModel = new Gson().fromJson(ds, EssayModel.class);
                            // Essays go after the ad slot and any earlier pages, so page 2 follows
                            // page 1.
                            essayModels.add(essayModel);
                        }
                    }
                } else {
                    // A failed load-more gives its page back, so the next pull asks for it again.
                    if (curIndex > 1) {
                        curIndex -= 1;
                    }
                    MethodUtils.MyToast(getActivity(), jsonObject.getString("SuccessStr"));
                }
                essayAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try, so both spinners stop even when parsing threw.
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        }, error -> {
            error.printStackTrace();
            // A network error steps the page back just as a non-1 Status does; page 1 is never
            // lowered.
            if (curIndex > 1) {
                curIndex -= 1;
            }
            MethodUtils.loadingDialogDismiss();
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false );
            MethodUtils.MyToast(getActivity(), "请求失败，请检查网络状态后重试！");
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "GetSingleSelectedList");
                params.put("PageSize", PAGE_SIZE);
                // Sends the page onLoadMore just advanced to, or 1 after a refresh.
                params.put("PageIndex", String.valueOf(curIndex));
                params.put("BookLabelID", code);
                return params;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(request);
    }

    @Override
    public void onRefresh() {
        curIndex = 1;
        // Clearing here stops a refresh from stacking new ads and essays on the old ones; the
        // placeholder keeps index 0 for the ad row again.
        ads.clear();
        essayModels.clear();
        essayModels.add(new EssayModel());
        essayAdapter.notifyDataSetChanged();
        // Both requests run again in parallel; whichever returns first fills only its own part of
        // the list.
        getAds();
        loadData();
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        switch (event.type) {
            case FROM_TOPqing:
                // Other event types are ignored.
                recyclerView.scrollToPosition(0);
                break;
        }

    }

    @Override
    public void onLoadMore() {
        // With countPage 3, curIndex 3 shows the toast and stops the spinner, while curIndex 2
        // becomes 3 and page 3 is fetched. Before any page has loaded countPage is 0, so a pull
        // only shows the toast.
        if (curIndex >= countPage) {
            Toast.makeText(getActivity(), "已经加载全部数据", Toast.LENGTH_SHORT).show();
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            // Raised before the request so getParams sends the new page; both failure paths in
            // loadData lower it again.
            curIndex += 1;
            loadData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
