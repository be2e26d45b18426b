/*
 * A generic list adapter that hands each row's rendering to a DataPublisher and, as a scroll
 * listener, keeps a busy flag that is true only while the list is flinging.
 */
package com.app.base.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 适配器子类
 */
public class Adapter <T> extends BaseListAdapter<T> implements AbsListView.OnScrollListener{
	
	/**正在滚动*/
	private boolean isBusy=false;
	
	private DataPublisher dataPublisher;

	public Adapter(Activity instance, List<T> data, int layoutId, LinearLayout emptyLayout) {
		super(instance, data, layoutId, emptyLayout);
	}

	@Override
	public View getRowView(int position, View convertView, ViewGroup parent) {
		// Without a publisher the recycled view is returned unchanged, which is null when the list
		// has no view to reuse.
		if(dataPublisher==null)
			return convertView;
		return dataPublisher.publishToView(position, convertView, this);
	}
	
	/**
	 * Only swaps the list reference; the adapter is not notified here.
	 */
	public void setData(List<T>list){
		data=list;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and touch scrolling both clear the flag, and only a fling sets it.
		switch(scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(isBusy){
					isBusy=false;
				}
				break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isBusy=false;
				break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isBusy=true;
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	public void setDataPublisher(DataPublisher dataPublisher) {
		this.dataPublisher = dataPublisher;
	}
}
