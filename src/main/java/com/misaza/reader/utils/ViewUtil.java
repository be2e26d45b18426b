/*
 * Looks up child views of a row or container, caching each result in the parent's keyed tags so
 * repeated lookups skip findViewById. The typed helpers cast the cached view, so a wrong id type
 * throws ClassCastException.
 */
package com.misaza.reader.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    public static ImageView findImageView(View mainView, int subViewId) {
        return (ImageView) ViewUtil.findView(mainView, subViewId);
    }

    public static TextView findTextView(View mainView, int subViewId) {
        return (TextView) ViewUtil.findView(mainView, subViewId);
    }

    public static View findView(View mainView, int subViewId) {
        // The subview id doubles as the tag key, and Android requires such keys to be resource
        // ids. A null result from findViewById is cached as null, so the search repeats on the
        // next call.
        View subView = (View) mainView.getTag(subViewId);
        if (subView == null) {
            subView = mainView.findViewById(subViewId);
            mainView.setTag(subViewId, subView);
        }
        return subView;
    }

    public static void setSubviewText(View mainView, int subViewId, String text) {
        TextView subTextView = ViewUtil.findTextView(mainView, subViewId);
        subTextView.setText(text);
    }
}
