package com.talmevia.sc.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talmevia.sc.essay.BaseLazyFragment;
import com.talmevia.sc.model.Channel;

import java.util.List;

/**
 * Page count comes from the fragment list, while titles come from the channel list at the same
 * index. The two lists must line up and be at least as long as each other.
 */
public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseLazyFragment> fragments;
    private List<Channel> mChannels;

    public ChannelPagerAdapter(FragmentManager fm, List<BaseLazyFragment> list,List<Channel> channels) {
        super(fm);
        fragments = list;
        mChannels = channels;
    }

    @Override
    public BaseLazyFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** Pages are rebuilt on every change, so a moved or removed channel does not leave its page behind. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * A rebuilt page is the same fragment as before, which the base class does not show again, so
     * the page on screen is marked visible here and loads as a newly opened tab does.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((Fragment) object).setUserVisibleHint(true);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null channel list gives every page an empty title.
        return mChannels == null ?"":mChannels.get(position).title;
    }
}
