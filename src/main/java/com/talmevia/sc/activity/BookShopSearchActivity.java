/*
 * Shows the book-store search screen: a tag cloud of hot searches fetched from the server, a list
 * of past search terms kept in SharedPreferences, and a search box. Pressing the keyboard's search
 * key, tapping the search button, tapping a hot tag or tapping a history entry each ends in
 * startSearchActivity, which hands the box text to SearchResultActivity. Both lists are reloaded
 * on every onResume, and history edits from HistoryAdapter write the JSON array back to
 * preferences and then reread it. The screen registers with EventBus and SysApplication in
 * onCreate, undoes both in onDestroy, and closes itself when a RELOAD_BOOK_LIST event arrives.
 */
package com.talmevia.sc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.HistoryAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.RecommendModel;
import com.talmevia.sc.view.DividerItemAllDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城热搜界面
 */
public class BookShopSearchActivity extends AppCompatActivity implements View.OnClickListener, HistoryAdapter.OnHistoryListener {

    private EditText etSearch;
    private TagContainerLayout tagLayout;
    private View ivClear;
    private HistoryAdapter historyAdapter;
    private RecyclerView rvHistory;

    /**
     * Names of the hot-search books in server order; this is the list handed to the tag layout.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Parsed hot-search entries, rebuilt on every load in step with strings.
     */
    private List<RecommendModel> recommendModels = new ArrayList<>();
    /**
     * Search history terms; the same instance is given to HistoryAdapter, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<String> historys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book_shop_search);
        // Drops any loading dialog left over from the previous screen before getRecommend shows
        // its own.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        EventBus.getDefault().register(this);

        // Registered under this key so it can be looked up elsewhere; onDestroy removes the same
        // key.
        SysApplication.getInstance().putActivity("BookShopSearchActivity", this);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means both lists are fetched again each time the
        // screen returns to the foreground, not just on first launch.
        getRecommend();
        getHistory();
    }

    private void initView() {
        findViewById(R.id.id_goback).setOnClickListener(this);
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event unconsumed so other editor actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearchActivity();
                }
                return false;
            }
        });
        findViewById(R.id.id_search).setOnClickListener(this);

        tagLayout = findViewById(R.id.tag_layout);
        tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onSelectedTagDrag(int i, String s) {

            }

            @Override
            public void onTagCrossClick(int i) {

            }

            @Override
            public void onTagClick(int i, String s) {
                // Puts the tag text in the box with the caret after its last character, because
                // startSearchActivity reads the query from the box, not from the tag.
                etSearch.setText(s);
                etSearch.setSelection(s.length());
                startSearchActivity();
            }

            @Override
            public void onTagLongClick(int i, String s) {

            }
        });

        ivClear = findViewById(R.id.iv_clear_history);
        ivClear.setOnClickListener(this);
        rvHistory = findViewById(R.id.rv_history);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.addItemDecoration(new DividerItemAllDecoration(this, OrientationHelper.HORIZONTAL));
        historyAdapter = new HistoryAdapter(this, historys);
        historyAdapter.setListener(this);
        rvHistory.setAdapter(historyAdapter);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_goback:
                finish();
                break;
            case R.id.id_search:
                startSearchActivity();
                break;
            case R.id.iv_clear_history:
                clearHistory();
                break;
        }
    }

    /**
     * 加载热搜
     */
    private void getRecommend() {
        // A fresh list replaces the old one while strings is cleared in place, so a reload never
        // appends to the previous hot-search results.
        recommendModels = new ArrayList<>();
        strings.clear();
        MethodUtils.LoadingDialog(this, "正在加载");
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The dialog is closed before parsing, so it goes away even if the JSON is
                // malformed and the catch below swallows the error.
                MethodUtils.loadingDialogDismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    int Status = json.getInt("Status");
                    // Only Status 1 is treated as success; any other status leaves the tags
                    // unchanged without telling the user.
                    if (Status == 1) {
                        JSONObject jsonData = json.getJSONObject("Data");
                        JSONArray jsDs = jsonData.getJSONArray("ds");

                        // When ds is empty setTags is not called, so the tag layout keeps whatever
                        // tags it showed before. Example: three items in ds give three
                        // RecommendModels and three tag names in the same order.
                        if (jsDs.length() > 0) {
                            for (int i = 0; i < jsDs.length(); i++) {
                                JSONObject object = jsDs.getJSONObject(i);
                                int bookid = object.getInt("bookid");
                                String bookName = object.getString("BookName");
                                int ReadingQuantity = object.getInt("ReadingQuantity");
                                RecommendModel model = new RecommendModel(bookid, bookName, ReadingQuantity);
                                recommendModels.add(model);

                                strings.add(bookName);
                            }
                            tagLayout.setTags(strings);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                MethodUtils.loadingDialogDismiss();

                MethodUtils.MyToast(BookShopSearchActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley sends this map as the POST form body; the action field selects the server
                // operation.
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "LoadBookListBySearch");
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * 读取本地历史记录
     */
    private void getHistory() {
        historys.clear();
        SharedPreferences prefs = getSharedPreferences("sc", Context.MODE_PRIVATE);
        // History is stored as one JSON array string, such as ["a","b"]; the default "[]" yields
        // an empty list when nothing has been saved yet.
        String searchHistory = prefs.getString("SEARCH_HISTORY", "[]");
        try {
            JSONArray array = new JSONArray(searchHistory);
            for (int i = 0; i < array.length(); i++) {
                historys.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 进入搜索界面
     */
    private void startSearchActivity() {
        String string = etSearch.getText().toString();

        Intent intent = new Intent(this, SearchResultActivity.class);
        // The text is passed as is, so an empty box still opens the results screen with an empty
        // query.
        intent.putExtra("book", string);

        startActivity(intent);
    }

    /**
     * 删除指定的搜素历史
     */
    @Override
    public void deleteHistory(String s) {
        // List.remove(Object) drops only the first entry equal to s, so a duplicated term keeps
        // its other copies.
        historys.remove(s);
        SharedPreferences prefs = getSharedPreferences("sc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Gson writes the remaining list in the same JSON array format getHistory parses. apply
        // writes to disk in the background but updates the in-memory preferences at once, so the
        // getHistory call below already reads the new value.
        editor.putString("SEARCH_HISTORY", new Gson().toJson(historys));
        editor.apply();
        getHistory();
    }

    /**
     * 清除全部历史
     */
    @Override
    public void clearHistory() {
        historys.clear();
        SharedPreferences prefs = getSharedPreferences("sc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Serialising the now empty list stores "[]", the same value getHistory treats as no
        // history.
        editor.putString("SEARCH_HISTORY", new Gson().toJson(historys));
        editor.apply();
        getHistory();
    }

    /**
     * 重新搜索
     */
    @Override
    public void searchBook(String s) {
        // Same steps as a hot-tag tap: fill the box, move the caret to the end, then search with
        // the box text.
        etSearch.setText(s);
        etSearch.setSelection(s.length());
        startSearchActivity();
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        switch (event.type) {
            // Any other event type is ignored.
            case RELOAD_BOOK_LIST:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: the shared dialog is closed and released so it does not outlive this
        // screen, and the EventBus and SysApplication registrations are undone before the
        // superclass runs.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        EventBus.getDefault().unregister(this);

        SysApplication.getInstance().removeActivity("BookShopSearchActivity");
        super.onDestroy();
    }
}
