package com.misaza.reader.sdk;

/**
 * Handed to SDKInteractive.feedback. The host app does the actual sending.
 */
public class FeedBack {
    public String userId;//用户ID
    public String bookId;//书籍ID
    public String contact;//用户反馈联系方式，如手机号或邮箱
    public String content;//用户反馈内容
}
