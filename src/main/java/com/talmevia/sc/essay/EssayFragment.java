/*
 * Shows a tabbed pager of channels and keeps two channel lists, selected and unselected, in step
 * with a server list and with SharedPreferences. On first load the saved lists are read and a POST
 * asks the server for its labels. New server channels are added to the selected list, channels the
 * server no longer lists are dropped, and one ChannelFragment is built per selected channel. The
 * add button opens a ChannelDialogFragment that reports moves back through the OnChannelListener
 * methods, each of which edits the lists, saves them and refreshes the adapter.
 */
package com.talmevia.sc.essay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.ChannelPagerAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.model.Channel;
import com.talmevia.sc.utils.CommonUtil;
import com.talmevia.sc.view.ColorTrackTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives channel edits from the dialog through OnChannelListener and handles the add button
 * click itself.
 */
public class EssayFragment extends Fragment implements OnChannelListener, View.OnClickListener {

    private ViewPager mVp;
    ColorTrackTabLayout tab;
    /**
     * Pages for the pager, built from mSelectedDatas in the same order and moved or removed with
     * the same indices as that list.
     */
    private List<BaseLazyFragment> mFragments;
    /**
     * Channels shown as tabs; public and replaced wholesale by initChannel, so any holder of the
     * old list object does not see later changes.
     */
    public List<Channel> mSelectedDatas = new ArrayList<>();
    public List<Channel> mUnSelectedDatas = new ArrayList<>();
    private ChannelPagerAdapter mTitlePagerAdapter;
    private ImageView imgAdd;
    /**
     * Set in onResume and cleared in onStop; together with hasVisible it decides whether loadData
     * is called.
     */
    private boolean hasCreated;
    private boolean hasVisible;
    /**
     * Makes loadData do its work once per fragment instance; later calls return at once.
     */
    private boolean isFirst = true;

