package com.java.common.http;

/**
 * Outcome of an HttpConnectionService request: status 0 (success) or one of its error codes, and
 * the reply body or the error message.
 */
public class HttpResult {
    public int status;
    public String message;

    public HttpResult(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
