package com.java.common.download;

/**
 * 下载线程信息实体类
 *
 */
public class DownloadThreadInfo{


	/** 这里的id是为了数据库查询方便 */
	public long id;

	/** 用作线程名称来区分任何线程 */
	public String name;

	/** 线程全部完成标志 */
	public boolean finish=false;

	/**
	 * downloadId:数据库中主表 TABLE_DOWNLOAD_INFO 对应记录的id
	 */
	public long downloadId;

	/**
	 * 线程开始下载的位置
	 */
	public long startPos;

	/**
	 * 文件已经下载的字节数
	 */
	public long downLength = 0;

	/**
	 * The service numbers id from 1 per download and sets startPos as blockSize × (id − 1).
	 */
	public DownloadThreadInfo() {
	}

}
