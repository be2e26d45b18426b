/*
 * Plain data holder for one user's account fields, kept as public strings plus an int flag;
 * UserLocalStore writes it to SharedPreferences by reading the fields directly and rebuilds it
 * through the setters.
 */
package com.talmevia.sc.user;

public class UserInfo {

    /**
     * Every field is public, so storeUserData reads them directly instead of through the getters,
     * and any caller can change them without going through a setter.
     */
    public String UserID;
    public String Avatarimage;
    public String Phone;
    public String LoginPsw;
    public String NickName;
    public String WxOpenID;
    public String QQOpenID;
    public String WbOpenID;
    /**
     * Sex has no getter or setter; it is set and read only through this public field.
     */
    public String Sex;
    public String Status;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getAvatarimage() {
        return Avatarimage;
    }

    public void setAvatarimage(String avatarimage) {
        Avatarimage = avatarimage;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getLoginPsw() {
        return LoginPsw;
    }

    public void setLoginPsw(String loginPsw) {
        LoginPsw = loginPsw;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getWxOpenID() {
        return WxOpenID;
    }

    public void setWxOpenID(String wxOpenID) {
        WxOpenID = wxOpenID;
    }

    public String getQQOpenID() {
        return QQOpenID;
    }

    public void setQQOpenID(String QQOpenID) {
        this.QQOpenID = QQOpenID;
    }

    public String getWbOpenID() {
        return WbOpenID;
    }

    public void setWbOpenID(String wbOpenID) {
        WbOpenID = wbOpenID;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getisvip() {
        return isvip;
    }

    public void setisvip(int isvip) {
    }

    /**
     * Read by getisvip; as an int it starts at 0 on a new instance.
     */
    public int isvip;
}
