/*
 * Caches child view lookups per row view: a SparseArray kept in the row's tag under a fixed key
 * maps view ids to children, so findViewById runs once per found id.
 */
package com.app.base.ui.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器通用的ViewHolder
 */
public class CommonViewHolder {
	
	private static final int key=-1000;

	@SuppressWarnings("unchecked")
	public static <T extends View> T getViewFromCache(View vi, int id) {
		SparseArray<View> views=(SparseArray<View>) vi.getTag(key);
		if(views==null){
			views=new SparseArray<View>();
			vi.setTag(key, views);
		}
		
		View child=views.get(id);
		if(child==null){
			child=vi.findViewById(id);
			views.put(id, child);
		}
		return (T)child;
	}
}
