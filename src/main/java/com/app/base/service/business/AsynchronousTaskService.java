/*
 * Runs HTTP POST requests on the given ExecutorService, so each execute overload that takes a
 * parameter returns before its request finishes. Each submitted Runnable builds its own
 * HttpService. When listeners are given, it also wraps them in a DefaultHttpCallBack before
 * posting the parameter. The no-argument execute does nothing.
 */
package com.app.base.service.business;

import com.java.common.http.DefaultHttpCallBack;
import com.java.common.http.HttpService;
import com.java.common.http.Parameter;
import com.java.common.http.ProgressListener;
import com.java.common.http.ResultListener;

import java.util.concurrent.ExecutorService;

/**
 * 请求服务，异步处理
 */
public class AsynchronousTaskService implements TaskService{

	ExecutorService executorService;
	
	public AsynchronousTaskService(ExecutorService executorService){
		this.executorService = executorService;
	}
	
	@Override
	public void execute() {
	}

	@Override
	public void execute(final Parameter parameter) {
		Runnable r=new Runnable(){
			@Override
			public void run() {
				// A fresh HttpService is made inside run, so pool threads never share one.
				HttpService httpService=new HttpService();
				httpService.loadDataByHttPost(parameter);
			}
		};
		// If the executor is null, the Runnable is discarded and no request is sent.
		if(executorService!=null){
			executorService.submit(r);
		}
	}
	

	@Override
	public void execute(final Parameter parameter,final ResultListener resultListener) {
		Runnable r=new Runnable(){
			@Override
			public void run() {
				DefaultHttpCallBack httpCallBack=new DefaultHttpCallBack(resultListener);
				HttpService httpService=new HttpService();
				httpService.loadDataByHttPost(parameter,httpCallBack);
			}
		};
		if(executorService!=null){
			executorService.submit(r);
		}
	}
	
	@Override
	public void execute(final Parameter parameter,final ResultListener resultListener,
			final ProgressListener progressListener) {
		Runnable r=new Runnable(){
			@Override
			public void run() {
				// The progress listener is handed to the callback along with the result listener,
				// so both are reported from the pool thread.
				DefaultHttpCallBack httpCallBack=new DefaultHttpCallBack(resultListener,progressListener);
				HttpService httpService=new HttpService();
				httpService.loadDataByHttPost(parameter,httpCallBack);
			}
		};
		if(executorService!=null){
			executorService.submit(r);
		}
	}

}
