/*
 * Bundles a download's info and its database service and builds one DownLoadService from them at
 * construction. init, download and pause each forward straight to that service, so any ordering
 * rules between those calls are enforced there.
 */
package com.java.common.download;

/**
 * 
 * 线程下载主控制类
 * 
 *
 */
public class FileDownLoader {

	public final static String TAG = "com.java.common.download.FileDownLoader";

	private DownLoadInfo	downLoadInfo;
	private DownDBService	downDBService;

	private DownLoadService service;

	public FileDownLoader(DownLoadInfo downLoadInfo, DownDBService downDBService) {
		super();
		this.downLoadInfo = downLoadInfo;
		this.downDBService = downDBService;
		// Builds the service without a DownloadListener; the other constructor passes its listener
		// through.
		this.service = new DownLoadService(downDBService, downLoadInfo);
	}

	public FileDownLoader(DownLoadInfo downLoadInfo, DownDBService downDBService,
			DownloadListener downloadListener) {
		super();
		this.downLoadInfo = downLoadInfo;
		this.downDBService = downDBService;
		this.service = new DownLoadService(downDBService, downLoadInfo, downloadListener);
	}

	public void download() {
		service.startDownLoadThreads();
	}

	public DownDBService getDownDBService() {
		return downDBService;
	}

	public DownLoadInfo getDownLoadInfo() {
		return downLoadInfo;
	}

	/**
	 * 下载信息初始化
	 */
	public void init() {
		service.initDownloadInfos();
	}

	public void pause() {
		service.pause();
	}
}
