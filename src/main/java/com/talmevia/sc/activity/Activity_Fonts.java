/*
 * Lists the fonts bundled in the app's assets and lets the user pick one. The current font name
 * comes from the intent extra "S_Font", with the system-default label as fallback. Each row shows
 * a sample in that typeface, the font's size and name, and a button. The button is greyed out and
 * unclickable for the font in use. Tapping another row's button saves the font's file name in the
 * user store, sets the reader's running typeface from its asset path, and closes the screen. The
 * back bar also just closes the screen.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misaza.reader.sdk.ReaderSDK;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.model.Font;

import java.util.List;

public class Activity_Fonts extends Activity
{
    private List<Font> fonts;
    ListAdapert listAdapert;
    private LinearLayout id_goback;
    /**
     * The row whose title equals this name is drawn as the font in use.
     */
    private String IsCheckFont="系统默认";
    private ListView id_fontlist;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_font_list);

        fonts=Font.listAssetFonts(this);

        listAdapert = new ListAdapert(this,fonts);
        id_fontlist = (ListView) findViewById(R.id.id_fontlist);
        id_fontlist.setAdapter(listAdapert);
        id_goback=(LinearLayout)findViewById(R.id.id_goback);
        id_goback.setOnClickListener(onClickListener);

        Bundle bundle = this.getIntent().getExtras();
        // getExtras() is read without a null check, so the launching intent is expected to carry
        // extras.
        IsCheckFont=bundle.getString("S_Font","系统默认");

    }

    class ListAdapert extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<Font> mfonts;
        private Context mContext;

        public ListAdapert(Context context,List<Font> xfonts) {
            mContext = context;
            mfonts=xfonts;
            layoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mfonts.size();
        }

        @Override
        public Object getItem(int position) {
            return mfonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern. Child lookups and the click listener are set up only when
         * a row is first inflated, and recycled rows reuse them through the holder stored in the
         * view's tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if(convertView==null){
                convertView= layoutInflater.inflate(R.layout.activity_fonts_item, null);

                holder = new ViewHolder();
                holder.id_btn = (TextView) convertView.findViewById(R.id.id_btn);
                holder.id_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the button's tag at click time, not captured
                        // here, because a recycled row's button is rebound to a different position
                        // in each getView call.
                        BaseApplication.getUserLocalStore(Activity_Fonts.this).putFont(mfonts.get((Integer) v.getTag()).getFileName());
                        ReaderSDK.getInstance().setRunningTypeFace(mfonts.get((Integer) v.getTag()).getFilePath());
                        Activity_Fonts.this.finish();
                    }
                });
                holder.id_example = (TextView) convertView.findViewById(R.id.id_example);
                holder.id_title=(TextView)convertView.findViewById(R.id.id_title);
                holder.id_size=(TextView)convertView.findViewById(R.id.id_size);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This must be set on every bind, including for recycled rows, so the shared listener
            // acts on the font now shown in this row.
            holder.id_btn.setTag(position);

            Font font=mfonts.get(position);
            // A new Typeface is loaded from the asset file on each bind, so scrolling reloads
            // fonts for rows as they come into view.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), font.getFilePath());
            holder.id_example.setTypeface(typeFace);
            if(font.getFileMap().get("size").equals("")){
                holder.id_size.setText("");
            }else {
                holder.id_size.setText(font.getFileMap().get("size"));
            }
            holder.id_title.setText(font.getFileMap().get("fileName"));
            // Both the button's style and its clickability are set in each branch, because a
            // recycled row may still carry the other state.
            if(holder.id_title.getText().equals(IsCheckFont)){
                holder.id_btn.setTextColor(Color.parseColor("#5e5e5e"));
                holder.id_btn.setBackgroundResource(R.drawable.font_btn_gray);
                holder.id_btn.setText(" 使用中 ");
                holder.id_btn.setClickable(false);

            }else {
                holder.id_btn.setTextColor(Color.parseColor("#48b751"));
                holder.id_btn.setBackgroundResource(R.drawable.font_btn_green);
                holder.id_btn.setText(" 使用 ");
                holder.id_btn.setClickable(true);
            }

            return convertView;
        }
    }
    class ViewHolder {
        TextView  id_example ;
        TextView  id_btn;
        TextView  id_title;
        TextView  id_size;
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back bar uses this listener, so any other view id is ignored.
            switch (v.getId()) {
                case R.id.id_goback:
                    Activity_Fonts.this.finish();
                    break;

            }
        }
    };
}
