/*
 * Lists the current user's bookshelf groups from the local database and lets the user add, open or
 * delete them. LoadData rebuilds mDataList from DBHelper with two fixed rows followed by one row
 * per stored group, and GroupAdapter draws that list. Tapping a row posts a CHANGE_GROUP event
 * with the row's id and closes the screen; swiping a row of view type 1 reveals an add-books
 * action that opens Activity_Group_Detail and a delete action that asks for confirmation. A bottom
 * dialog, built on first use and reused after, collects the name for a new group.
 */
package com.talmevia.sc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.GroupAdapter;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.db.DBHelper;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import view.CustomDialog;

/**
 * 书架分组
 */
public class Book_Groups extends Activity {
    private static final String TAG = "Book_Groups";
    private LinearLayout id_goback;
    private TextView id_addgroup;
    private Dialog dialog;
    private EditText id_groupname;
    private TextView id_submit;
    /**
     * Each row is a map with keys id, Title, Numbers and type; type "0" marks the fixed rows,
     * which have an empty id, and type "1" marks stored groups.
     */
    private ArrayList<HashMap<String, String>> mDataList;
    private SwipeMenuListView listView;
    private GroupAdapter groupAdapter;
    /**
     * Created in onCreate before initview, because LoadData queries it straight away.
     */
    private DBHelper dbHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookgroups);
        dbHelper = new DBHelper(this);
        SysApplication.getInstance().putActivity("Book_Groups", this);
        initview();
    }

    @SuppressLint("NonConstantResourceId")
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // id_close and id_submit live in the dialog layout, so those cases only fire after
            // ShowPopWindow has created dialog.
            switch (v.getId()) {
                case R.id.id_goback:
                    finish();
                    break;
                case R.id.id_addgroup:
                    ShowPopWindow();
                    break;
                case R.id.id_close:
                    dialog.dismiss();
                    break;
                case R.id.id_submit:
                    AddGroup();
                    break;
            }
        }
    };

    private void AddGroup() {
        ContentValues values = new ContentValues();
        // The name is stored as typed together with the logged-in user's id, which LoadData later
        // uses to select only this user's groups.
        values.put("groupname", id_groupname.getText().toString());
        values.put("userid", BaseApplication.getUserLocalStore(this).getUserData().getUserID());
        dbHelper.insertGroup(values);

        dialog.dismiss();

        MethodUtils.MyToast(this, "新增成功！");

        // Rebuilds the whole list from the database so the new group appears with its stored id
        // and count.
        LoadData();
    }


    private void ShowPopWindow() {
        //获取屏幕信息
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();

        if (dialog == null) {
            // The dialog is reused, so its views are inflated and bound only once
            View view = LayoutInflater.from(this).inflate(R.layout.group_add_popwindow, null);
            id_groupname = view.findViewById(R.id.id_groupname);
            TextView id_close = view.findViewById(R.id.id_close);
            id_close.setOnClickListener(onClickListener);

            id_submit = view.findViewById(R.id.id_submit);
            id_submit.setOnClickListener(onClickListener);

            dialog = new Dialog(this, R.style.PopupMenuDialogStyle);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            // Stretching the content to the screen width and pinning the window to the bottom-left
            // corner with zero offsets makes the dialog span the bottom edge.
            view.setMinimumWidth(defaultDisplay.getWidth());
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    private void initview() {
        id_addgroup = findViewById(R.id.id_addgroup);
        id_goback = findViewById(R.id.id_goback);

        id_goback.setOnClickListener(onClickListener);
        id_addgroup.setOnClickListener(onClickListener);

        listView = findViewById(R.id.id_Group_List);

        // The list must exist before initListView, which hands this same instance to GroupAdapter;
        // LoadData then fills it in place.
        mDataList = new ArrayList<>();

        initListView();

        LoadData();
    }

    /**
     * 用户 item 列表
     */
    private void initListView() {
        groupAdapter = new GroupAdapter(this, mDataList);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The fixed rows carry an empty id, so choosing one of them posts an empty string
                // as the group id.
                EventBus.getDefault().post(new PostEvent(PostEvent.Type.CHANGE_GROUP, mDataList.get(i).get("id")));
                finish();
            }
        });


        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                int viewtype = menu.getViewType();
                // Only rows of view type 1 get swipe actions. Items are added in order, so the
                // add-books item is index 0 and delete is index 1, matching the switch in the
                // click listener below.
                if (viewtype == 1) {
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                            0xC9, 0xCE)));
                    // set item width
                    openItem.setWidth(CommonUtil.dip2px(90f));
                    // set item title
                    openItem.setTitle("添加书籍");
                    // set item title fontsize
                    openItem.setTitleSize(14);
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);

                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());

                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                            0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(CommonUtil.dip2px(90f));

                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(14);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }

            }
        };
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        //向listview设置菜单信息
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0:
                    toGroup(position);
                    break;
                case 1:
                    // delete Group
                    deleteGroup(position);
                    break;
            }
            // Returning false lets the swipe list close the menu after the action.
            return false;
        });
    }

    /**
     * 加载用户的分类信息
     */
    private void LoadData() {
        mDataList.clear();
        // The loop keeps column 0 of the last row read, so Numbers stays 0 when the query returns
        // no rows.
        Cursor cursor = dbHelper.queryAll(new String[]{BaseApplication.getUserLocalStore(this).getUserData().getUserID()});
        int Numbers = 0;
        while (cursor.moveToNext()) {
            Numbers = cursor.getInt(0);
        }
        cursor.close();

        HashMap map = new HashMap();
        map.put("id", "");
        map.put("Title", "全部");
        // Counts are stored as strings because every row map holds String values.
        map.put("Numbers", "" + Numbers);
        map.put("type", "0");
        mDataList.add(map);

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("id", "");
        map2.put("Title", "WIFI传书");
        // This row's count is the fixed value 12 rather than a database result.
        map2.put("Numbers", "12");
        map2.put("type", "0");
        mDataList.add(map2);

        Cursor cursor1 = dbHelper.queryGroup(new String[]{BaseApplication.getUserLocalStore(this).getUserData().getUserID()});
        while (cursor1.moveToNext()) {
            HashMap map1 = new HashMap();
            // Columns are read by position: 0 as the id, 1 as the title, 2 as the count. For
            // example a row (5, name, 3) becomes id "5", Numbers "3", type "1".
            map1.put("id", "" + cursor1.getInt(0));
            map1.put("Title", cursor1.getString(1));
            map1.put("Numbers", "" + cursor1.getInt(2));
            map1.put("type", "1");
            mDataList.add(map1);
        }
        cursor1.close();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 进入分组
     */
    private void toGroup(int position) {
        Intent intent = new Intent();
        intent.setClass(this, Activity_Group_Detail.class);
        // Sends the row's id string; onActivityResult reloads the list whatever request or result
        // code comes back, so the list is reread from the database after any return from that
        // screen.
        intent.putExtra("GroupID", mDataList.get(position).get("id"));
        startActivityForResult(intent, 0);
    }

    /**
     * 删除分组
     */
    private void deleteGroup(int position) {
        CustomDialog.Builder builder = new
                CustomDialog.Builder(this);
        builder.setMessage("确认删除该书架分组?");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            dialogInterface.dismiss();

            ContentValues values = new ContentValues();
            // Books in the group are moved to group "0" before the group row is deleted, so no
            // book is left pointing at a deleted group id; parseInt expects the numeric id stored
            // for group rows.
            values.put("groupid", "0");
            dbHelper.updateBooks(values, "groupid=?", new String[]{mDataList.get(position).get("id")});
            dbHelper.deleteGroup(Integer.parseInt(mDataList.get(position).get("id")));

            // The row is removed from the list directly rather than through LoadData, so the other
            // rows keep the counts they already showed.
            mDataList.remove(position);
            groupAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton("取消", (dialogInterface, i) -> dialogInterface.dismiss());

        builder.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoadData();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-visible dialog before the activity goes away keeps its window from
        // leaking; dialog is still null if the add dialog was never opened, hence the null check.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
