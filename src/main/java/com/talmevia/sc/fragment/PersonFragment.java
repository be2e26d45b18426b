/*
 * Shows the "me" tab: the nickname and avatar of the locally stored user, with taps on the avatar
 * or profile row opening the profile editor and the settings row opening settings. The fragment
 * subscribes to EventBus for its whole lifetime (onCreate to onDestroy), and on each UP_USER_INFO
 * event it re-reads the local store and redraws through showUser. The avatar is loaded with
 * Universal Image Loader using the stub, empty and error images set in options.
 */
package com.talmevia.sc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevia.sc.BaseApplication;
import com.talmevia.sc.R;
import com.talmevia.sc.activity.Activity_UpUserInfo;
import com.talmevia.sc.activity.SettingActivity;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.event.PostEvent;
import com.talmevia.sc.user.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * "我的" 页: 本地保存的用户头像和昵称, 以及个人资料和设置的入口
 */
public class PersonFragment extends Fragment implements View.OnClickListener {
    private ImageView ivAvatar;
    private TextView tvNickName;
    private DisplayImageOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        tvNickName = view.findViewById(R.id.tv_nickname);
        view.findViewById(R.id.view_user_info).setOnClickListener(this);
        view.findViewById(R.id.view_setting).setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        // When formatUrl returns null or an empty string (no avatar stored), the icon_empty image
        // is shown; while loading, icon_stub is shown, and on a failed load, icon_error.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub)
                .showImageForEmptyUri(R.drawable.icon_empty)
                .showImageOnFail(R.drawable.icon_error).build();
        showUser();
        return view;
    }

    /** The avatar is a server path after login and a full URL after an upload; formatUrl takes both. */
    private void showUser() {
        // Reads the store fresh on each call, so an edit saved elsewhere shows up after an
        // UP_USER_INFO event.
        UserInfo user = BaseApplication.getUserLocalStore(getActivity()).getUserData();
        tvNickName.setText(user.getNickName());
        ImageLoader.getInstance().displayImage(AppConfig.formatUrl(user.getAvatarimage()), ivAvatar, options);
    }

    @Subscribe
    public void onEvent(PostEvent event) {
        // tvNickName is null until onCreateView has run, so an event that arrives earlier is
        // ignored rather than crashing.
        if (event.type == PostEvent.Type.UP_USER_INFO && tvNickName != null) {
            showUser();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Falls through: the avatar and the profile row both open the profile editor.
            case R.id.iv_avatar:
            case R.id.view_user_info:
                startActivity(new Intent(getActivity(), Activity_UpUserInfo.class));
                break;
            case R.id.view_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