    public EssayFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_essay, container, false);
        initView(rootView);
        // Starts the first load straight away, so the loadData calls from onResume and
        // setUserVisibleHint find isFirst false and do nothing for this instance.
        loadData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasCreated is set just before the check, so here the load depends only on whether the
        // page is marked visible.
        hasCreated = true;
        if (hasCreated && hasVisible)
            loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager passes true when this page comes on screen; loading also needs the fragment to
        // be resumed, since onStop clears hasCreated.
        if (isVisibleToUser) {
            hasVisible = true;
            if (hasCreated && hasVisible)
                loadData();
        } else {
            hasVisible = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hasCreated = false;
    }

    private void initView(View rootView) {
        imgAdd = rootView.findViewById(R.id.img_add);
        imgAdd.setOnClickListener(this);
        mVp = rootView.findViewById(R.id.view_pager);
        tab = rootView.findViewById(R.id.tab);
        // Left and right tab padding of 10 dp each, converted to pixels.
        tab.setTabPaddingLeftAndRight(CommonUtil.dip2px(10), CommonUtil.dip2px(10));
        tab.setupWithViewPager(mVp);
        // Posted so it runs after layout, when measured widths are set; before that both widths
        // read as zero. The tab strip's minimum width becomes its own width plus the add button's
        // width.
        tab.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup mTabStrip = (ViewGroup) tab.getChildAt(0);
                mTabStrip.setMinimumWidth(mTabStrip.getMeasuredWidth() + imgAdd.getMeasuredWidth());
            }
        });
        tab.setSelectedTabIndicatorHeight(0);
        mFragments = new ArrayList<>();
        // Built on the list objects that exist now; initChannel later sets a fresh adapter on the
        // replaced lists.
        mTitlePagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
        mVp.setAdapter(mTitlePagerAdapter);
        // Keeps one page on each side of the current page alive.
        mVp.setOffscreenPageLimit(1);
    }

    @Override
    public void onItemMove(int starPos, int endPos) {
        // Both lists are moved with the same indices so each page stays with its channel; for
        // example [A, B, C] moved from 0 to 2 becomes [B, C, A] in both.
        listMove(mSelectedDatas, starPos, endPos);
        listMove(mFragments, starPos, endPos);
        mTitlePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMoveToMyChannel(int starPos, int endPos) {
        // starPos indexes the unselected list and endPos the selected list; the choice is saved
        // before the page is created.
        Channel channel = mUnSelectedDatas.remove(starPos);
        mSelectedDatas.add(endPos, channel);
        saveSP();
        // The new page is appended at the end of mFragments.
        mFragments.add(ChannelFragment.newInstance(channel.titleCode));
        mTitlePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMoveToOtherChannel(int starPos, int endPos) {
        Channel channel = mSelectedDatas.remove(starPos);
        mUnSelectedDatas.add(endPos, channel);
        saveSP();
        // Drops the page at starPos, the same index the channel was just removed from in
        // mSelectedDatas.
        mFragments.remove(starPos);
        mTitlePagerAdapter.notifyDataSetChanged();
    }


    /**
     * endPos is an index in the list after the removal, so moving to the last place uses size
     * minus one. It saves after every move, so onItemMove writes the preferences twice.
     */
    private void listMove(List list, int starPos, int endPos) {
        Object o = list.get(starPos);
        list.remove(starPos);
        list.add(endPos, o);
        saveSP();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_add) {
            ChannelDialogFragment dialogFragment = ChannelDialogFragment.newInstance(mSelectedDatas, mUnSelectedDatas);
            dialogFragment.setOnChannelListener(this);
            // The dismiss listener refits the tab strip to whatever tabs the dialog left.
            dialogFragment.show(getChildFragmentManager(), "CHANNEL");
            dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tab.setCurrentItem(tab.getSelectedTabPosition());
                    ViewGroup mTabStrip = (ViewGroup) tab.getChildAt(0);
                    // The old minimum is cleared first, or the measure below would report at least
                    // the old widened width; an UNSPECIFIED measure then gives the strip's natural
                    // width for the current tabs, and the button width is added again.
                    mTabStrip.setMinimumWidth(0);
                    int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    mTabStrip.measure(spec, spec);
                    mTabStrip.setMinimumWidth(mTabStrip.getMeasuredWidth() + imgAdd.getMeasuredWidth());
                }
            });
        }
    }

    private void initChannel() {
        // These assignments replace the list objects. Any adapter built on the old lists is not
        // updated, which is why a new adapter is set after loading, whatever the answer.
        mSelectedDatas = getSPSelectedChannels();
        mUnSelectedDatas = getSPUnSelectedChannels();
        // POSTs to AppConfig.BASE_URL; Volley calls both listeners on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.BASE_URL, response -> {
            // The answer can arrive after the fragment is detached, when getActivity and
            // getChildFragmentManager can no longer be used.
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status 1 means success; any other status shows the server's SuccessStr text as a
                // toast.
                if (jsonObject.getInt("Status") == 1) {
                    // With an empty ds nothing is synced, and the pager shows the saved channels.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("ds");
                    if (jsonArray.length() > 0) {
                        List<Channel> serverChannels = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each ds entry becomes a Channel from its label name and label ID; a
                            // missing field throws into the catch, so syncChannels is skipped and
                            // the lists stay as read from preferences.
                            String BookLabelID = jsonArray.getJSONObject(i).getString("BookLabelID");
                            String BookLabelName = jsonArray.getJSONObject(i).getString("BookLabelName");
                            Channel channel = new Channel(BookLabelName, BookLabelID);
                            serverChannels.add(channel);
                        }
                        // A snapshot of both saved lists taken before syncChannels edits them, so
                        // channels added by the sync are not checked again for removal.
                        List<Channel> localChannels = new ArrayList<>();
                        localChannels.addAll(mSelectedDatas);
                        localChannels.addAll(mUnSelectedDatas);
                        syncChannels(serverChannels, localChannels);
                    }
                } else {
                    MethodUtils.MyToast(getActivity(), jsonObject.getString("SuccessStr"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure answer or an unreadable one leaves the saved channels to show.
            mFragments.clear();
            for (int i = 0; i < mSelectedDatas.size(); i++) {
                ChannelFragment channelFragment = ChannelFragment.newInstance(mSelectedDatas.get(i).titleCode);
                mFragments.add(channelFragment);
            }
            mTitlePagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
            mVp.setAdapter(mTitlePagerAdapter);

        }, error -> {
            if (!isAdded()) {
                return;
            }
            // 请求失败时使用本地保存的频道
            mSelectedDatas = getSPSelectedChannels();
            mUnSelectedDatas = getSPUnSelectedChannels();
            mFragments.clear();
            for (int i = 0; i < mSelectedDatas.size(); i++) {
                ChannelFragment channelFragment = ChannelFragment.newInstance(mSelectedDatas.get(i).titleCode);
                mFragments.add(channelFragment);
            }
            mTitlePagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), mFragments, mSelectedDatas);
            mVp.setAdapter(mTitlePagerAdapter);
            MethodUtils.loadingDialogDismiss();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The form body carries only the action name.
                params.put("action", "GetBookByLabelScreen");
                return params;
            }
        };
        BaseApplication.getHttpQueue(getActivity()).add(stringRequest);
    }

    /**
     * 首次加载频道数据
     */
    private void loadData() {
        if (isFirst) {
            // Empties the lists the first adapter was built on, before initChannel replaces them.
            mUnSelectedDatas.clear();
            mSelectedDatas.clear();
            //获取服务器频道列表
            initChannel();
            isFirst = false;
        }
    }

    /**
     * Adds each server channel missing from both local lists to the end of the selected list, then
     * removes each local channel the server no longer lists from whichever list holds it;
     * membership uses Channel.equals. Example: selected [A, B], unselected [C], server [A, C, D]:
     * D is appended giving [A, B, D], then B is dropped, leaving [A, D] and [C]. The result is
     * saved.
     */
    private void syncChannels(List<Channel> serverChannels, List<Channel> localChannels) {
        for (int i = 0; i < serverChannels.size(); i++) {
            Channel serverChannel = serverChannels.get(i);
            if (!localChannels.contains(serverChannel)) {
                mSelectedDatas.add(serverChannel);
            }
        }
        for (Channel localChannel : localChannels) {
            if (!serverChannels.contains(localChannel)) {
                if (mSelectedDatas.contains(localChannel)) {
                    mSelectedDatas.remove(localChannel);
                } else if (mUnSelectedDatas.contains(localChannel)) {
                    mUnSelectedDatas.remove(localChannel);
                }
            }
        }
        saveSP();
    }

    private List<Channel> getSPSelectedChannels() {
        List<Channel> buffer = new ArrayList<>();
        // Reads the JSON that saveSP writes under the same preferences file and key.
        String localJsonString = getActivity().getSharedPreferences("sc", Activity.MODE_PRIVATE).getString("SelectChannels", "");
        // Parsed as a raw List, so each entry is a LinkedTreeMap and every JSON number comes back
        // as a Double; a null result leaves the list empty.
        List<LinkedTreeMap<String, Object>> localChannelList = (List<LinkedTreeMap<String, Object>>) new Gson().fromJson(localJsonString, List.class);
        if (localChannelList != null) {
            for (int i = 0; i < localChannelList.size(); i++) {
                try {
                    LinkedTreeMap<String, Object> map = localChannelList.get(i);
                    String title = (String) map.get("title");
                    String titleCode = (String) map.get("titleCode");
                    // itemType is read as a Double and cut to int; if it is missing or any cast
                    // fails, only that entry is skipped.
                    int itemType = Double.valueOf((Double) map.get("itemType")).intValue();
                    Channel localChannel = new Channel(itemType, title, titleCode);
                    buffer.add(localChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    private List<Channel> getSPUnSelectedChannels() {
        List<Channel> unSelectedDatas = new ArrayList<>();
        // Same parsing as getSPSelectedChannels, for the unselected key.
        String localJsonString = getActivity().getSharedPreferences("sc", Activity.MODE_PRIVATE).getString("UnSelectChannels", "");
        List<LinkedTreeMap<String, Object>> localChannelList = (List<LinkedTreeMap<String, Object>>) new Gson().fromJson(localJsonString, List.class);
        if (localChannelList != null) {
            for (int i = 0; i < localChannelList.size(); i++) {
                try {
                    LinkedTreeMap<String, Object> map = localChannelList.get(i);
                    String title = (String) map.get("title");
                    String titleCode = (String) map.get("titleCode");
                    int itemType = Double.valueOf((Double) map.get("itemType")).intValue();
                    Channel localChannel = new Channel(itemType, title, titleCode);
                    unSelectedDatas.add(localChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return unSelectedDatas;
    }

    private void saveSP() {
        Gson gson = new Gson();
        // The readers above expect each saved entry to have fields named title, titleCode and
        // itemType.
        String selectChannels = gson.toJson(mSelectedDatas);
        String unSelectChannels = gson.toJson(mUnSelectedDatas);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("sc", Activity.MODE_PRIVATE).edit();
        editor.putString("SelectChannels", selectChannels);
        editor.putString("UnSelectChannels", unSelectChannels);
        // apply writes to disk in the background; the new values can be read from these
        // preferences at once.
        editor.apply();
    }


}
