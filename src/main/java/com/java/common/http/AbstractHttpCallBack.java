/*
 * Implements every HttpCallBack method with an empty body, so a subclass overrides only the events
 * it needs and all other events are silently ignored.
 */
package com.java.common.http;

/**
 * http 调用回调的一些方法已经处理好 使用者只要实现自己需要响应的方法就行了
 * 
 * 
 */
public abstract class AbstractHttpCallBack implements HttpCallBack {

	@Override
	public void onConnectionFail(HttpConnectionResult result) {
	}

	@Override
	public void onConnectionSuccess(){
	}

	@Override
	public void onOpenConnectionFail(HttpConnectionResult result) {
	}

	@Override
	public void onOpenConnectionSuccess(){
	}

	@Override
	public void onReadContentFail(HttpConnectionResult result) {
	}

	/**
	 * Progress updates are dropped unless a subclass overrides this.
	 */
	@Override
	public void onReadContentPercentage(int percentage){
	}

	@Override
	public void onReadContentSuccess(byte[] bytes){
	}

	@Override
	public void onStartReadContent(){
	}

}
