/*
 * Adapts a list of string maps to the group list. Each map gives the row's title from "Title", its
 * count from "Numbers" shown with 本, and its view type from "type". Both types use the same
 * layout; the type only keeps the user's groups apart from the fixed ones for the list that shows
 * them.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmevia.sc.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shelf groups: each row shows "Title" and "Numbers". Rows whose "type" is "1" are the user's own
 * groups and have view type 1, which gets them a swipe menu; the fixed rows have type 0.
 */
public class GroupAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<HashMap<String, String>> mDataList;

    public GroupAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
        layoutInflater = LayoutInflater.from(context);
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any "type" other than exactly "1", including a missing one, gives type 0.
        return "1".equals(mDataList.get(position).get("type")) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, so that each type is recycled from its
        // own pool.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view comes from the same type's pool and is refilled below.
            convertView = layoutInflater.inflate(R.layout.item_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_title)).setText(mDataList.get(position).get("Title"));
        ((TextView) convertView.findViewById(R.id.tv_group_numbers)).setText(mDataList.get(position).get("Numbers") + "本");
        return convertView;
    }
}
