/*
 * Shows the current user's books that belong to no group (groupid 0) as a checklist, then moves
 * the chosen ones into the group whose id arrives as the GroupID intent extra. LoadData fills
 * DataList and seeds CheckMap with false for each list position. The adapter callbacks and the
 * select-all action write into that same map, and AddBooks reads it back by position to update
 * each checked book's groupid. The result code is 0 after adding and 1 after going back.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.BookList_Check_Adapter;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.model.BookModel;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Group_AddBook extends Activity {
    private LinearLayout id_goback;
    private TextView id_addBook, id_ClickAll;
    private ListView id_Book_List;

    private BookList_Check_Adapter bookList_check_adapter;
    private ArrayList<BookModel> DataList;
    /**
     * Keyed by list position and shared with the adapter. AddBooks reads positions 0 to size-1, so
     * the keys must stay aligned with DataList indexes.
     */
    private HashMap<Integer, Boolean> CheckMap;//是否选中的情况
    private DBHelper dbHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_addbook);
        initview();
    }

    private void initview() {
        SysApplication.getInstance().putActivity("Activity_Group_AddBook", this);
        dbHelper = new DBHelper(this);
        id_goback = (LinearLayout) findViewById(R.id.id_goback);
        id_goback.setOnClickListener(onClickListener);
        id_addBook = (TextView) findViewById(R.id.id_addBook);
        id_addBook.setOnClickListener(onClickListener);
        id_ClickAll = (TextView) findViewById(R.id.id_ClickAll);
        id_ClickAll.setOnClickListener(onClickListener);
        id_Book_List = (ListView) findViewById(R.id.id_Book_List);

        DataList = new ArrayList<BookModel>();
        CheckMap = new HashMap<Integer, Boolean>();
        // ClickCheck stores false and ClickunCheck stores true for the id the adapter passes.
        // AddBooks moves only the entries holding true.
        bookList_check_adapter = new BookList_Check_Adapter(this, DataList, new BookList_Check_Adapter.ChcekClickListener() {
            @Override
            public void ClickCheck(int id) {
                CheckMap.put(id, false);
            }

            @Override
            public void ClickunCheck(int id) {
                CheckMap.put(id, true);
            }
        }, CheckMap);
        id_Book_List.setAdapter(bookList_check_adapter);
        LoadData();
    }

    private void LoadData() {
        Log.e("Activity_Group_AddBook", getIntent().getStringExtra("GroupID") + "");
        int i = 0;
        String userID = BaseApplication.getUserLocalStore(this).getUserData().getUserID();
        // Column order matters, because indexes 0, 1, 2, 4 and 5 are read by position below.
        // groupid at index 3 is fetched but not copied into the model.
        Cursor cursor = dbHelper.queryBook(new String[]{"bookid","bookname","bookpath","groupid","bookimage","filepath"}, "groupid=0 AND userid=? ", new String[]{userID});
        while (cursor.moveToNext()) {
             {
                BookModel bm = new BookModel();
                bm.setBookID(cursor.getInt(0));
                Log.d("kkk1", "onResponse: "+cursor.getInt(0));
                bm.setBookName(cursor.getString(1));
                bm.setBookPath(cursor.getString(2));
                bm.setCoverImg(cursor.getString(4));
                bm.setFilePath(cursor.getString(5));
                DataList.add(bm);
                // i counts rows, so each map key equals the row's DataList index; for example, the
                // third row gets key 2.
                CheckMap.put(i, false);
                i++;
            }
        }
        bookList_check_adapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_goback:
                    setResult(1);
                    finish();
                    break;
                case R.id.id_addBook:
                    AddBooks();
                    break;
                case R.id.id_ClickAll:
                    CheckSelect();
                    break;
            }
        }
    };

    private void AddBooks() {
        String GroupID = getIntent().getStringExtra("GroupID");
        // Example: with positions 0 and 2 holding true, two updates run, each setting groupid for
        // that row's bookid.
        for (int i = 0; i < CheckMap.size(); i++) {
            if (CheckMap.get(i) == true) {
                String id = DataList.get(i).getBookID() + "";
                ContentValues baseValue = new ContentValues();
                baseValue.put("groupid", GroupID);
                dbHelper.updateBooks(baseValue, " bookid=? ", new String[]{id});
            }
        }
        // The result is 0 here and 1 from the back button; the calling screen reloads its list in
        // either case.
        setResult(0);
        finish();
    }

    private void CheckSelect() {
        // Marks every existing position true. No new keys are added, because the loop is bounded
        // by the current map size.
        HashMap<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < CheckMap.size(); i++) {
            selectMap.put(i, true);
        }
        CheckMap.putAll(selectMap);
        // Redraws the list so the adapter shows the updated map values.
        bookList_check_adapter.notifyDataSetChanged();
    }
}
