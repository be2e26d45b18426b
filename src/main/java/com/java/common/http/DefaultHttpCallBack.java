/*
 * Adapts HttpCallBack events onto two optional listeners: a ResultListener that receives the final
 * bytes or the failure, and a ProgressListener that receives each stage event. The three failure
 * events share one path through sendFailResult. Either listener may be null, in which case its
 * calls are skipped.
 */
package com.java.common.http;

/**
 * 默认的http 访问的回调函数 该函数将响应进度listener 和 结果listener的的回调都会被相应
 * 
 * 
 */
public class DefaultHttpCallBack implements HttpCallBack {

	private ResultListener	  resultListener;
	/**
	 * Stays null when the one-argument constructor is used, which turns all progress events into
	 * no-ops.
	 */
	private ProgressListener progressListener;

	public DefaultHttpCallBack(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public DefaultHttpCallBack(ResultListener resultListener,ProgressListener progressListener) {
		this.resultListener = resultListener;
		this.progressListener = progressListener;
	}

	/**
	 * A null result reaches neither listener, so a failure reported without a result object is
	 * dropped entirely.
	 */
	private void sendFailResult(HttpConnectionResult result) {
		if (resultListener != null && result != null)
			resultListener.OnFail(result);
		if (progressListener != null && result != null)
			progressListener.onFail(result);
	}

	// http 访问失败回调
	@Override
	public void onConnectionFail(HttpConnectionResult result) {
		sendFailResult(result);
	}

	// http 访问成功回调
	@Override
	public void onConnectionSuccess(){
		if (progressListener != null)
			progressListener.onConnectionSuccess();
	}

	// http请求失败回调
	@Override
	public void onOpenConnectionFail(HttpConnectionResult result) {
		sendFailResult(result);
	}

	// http请求成功回调
	@Override
	public void onOpenConnectionSuccess() {
		if (progressListener != null)
			progressListener.onOpenConnectionSuccess();
	}

	// http读取进度错误回调
	@Override
	public void onReadContentFail(HttpConnectionResult result) {
		sendFailResult(result);
	}

	// http 读取进度回调
	@Override
	public void onReadContentPercentage(int percentage) {
		if (progressListener != null)
			progressListener.onReadContentPercentage(percentage);
	}

	// http 读取进度成功回调
	@Override
	public void onReadContentSuccess(byte[] bytes) {
		// The result listener gets the bytes before the progress listener is told that reading
		// finished.
		if (resultListener != null)
			resultListener.OnSuccess(bytes);
		if (progressListener != null)
			progressListener.onReadContentSuccess();
	}

	// http 读取进度开始回调
	@Override
	public void onStartReadContent() {
		if (progressListener != null)
			progressListener.onStartReadContent();
	}

}
