/*
 * Lists the current user's books in the group named by the GroupID intent extra, optionally
 * filtered by a name search, and opens a tapped book in the reader as an EPUB. Swiping a row left
 * reveals a delete item that sets the book's groupid back to 0, which returns it to the ungrouped
 * pool. The add view starts Activity_Group_AddBook for a result. loadData rebuilds DataList from
 * the database after each search, each removal and each return from that screen.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import bookreader.Book;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.Home_Adapter;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.model.BookModel;
import com.talmevia.sc.utils.CommonUtil;

import java.util.ArrayList;

public class Activity_Group_Detail extends Activity {
    private LinearLayout id_goback, id_addgroup;
    private ImageView id_search;
    private EditText id_search_text;
    private SwipeMenuListView id_Group_Book_List;

    private Home_Adapter home_adapter;
    private ArrayList<BookModel> DataList;
    private DBHelper dbHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_group_detail);
        initView();
    }

    private void initView() {
        SysApplication.getInstance().putActivity("Activity_Group_Detail",this);
        dbHelper = new DBHelper(this);
        id_goback = findViewById(R.id.id_goback);
        id_addgroup = findViewById(R.id.id_addgroup);
        id_search_text = findViewById(R.id.id_search_text);
        id_search = findViewById(R.id.id_search);
        id_Group_Book_List = findViewById(R.id.id_Group_Book_List);
        // The swipe menu is set up before DataList is created. This works because its listener
        // reads DataList only when a menu item is clicked.
        initListView();
        id_goback.setOnClickListener(onClickListener);
        id_search.setOnClickListener(onClickListener);
        id_addgroup.setOnClickListener(onClickListener);
        DataList = new ArrayList<BookModel>();
        home_adapter = new Home_Adapter(this, DataList);
        home_adapter.setListType(1);
        id_Group_Book_List.setAdapter(home_adapter);

        id_Group_Book_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A new Book is built from the row's model on each tap, with empty author and
                // publisher and a fixed zh language. The reader receives the file path, not
                // bookPath.
                Book book = new Book();
                book.id = ""+DataList.get(i).getBookID();
                book.path = DataList.get(i).getFilePath();
                book.bookType = Book.BookType.EPUB;
                book.bookName = DataList.get(i).getBookName();
                book.authors = "";
                book.language = "zh";
                book.publisher = "";
                MethodUtils.openBook(Activity_Group_Detail.this, book);
            }
        });
        loadData();
    }

    private void initListView(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(CommonUtil.dip2px(90));
                // The delete item has title size 14 and a width of 90 dp, converted to pixels by
                // CommonUtil.dip2px.
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        id_Group_Book_List.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        id_Group_Book_List.setMenuCreator(creator);
        id_Group_Book_List.setOnMenuItemClickListener((position, menu, index) -> {
            // The menu holds one item, so index 0 is the delete action.
            if (index==0) {
                deleteFromGroup(DataList.get(position).getBookID());
            }
            return false;
        });
    }

    private void deleteFromGroup(int bookId){
        String id = bookId + "";
        ContentValues baseValue = new ContentValues();
        // Group 0 is exactly the set Activity_Group_AddBook offers for adding, so a removed book
        // appears there again.
        baseValue.put("groupid", 0);
        dbHelper.updateBooks(baseValue, " bookid=? ", new String[]{id});
        loadData();
    }

    private void loadData() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        DataList.clear();
        String GroupID = getIntent().getStringExtra("GroupID");
        Log.d("aa", "loadData: "+GroupID);
        String userID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        Cursor cursor;
        // An empty search box lists the whole group. Otherwise the text is wrapped in % wildcards
        // for a LIKE match, so any book name containing the text anywhere is listed; for example,
        // "ea" matches "Sea".
        if (id_search_text.getText().toString().equals("")){
            cursor = dbHelper.queryBook(new String[]{"bookid","bookname","bookpath","groupid","bookimage","filepath"}, "groupid=? AND userid=? ", new String[]{""+GroupID,userID});
        } else {
            cursor = dbHelper.queryBook(new String[]{"bookid","bookname","bookpath","groupid","bookimage","filepath"}, "groupid=? AND userid=? AND bookname like ?", new String[]{""+GroupID,userID,"%"+id_search_text.getText().toString()+"%"});
        }
        while (cursor.moveToNext()) {
             {
                BookModel bm = new BookModel();
                bm.setBookID(cursor.getInt(0));
                Log.d("kkk2", "onResponse: "+cursor.getInt(0));
                bm.setBookName(cursor.getString(1));
                bm.setBookPath(cursor.getString(2));
                bm.setCoverImg(cursor.getString(4));
                bm.setFilePath(cursor.getString(5));
                DataList.add(bm);
            }
        }
        home_adapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_goback:
                    finish();
                    break;
                case R.id.id_addgroup:
                    Intent intent = new Intent();
                    // The group id is passed along so the add screen updates this same group.
                    intent.putExtra("GroupID",getIntent().getStringExtra("GroupID"));
                    intent.setClass(Activity_Group_Detail.this, Activity_Group_AddBook.class);
                    startActivityForResult(intent, 0);
                    break;
                case R.id.id_search:
                    loadData();
                    break;

            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Reloads for any result code, so both adding (result 0) and going back (result 1) refresh
        // the list.
        loadData();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
