/*
 * ResultListener whose success and failure handlers both do nothing.
 */
package com.java.common.http;

/**
 * 网络请求响应类
 * 
 * 
 */
public class DefaultResultListener implements ResultListener {

	@Override
	public void OnFail(HttpConnectionResult result) {

	}

	@Override
	public void OnSuccess(byte[] bytes) {

	}

}
