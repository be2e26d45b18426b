/*
 * Saves the user's profile, login flag, cookie and a few display settings as key/value pairs in
 * the private "userDetails" SharedPreferences file, and saves arbitrary string pairs in a separate
 * "PersonNumber" file. Each setter opens an editor, writes its keys and commits, while each getter
 * falls back to a fixed default when its key is absent. clearUserData empties all of
 * "userDetails", so settings reset together with the profile.
 */
package com.talmevia.sc.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用 SharedPreferences 保存用户信息和本地设置
 */

public class UserLocalStore {


    /**
     * Backing file for every profile, login and settings key; only the PersonNumber pair uses a
     * different file.
     */
    SharedPreferences userLocalDatabase;
    SharedPreferences userOpenDatabase;
    private final static String SP_NAME = "userDetails";

    public UserLocalStore(Context context) {
        // The context is kept so the PersonNumber methods can open their own preferences file on
        // each call.
        this.context = context;
        userLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // SharedPreferences   存储一些量比较小的数据  格式为 key  value
        userOpenDatabase = context.getSharedPreferences("userstatus", Context.MODE_PRIVATE);
    }


    // 把特定的用户信息记录起来
    public void storeUserData(UserInfo user) {

        // Nine keys are written; Sex and isvip are not stored, so getUserData returns them at
        // their defaults. commit() blocks until the write finishes, so a read right after sees the
        // new values.
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("UserID", user.UserID); // 用户ID
        spEditor.putString("Avatarimage", user.Avatarimage); // 用户头像
        spEditor.putString("Phone", user.Phone); // 电话
        spEditor.putString("LoginPsw", user.LoginPsw); // 密码
        spEditor.putString("NickName", user.NickName); // 用户呢称
        spEditor.putString("WxOpenID", user.WxOpenID);
        spEditor.putString("QQOpenID", user.QQOpenID);
        spEditor.putString("WbOpenID", user.WbOpenID);
        spEditor.putString("Status", user.Status);
        spEditor.commit();
    }

    public UserInfo getUserData() {
        UserInfo user = new UserInfo();
        // UserID defaults to "0" rather than an empty string, so a profile that was never stored
        // yields ID "0" and empty strings in every other field.
        user.setUserID(userLocalDatabase.getString("UserID", "0"));
        user.setAvatarimage(userLocalDatabase.getString("Avatarimage", ""));
        user.setPhone(userLocalDatabase.getString("Phone", ""));
        user.setLoginPsw(userLocalDatabase.getString("LoginPsw", ""));
        user.setNickName(userLocalDatabase.getString("NickName", ""));
        user.setWxOpenID(userLocalDatabase.getString("WxOpenID", ""));
        user.setQQOpenID(userLocalDatabase.getString("QQOpenID", ""));
        user.setWbOpenID(userLocalDatabase.getString("WbOpenID", ""));
        user.setStatus(userLocalDatabase.getString("Status", ""));
        return user;
    }


    public void putFont(String Font) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("Font", Font);
        spEditor.commit();
    }

    public String GetFont() {
        String Font = userLocalDatabase.getString("Font", "");
        return Font;
    }


    /**
     * 书架布局类型
     */
    public int getBookrackType() {
        return userLocalDatabase.getInt("BookrackType", 0);
    }

    public void setBookrackType(int bookrackType) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putInt("BookrackType", bookrackType);
        spEditor.commit();
    }

    public void putIsShowing(int IsShow) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // Stored under the key "IsFirst"; getIsShowing reads the same key and returns 0 when it
        // was never set.
        spEditor.putInt("IsFirst", IsShow);
        spEditor.commit();
    }

    public int getIsShowing() {
        return userLocalDatabase.getInt("IsFirst", 0);
    }


    public void putCookie(String Cookies) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putString("Cookie", Cookies);
        spEditor.commit();
    }

    public String GetCookies() {
        String Cookies = userLocalDatabase.getString("Cookie", "");
        return Cookies;
    }

    public void setUserLoggedIn(boolean loggeedIn) {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        spEditor.putBoolean("IsLogin", loggeedIn);
        spEditor.commit();
    }

    public boolean getUserLoggedIn() {
        // False when the flag was never written or after clearUserData.
        if (userLocalDatabase.getBoolean("IsLogin", false) == true) {
            return true;
        } else {
            return false;
        }
    }

    public void clearUserData() {
        SharedPreferences.Editor spEditor = userLocalDatabase.edit();
        // clear() removes every key in userDetails, including Font, BookrackType, IsFirst, Cookie
        // and IsLogin; the PersonNumber file is left as it is.
        spEditor.clear();
        spEditor.commit();
    }

    private final static String PERSON_NUMBER = "PersonNumber";
    private Context context;

    public void setPersonNumber(String key, String value) {
        // Unlike the other setters this uses apply(), which returns before the disk write, though
        // the in-memory value is visible to getPersonNumber at once.
        SharedPreferences sp = context.getSharedPreferences(PERSON_NUMBER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getPersonNumber(String key) {
        SharedPreferences sp = context.getSharedPreferences(PERSON_NUMBER, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
