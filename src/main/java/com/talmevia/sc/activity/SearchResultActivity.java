/*
 * Shows paged book search results for a keyword that arrives in the "book" extra and can be edited
 * in etSearch. A new search from the keyboard's search action, the search button or
 * pull-to-refresh resets curIndex to 1 and clears models. searchBook then stores the keyword in
 * search history and calls loadData, which POSTs GetBooks for page curIndex and appends the
 * results. Load-more moves curIndex forward until PageCount is reached. The activity registers
 * with EventBus and SysApplication on create, finishes on RELOAD_BOOK_LIST and undoes both
 * registrations on destroy.
 */
package com.talmevia.sc.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.SearchAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.model.BookModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {


    private EditText etSearch;
    private SwipeToLoadLayout loadLayout;
    private RecyclerView recyclerView;
    private TextView tvNoData;
    private SearchAdapter adapter;
    private List<BookModel> models;
    /**
     * Page number sent to the server, starting at 1; it rises on load-more and resets on every new
     * search.
     */
    private int curIndex = 1;
    /**
     * Taken from PageCount in the last parsed response; it is 0 before any reply, so an early
     * load-more ends in the "all loaded" toast because 1 < 0 is false.
     */
    private int countPage;
    /**
     * Scratch list that addHistory rebuilds from preferences on every call.
     */
    private List<String> historys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result);
        SysApplication.getInstance().putActivity("SearchResultActivity", this);
        EventBus.getDefault().register(this);
        // Dismisses any loading dialog left open and nulls the shared static field before this
        // activity shows its own.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.id_goback).setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Resets paging exactly as the search button does; returning false leaves the
                // editor's default handling of the action in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    curIndex = 1;
                    models.clear();
                    adapter.notifyDataSetChanged();
                    searchBook();
                    hideKeyBoard();
                }
                return false;
            }
        });
        findViewById(R.id.id_search).setOnClickListener(this);
        loadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        loadLayout.setOnRefreshListener(this);
        loadLayout.setOnLoadMoreListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvNoData = (TextView) findViewById(R.id.view_no_data);
        models = new ArrayList<>();
        adapter = new SearchAdapter(SearchResultActivity.this, models);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // The caller must supply the "book" extra; without it, text is null and text.length()
        // throws.
        String text = getIntent().getStringExtra("book");
        etSearch.setText(text);
        // Puts the cursor after the last character of the prefilled keyword.
        etSearch.setSelection(text.length());
        searchBook();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_goback:
                SearchResultActivity.this.finish();
                break;
            case R.id.id_search:
                curIndex = 1;
                models.clear();
                adapter.notifyDataSetChanged();
                searchBook();
                hideKeyBoard();
                break;
        }
    }

    /**
     * History is a JSON array of strings under SEARCH_HISTORY in the "sc" preferences, with "[]"
     * when absent, and the newest entry comes first.
     */
    private void addHistory(String key) {
        // 读取 历史记录
        SharedPreferences sp = getSharedPreferences("sc", MODE_PRIVATE);
        String historyJSON = sp.getString("SEARCH_HISTORY", "[]");
        historys.clear();
        try {
            JSONArray historyJSONArr = new JSONArray(historyJSON);

            for (int i = 0; i < historyJSONArr.length(); i++)
                historys.add(historyJSONArr.getString(i));

        } catch (JSONException e) {
            // On malformed JSON the list keeps whatever was parsed before the error, and the new
            // key is still added and saved.
            e.printStackTrace();
        }
        // 去除可能重复的历史记录
        if (historys.contains(key))
            historys.remove(key);
        // 添加 最新的搜索记录
        historys.add(0, key);

        // 保存
        sp.edit().putString("SEARCH_HISTORY", new Gson().toJson(historys)).apply();
    }

    /**
     * 自动打开和关闭软键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * An empty keyword hides both the no-data view and the list and sends nothing; callers have
     * already cleared models by then.
     */
    private void searchBook() {
        String key = etSearch.getText().toString();

        if (key.length() <= 0) {
            tvNoData.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            return;
        }


        // History is written before the request, so a keyword is recorded even if loading fails;
        // load-more calls it again, which only moves the key back to the front.
        addHistory(key);

        loadData();
    }

    private void loadData() {
        MethodUtils.LoadingDialog(this, "正在加载");
        // The keyword is read when the request is built and captured, so edits made while it is in
        // flight do not change its parameters.
        final String book = etSearch.getText().toString();


        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MethodUtils.loadingDialogDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // PageCount is read before Status; if it is missing, a JSONException skips the
                    // rest and only the indicators stop.
                    countPage = jsonObject.getInt("PageCount");
                    // A non-1 status or an empty Data array shows the no-data view and hides the
                    // list, even when that reply answers a later page.
                    if (jsonObject.getInt("Status") == 1 && jsonObject.getJSONArray("Data").length() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        loadLayout.setVisibility(View.VISIBLE);
                        JSONArray bookArr = jsonObject.getJSONArray("Data");
                        for (int i = 0; i < bookArr.length(); i++) {
                            JSONObject obj = bookArr.getJSONObject(i);
                            BookModel book = new BookModel();
                            book.setAuthor(obj.getString("Author"));
                            book.setBookID(obj.getInt("BookID"));
                            Log.d("kkk6","onResponse: "+obj.getInt("BookID"));
                            book.setBookDetail(obj.getString("BookDetail"));
                            book.setBookName(obj.getString("BookName"));
                            book.setCoverImg(obj.getString("CoverImg"));
                            // Appends to the models already shown, so page 2 lands after the ten
                            // rows of page 1.
                            models.add(book);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        loadLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    loadLayout.setLoadingMore(false);
                    loadLayout.setRefreshing(false);
                    e.printStackTrace();
                }
                // Both indicators are stopped because the same loadData serves refresh and
                // load-more.
                loadLayout.setLoadingMore(false);
                loadLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (curIndex > 1)
                    curIndex -= 1;
                loadLayout.setLoadingMore(false);
                loadLayout.setRefreshing(false);
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(SearchResultActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "GetBooks");
                // The keyword is URL-encoded here, and Volley form-encodes the params again for
                // the body, so a space is sent as "%2B".
                map.put("Nickname", URLEncoder.encode(book));
                map.put("PageIndex", String.valueOf(curIndex));
                // Fixed page size of 10, so each successful page adds at most 10 rows.
                map.put("PageSize", "10");
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    /**
     * Paging is reset and the list cleared before the keyword is checked.
     */
    @Override
    public void onRefresh() {
        curIndex = 1;
        models.clear();
        adapter.notifyDataSetChanged();
        // Refresh with an empty keyword clears the list and stops the indicator without sending
        // a request.
        if (etSearch.getText().toString().length() > 0)
            searchBook();
        else
            loadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // With countPage 3, curIndex goes from 1 to 2 to 3 over two pulls; the third pull shows
        // the toast and stops the indicator.
        if (curIndex < countPage) {
            curIndex += 1;
            searchBook();
        } else {
            Toast.makeText(this, "已加载全部数据", Toast.LENGTH_SHORT).show();
            loadLayout.setLoadingMore(false);
        }
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        // The same event makes MainActivity switch to its bookrack page, so this screen closes and
        // that page shows instead.
        switch (event.type) {
            case RELOAD_BOOK_LIST:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and clears the shared loading dialog again.
        SysApplication.getInstance().removeActivity("SearchResultActivity");
        EventBus.getDefault().unregister(this);
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        super.onDestroy();
    }

}
