/*
 * Passes each start overload through to the matching execute overload of a TaskService. The
 * TaskService is given to the constructor or to setTaskService. While no service is set, every
 * start call returns without doing anything.
 */
package com.app.base.service.business;

import com.java.common.http.Parameter;
import com.java.common.http.ProgressListener;
import com.java.common.http.ResultListener;

/**
 * 业务处理基类
 */
public abstract class AbstractBusinessService {

	/**
	 * Not synchronized, so each start call uses whatever value was last assigned.
	 */
	private TaskService	taskService;

	public AbstractBusinessService() {
	}

	public AbstractBusinessService(TaskService taskService) {
		this.taskService = taskService;
	}

	/**
	 * 开始请求服务
	 */
	public void start() {
		if (taskService != null) {
			taskService.execute();
		}
	}

	/**
	 * 开始请求服务
	 * 
	 * @param parameter
	 */
	public void start(Parameter parameter) {
		if (taskService != null) {
			taskService.execute(parameter);
		}
	}

	/**
	 * 开始请求服务
	 * 
	 * @param parameter
	 * @param resultListener
	 */
	public void start(Parameter parameter, ResultListener resultListener) {
		if (taskService != null) {
			taskService.execute(parameter, resultListener);
		}
	}

	/**
	 * 开始请求服务
	 * 
	 * @param parameter
	 * @param resultListener
	 * @param progressListener
	 */
	public void start(Parameter parameter, ResultListener resultListener,
			ProgressListener progressListener) {
		if (taskService != null) {
			taskService.execute(parameter, resultListener, progressListener);
		}
	}

	/**
	 * Only start calls made after this setter see the new service, and passing null makes all of
	 * them no-ops.
	 */
	public void setTaskService(TaskService taskService) {
		this.taskService = taskService;
	}

}
