package com.talmevia.sc.common;

/**
 * Server addresses, page URLs and action names. Every address is built from one setting, the
 * system property "sc.host", which points at the backend on this machine.
 */
public class AppConfig {

    public static final String HostUrl = System.getProperty("sc.host", "http://127.0.0.1:8090");

    // Endpoints: every request carries an "action" form field.
    public static final String BASE_URL = HostUrl + "/Handler/AppHandler.ashx";
    public static final String ashxUrl = HostUrl + "/Handler/UserHandler.ashx";
    public static final String homeashx = HostUrl + "/Handler/HomeHandler.ashx";

    // Pages
    public static final String BOOKDETAIL = "/Pages_App/bookDetail.aspx";
    public static final String Personal_Url = "/Pages_App/personal/";
    public static final String FileCommonPath = "/Pages_App/FileCommon.aspx";
    public static final String Shareinterface = "/Pages_App/share/ShareBook.aspx";
    public static final String ShareUrl = HostUrl + "/Pages_App/share/ShareBook.aspx";
    public static final String SendUrl = HostUrl + "/Pages_App/share/SendBook.aspx";
    public static final String ABOUT_US = HostUrl + "/Pages_App/personal/aboutUs.aspx";
    public static final String VIP = HostUrl + "/Pages_App/bookMall/vip.aspx";
    public static final String FAQ = HostUrl + "/Pages_App/personal/faq.aspx?UserID=";
    public static final String SIGNIN_URL = HostUrl + "/Pages_App/personal/signIn.aspx?UserID=";
    public static final String TIME_BUY = HostUrl + "/Pages_App/personal/timeVip.aspx?UserID=";

    // Action names
    public static final String Login = "Login";
    public static final String RegUser = "RegUser";
    public static final String UpPsw = "UpPsw";
    public static final String UpUserInfo = "UpUserInfo";
    public static final String SelUserInfo = "SelUserInfo";
    public static final String LoadBookDetail = "LoadBookDetail";

    /** A server path ("/Upload/a.png" or "Upload/a.png") becomes an absolute URL; absolute URLs stay. */
    public static String formatUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return HostUrl + (url.startsWith("/") ? "" : "/") + url;
    }
}
