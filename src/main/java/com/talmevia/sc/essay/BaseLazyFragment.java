package com.talmevia.sc.essay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A pager page that loads its data only once it is shown: initView builds the view, initPrepare
 * runs right after it, and initData runs the first time the page is visible with its view built
 * (again after the view is rebuilt). onInvisible runs when a built page is hidden.
 */
public abstract class BaseLazyFragment extends Fragment {

    private boolean isPrepared;
    private boolean isLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container, savedInstanceState);
        isPrepared = true;
        isLoaded = false;
        initPrepare();
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        } else if (isPrepared) {
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
    }

    private void lazyLoad() {
        if (isPrepared && !isLoaded && getUserVisibleHint()) {
            isLoaded = true;
            initData();
        }
    }

    protected abstract void initPrepare();

    protected abstract void initData();

    protected abstract void onInvisible();

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
