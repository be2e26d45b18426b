package com.misaza.reader.sdk;

/**
 * Handed to SDKInteractive.share. The host app does the actual sharing.
 */
public class ShareEntity{
    public String bookId;//书籍ID
    public String userId;//用户id
    public String userName;//用户姓名
    public String bookName;//书籍名称
    public String shareContent;//用户分享内容
}
