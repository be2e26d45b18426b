/*
 * ListView adapter for picking several books. Each row shows a BookModel's cover, name and detail,
 * plus a check box whose state is read from a caller-owned map keyed by row position. Taps on a
 * check box are reported to the listener with the row position; the adapter never writes to the
 * map itself, so the caller must update it and refresh the list.
 */
package com.talmevia.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmevia.sc.R;
import com.talmevia.sc.model.BookModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书籍多选列表
 */
public class BookList_Check_Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BookModel> mDataList;
    private LayoutInflater layoutInflater;
    /**
     * The same map object the caller passed in, keyed by position; every position shown must have
     * an entry.
     */
    private HashMap<Integer,Boolean> CheckMap;
    /**
     * Receives the row position whenever a check box is tapped.
     */
    private ChcekClickListener chcekClickListener;
    public BookList_Check_Adapter(Context context, ArrayList<BookModel> dataList,ChcekClickListener chcekClickListener,HashMap<Integer,Boolean> map){
        mContext = context;
        mDataList = dataList;
        layoutInflater = LayoutInflater.from(mContext);
        this.chcekClickListener = chcekClickListener;
        CheckMap = map;
    }

        @Override
        public int getCount() {
            // The list must be non-null; it is used as given, without a copy.
            return  mDataList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder viewHolder;
           // A view is inflated and its holder built only when there is nothing to recycle;
           // otherwise the holder stored in the view's tag is reused.
           if (convertView == null){
               viewHolder = new ViewHolder();
               convertView = layoutInflater.inflate(R.layout.item_book_addgroup,null);
               viewHolder.id_BookDetail = convertView.findViewById(R.id.id_BookDetail);
               viewHolder.id_image = convertView.findViewById(R.id.id_image);
               viewHolder.id_BookName = convertView.findViewById(R.id.id_BookName);
               viewHolder.id_checkBox = convertView.findViewById(R.id.id_checkBox);

               // This listener is attached once per inflated view and outlives rebinding, so it
               // reads the position from the check box tag rather than capturing it. The box state
               // after the tap chooses between ClickunCheck and ClickCheck.
               viewHolder.id_checkBox.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if (((CheckBox) v).isChecked()){
                           chcekClickListener.ClickunCheck((Integer) v.getTag());
                       }else{
                           chcekClickListener.ClickCheck((Integer) v.getTag());
                       }
                   }
               });

               convertView.setTag(viewHolder);
           }else{
               viewHolder = (ViewHolder) convertView.getTag();
           }

            // The tag is reset on every bind so a recycled check box reports the row it now shows.
            viewHolder.id_checkBox.setTag(position);

           // The map value is unboxed, so a missing key for this position throws instead of
           // showing unchecked.
           if (CheckMap.get(position)){
               viewHolder.id_checkBox.setChecked(true);
           }else {
               viewHolder.id_checkBox.setChecked(false);
           }
           viewHolder.id_BookDetail.setText(mDataList.get(position).getBookDetail());
           viewHolder.id_BookName.setText(mDataList.get(position).getBookName());
            //加载图片
           Glide.with(mContext).load(mDataList.get(position).getCoverImg()).placeholder(R.drawable.ic_book_cover).error(R.drawable.ic_book_cover).into(viewHolder.id_image);

           return convertView;
        }

    class ViewHolder{
        TextView id_BookDetail;
        TextView id_BookName;
        ImageView id_image;
        CheckBox id_checkBox;
    }
    /**
     * Callbacks that receive the tapped row's position.
     */
    public interface ChcekClickListener{
        void ClickCheck(int pos);
        void ClickunCheck(int unpos);
    }

}
