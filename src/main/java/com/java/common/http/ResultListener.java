/*
 * Receives either the response bytes or a failure result for a request.
 */
package com.java.common.http;

/**
 * 网络请求结果响应类
 * 
 * 
 */
public interface ResultListener {

	void OnFail(HttpConnectionResult result);

	void OnSuccess(byte[] bytes);

}
