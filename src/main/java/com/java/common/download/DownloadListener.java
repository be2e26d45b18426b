package com.java.common.download;

/**
 * 下载进度反馈接口
 *
 */
public interface DownloadListener {

	/**
	 * 下载初始化，取得文件大小
	 * @param filesize
	 */
	public void init(long filesize);

	/**
	 * 下载进度反馈
	 */
	public void progress(long filesize, int downloadSize);

	/**
	 * 下载完成
	 */
	public void finish();

	/**
	 * 出现错误
	 * @param code
	 * @param error
	 */
	public void error(int code, String error);

	/**
	 * Called from DownLoadService.pause after the status is changed.
	 */
	public void pause();
}
