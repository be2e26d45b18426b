/*
 * Shows the user's favourites. LoadData posts GetCollectList for the first 100 entries, rebuilds
 * the shared list in place and refreshes the adapter, which holds the same list object. The empty
 * label shows the server's message on a non-success status and is visible whenever the list ends
 * up empty. While alive, the screen registers itself with SysApplication under its class name, and
 * it reloads whenever an activity it started returns.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.adapter.CollectAdapter;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.common.SysApplication;
import com.talmevia.sc.model.CollectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏: the user's favourite books from the server. A tap opens the book's detail page, where
 * it can be taken out of the favourites; the list is loaded again on the way back.
 */
public class CollectActivity extends Activity {
    /**
     * Shared with the adapter, so it is cleared and refilled in place, never replaced.
     */
    private List<CollectModel> mModels = new ArrayList<>();
    private CollectAdapter collectAdapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Removed under the same key in onDestroy.
        SysApplication.getInstance().putActivity("CollectActivity", this);
        findViewById(R.id.id_goback).setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tv_collect_empty);
        RecyclerView rvCollect = findViewById(R.id.rv_collect);
        rvCollect.setLayoutManager(new LinearLayoutManager(this));
        collectAdapter = new CollectAdapter(this, mModels);
        rvCollect.setAdapter(collectAdapter);
        LoadData();
    }

    private void LoadData() {
        MethodUtils.LoadingDialog(this, "加载中...");
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MethodUtils.loadingDialogDismiss();
                // Cleared before parsing, so a failed or non-success reply leaves an empty list
                // and shows the empty label.
                mModels.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    // Data is read before Status is checked; if Data is absent, the JSON exception
                    // skips the loop and the list stays empty.
                    JSONArray array = object.getJSONArray("Data");
                    if (object.getInt("Status") == 1) {
                        for (int i = 0; i < array.length(); i++) {
                            mModels.add(new Gson().fromJson(array.getJSONObject(i).toString(), CollectModel.class));
                        }
                    } else {
                        tvEmpty.setText(object.getString("SuccessStr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try as well, so the view matches the list even when parsing
                // failed.
                collectAdapter.notifyDataSetChanged();
                tvEmpty.setVisibility(mModels.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list and its view stay as they were.
                MethodUtils.loadingDialogDismiss();
                MethodUtils.MyToast(CollectActivity.this, "请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("action", "GetCollectList");
                map.put("UserID", BaseApplication.getUserLocalStore(CollectActivity.this).getUserData().getUserID());
                // One page of up to 100 favourites; entries beyond that are not loaded.
                map.put("PageIndex", "1");
                map.put("PageSize", "100");
                return map;
            }
        };
        BaseApplication.getHttpQueue(this).add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request and result codes are, so changes made on the detail page
        // show up.
        LoadData();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog that is still showing if the screen goes before the reply
        // arrives.
        MethodUtils.loadingDialogDismiss();
        SysApplication.getInstance().removeActivity("CollectActivity");
        super.onDestroy();
    }
}
