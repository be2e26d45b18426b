/*
 * Holds the credentials and user identity given to ReaderSDK.initSDK. The four static strings are
 * the Bundle keys under which startReader passes these values to ReaderActivity.
 */
package com.misaza.reader.sdk;

public class SDKParameterInfo {
    /**
     * These key strings must match what the receiving screen reads, so renaming one breaks that
     * hand-off.
     */
    public static final String appIdKey = "READER_APP_ID";
    public static final String appKeyKey = "READER_APP_KEY";
    public static final String userIdKey = "userId";
    public static final String userNameKey = "userName";
    /**
     * SDK ID
     */
    public String appId;

    /**
     * SDK KEY
     */
    public String appKey;

    /**
     * 用户Id
     */
    public String userId;

    /**
     * 用户名(可选参数)
     */
    public String userName;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
