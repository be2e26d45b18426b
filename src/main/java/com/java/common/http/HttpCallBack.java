package com.java.common.http;

/**
 * 网络请求回调接口
 * 
 * 
 */
public interface HttpCallBack {

	// http 访问失败回调
	void onConnectionFail(HttpConnectionResult result);

	// http 访问成功回调
	void onConnectionSuccess();

	// http请求失败回调
	void onOpenConnectionFail(HttpConnectionResult result);

	// http请求成功回调
	void onOpenConnectionSuccess();

	// http读取进度错误回调
	void onReadContentFail(HttpConnectionResult result);

	// http 读取进度回调
	void onReadContentPercentage(int percentage);

	// http 读取进度成功回调
	void onReadContentSuccess(byte[] bytes);

	// http 读取进度开始回调
	void onStartReadContent();
}
