package com.java.common.http;

/**
 * 网络访问进度回调
 * 
 * 
 */
public interface ProgressListener {

	// http 访问成功回调
	void onConnectionSuccess();

	// http 失败回调
	void onFail(HttpConnectionResult result);

	// http请求成功回调
	void onOpenConnectionSuccess();

	// http 读取进度回调
	void onReadContentPercentage(int percentage);

	// http 读取进度成功回调
	void onReadContentSuccess();

	// http 读取进度开始回调
	void onStartReadContent();

}
