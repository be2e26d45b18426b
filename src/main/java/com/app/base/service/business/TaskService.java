package com.app.base.service.business;

import com.java.common.http.Parameter;
import com.java.common.http.ProgressListener;
import com.java.common.http.ResultListener;

/**
 * 请求服务接口
 */
public interface TaskService {

    /**
     * 执行请求操作
     */
    public void execute();

    /**
     * 执行请求操作
     * @param parameter
     */
    public void execute(Parameter parameter);

    /**
     * 执行请求操作
     * @param parameter
     * @param resultListener
     */
    public void execute(Parameter parameter, ResultListener resultListener);

    /**
     * 执行请求操作
     * @param parameter
     * @param resultListener
     * @param progressListener
     */
    public void execute(Parameter parameter, ResultListener resultListener, ProgressListener progressListener);

}
