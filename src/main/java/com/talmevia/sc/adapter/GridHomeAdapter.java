/*
 * Fills the shop's grid from Model items, with each tile showing a local drawable and a title;
 * getView reuses the tile view but looks up its two children on every call.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmevia.sc.R;
import com.talmevia.sc.model.Model;

import java.util.List;

/**
 * The book shop's shortcut tiles: an icon over its title.
 */
public class GridHomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Model> mModels;

    public GridHomeAdapter(Context context, List<Model> models) {
        mContext = context;
        mModels = models;
    }

    @Override
    public int getCount() {
        // A null list gives zero tiles, so getItem and getView are never reached then.
        return mModels != null ? mModels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a missing view is inflated; a reused one keeps its layout and just gets new
            // content below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_home, parent, false);
        }
        Model model = mModels.get(position);
        ((ImageView) convertView.findViewById(R.id.image_view)).setImageResource(model.getImgRes());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
        return convertView;
    }
}
