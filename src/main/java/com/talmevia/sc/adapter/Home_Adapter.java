/*
 * Binds a list of BookModel entries to cells for an Android AdapterView, picking one of four
 * layouts from a single adapter-wide mode rather than per item. getView inflates a cell once,
 * caches its child views in a ViewHolder stored as the view tag, and then on every call fills the
 * name and cover, plus author and HTML-rendered detail in the richer layout. Mode 2, and any mode
 * other than 0, 1 and 2, also shows a delete icon. Tapping that icon sends the bound position to
 * the listener given through setDelClick, so that listener must be set before such an icon is
 * tapped.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmevia.sc.R;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.model.BookModel;

import java.util.ArrayList;

public class Home_Adapter extends BaseAdapter {
    /**
     * The four view type codes are 0 to 3, which fits the range ListView expects when
     * getViewTypeCount returns 4.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;
    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next
     * getCount or getView.
     */
    private ArrayList<BookModel> Booklist;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private OnClickItem clickItem;
    /**
     * Mode for every row at once: 0 is name and cover, 1 adds author and detail, 2 is name and
     * cover with delete, and any other value adds author and detail with delete.
     */
    private int ListType = 0;

    /**
     * Changing the mode changes the type reported for every position, so ListView recycles only
     * cells of the matching layout and never hands back a holder whose author or detail fields are
     * null.
     */
    public void setListType(int listType) {
        ListType = listType;
    }

    public Home_Adapter(Context mContext, ArrayList<BookModel> list) {
        super();
        Booklist = list;
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        if (ListType == 0) {
            return TYPE_1;
        } else if (ListType == 1) {
            return TYPE_2;
        } else if (ListType == 2) {
            return TYPE_3;
        } else
            return TYPE_4;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return Booklist.size();
    }

    @Override
    public Object getItem(int position) {
        return Booklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // New cells only: inflate the layout for the type and look up its children once, so later
        // binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == TYPE_1) {
                convertView = layoutInflater.inflate(R.layout.home_gridview_item_1, null);
                holder.id_BookName = (TextView) convertView.findViewById(R.id.id_BookName);
                holder.id_image = (ImageView) convertView.findViewById(R.id.id_image);
                // The cover height follows a 319:410 width-to-height ratio taken from the width
                // set in the layout, using integer division, so a width of 100 gives 41000 / 319 =
                // 128.
                FrameLayout.LayoutParams img_lp = (FrameLayout.LayoutParams) holder.id_image.getLayoutParams();
                img_lp.height = img_lp.width * 410 / 319;
                holder.id_image.setLayoutParams(img_lp);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.img_del);
                // The delete icon is hidden both here and on each bind, because this layout is
                // shared with the mode that shows delete.
                holder.ivDel.setVisibility(View.GONE);
            } else if (type == TYPE_2) {
                MethodUtils.Log("实例化列表");
                convertView = layoutInflater.inflate(R.layout.home_gridview_item_2, null);
                holder.id_Author = (TextView) convertView.findViewById(R.id.id_Author);
                holder.id_BookDetail = (TextView) convertView.findViewById(R.id.id_BookDetail);
                holder.id_BookName = (TextView) convertView.findViewById(R.id.id_BookName);
                holder.id_image = (ImageView) convertView.findViewById(R.id.id_image);
                FrameLayout.LayoutParams img_lp = (FrameLayout.LayoutParams) holder.id_image.getLayoutParams();
                img_lp.height = img_lp.width * 410 / 319;
                holder.id_image.setLayoutParams(img_lp);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.img_del);
                holder.ivDel.setVisibility(View.GONE);
            } else if (type == TYPE_3) {
                convertView = layoutInflater.inflate(R.layout.home_gridview_item_1, null);
                holder.id_BookName = (TextView) convertView.findViewById(R.id.id_BookName);
                holder.id_image = (ImageView) convertView.findViewById(R.id.id_image);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.img_del);
                FrameLayout.LayoutParams img_lp = (FrameLayout.LayoutParams) holder.id_image.getLayoutParams();
                img_lp.height = img_lp.width * 410 / 319;
                holder.id_image.setLayoutParams(img_lp);
                holder.ivDel.setVisibility(View.VISIBLE);
                // The listener is attached once per inflated cell and reads the row from the
                // icon's tag, which each bind refreshes; clickItem must be non-null by the time
                // the icon is tapped.
                holder.ivDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // the tag holds the position currently bound to this recycled view
                        clickItem.ClickItem((Integer) view.getTag(), view);
                    }
                });

            } else if (type == TYPE_4) {
                convertView = layoutInflater.inflate(R.layout.home_gridview_item_2, null);
                holder.id_Author = (TextView) convertView.findViewById(R.id.id_Author);
                holder.id_BookDetail = (TextView) convertView.findViewById(R.id.id_BookDetail);
                holder.id_BookName = (TextView) convertView.findViewById(R.id.id_BookName);
                holder.id_image = (ImageView) convertView.findViewById(R.id.id_image);
                FrameLayout.LayoutParams img_lp = (FrameLayout.LayoutParams) holder.id_image.getLayoutParams();
                img_lp.height = img_lp.width * 410 / 319;
                holder.id_image.setLayoutParams(img_lp);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.img_del);
                holder.ivDel.setVisibility(View.VISIBLE);
                holder.ivDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // the tag holds the position currently bound to this recycled view
                        clickItem.ClickItem((Integer) view.getTag(), view);
                    }
                });

            }
            // Storing the holder as the view tag is what lets the else branch recover it when
            // ListView passes the view back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled views, so every value that varies by row is reset
        // here, including the delete icon's visibility.
        if (type == TYPE_1) {
            holder.ivDel.setVisibility(View.GONE);
            holder.id_BookName.setText(Booklist.get(position).getBookName());
            Glide.with(mContext).load(Booklist.get(position).getCoverImg())
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(holder.id_image);
        } else if (type == TYPE_2) {
            holder.ivDel.setVisibility(View.GONE);
            holder.id_BookName.setText(Booklist.get(position).getBookName());
            // A null detail clears the text so a recycled cell does not keep the previous book's
            // description; non-null text is parsed as HTML.
            if (Booklist.get(position).getBookDetail() != null) {
                holder.id_BookDetail.setText(Html.fromHtml(Booklist.get(position).getBookDetail()));
            } else {
                holder.id_BookDetail.setText("");
            }

            holder.id_Author.setText(Booklist.get(position).getAuthor());
            Glide.with(mContext).load(Booklist.get(position).getCoverImg())
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(holder.id_image);
        } else if (type == TYPE_3) {
            holder.ivDel.setVisibility(View.VISIBLE);
            // Refreshing the tag on every bind keeps a delete click pointing at the row now shown,
            // not the row the view was first built for.
            holder.ivDel.setTag(position);
            holder.id_BookName.setText(Booklist.get(position).getBookName());
            Glide.with(mContext).load(Booklist.get(position).getCoverImg())
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(holder.id_image);
        } else if (type == TYPE_4) {
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.ivDel.setTag(position);
            holder.id_BookName.setText(Booklist.get(position).getBookName());
            if (Booklist.get(position).getBookDetail() != null) {
                holder.id_BookDetail.setText(Html.fromHtml(Booklist.get(position).getBookDetail()));
            } else {
                holder.id_BookDetail.setText("");
            }

            holder.id_Author.setText(Booklist.get(position).getAuthor());
            Glide.with(mContext).load(Booklist.get(position).getCoverImg())
                    .placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default)
                    .into(holder.id_image);
        }
        return convertView;
    }


    /**
     * Child views of one cell; fields the layout lacks stay null, for example id_Author and
     * id_BookDetail for TYPE_1 and TYPE_3.
     */
    class ViewHolder {
        TextView id_BookName;
        ImageView id_image;
        TextView id_Author;
        TextView id_BookDetail;
        ImageView ivDel;
    }

    /**
     * Only a call that finds no listener takes effect, so later calls are ignored, and passing
     * null leaves the slot open for a later call.
     */
    public void setDelClick(OnClickItem onClickItem) {
        if (clickItem == null) {
            clickItem = onClickItem;
        }
    }

    /**
     * Called with the row position and the delete icon that was tapped.
     */
    public interface OnClickItem {
        void ClickItem(int position, View view);
    }
}
