/*
 * Declares the storage contract that the download service uses to save, load, update and delete
 * download records and their per-thread progress records. Most update, load and delete methods
 * take an SQL-style where clause with ? placeholders filled in order from whereArgs.
 */
package com.java.common.download;

import java.util.List;

/**
 * 数据库类
 * 
 */
public interface DownDBService {
	public void open();

	public void close();

	/**
	 * DownLoadService calls this with a null clause and null args, so which row it updates is left
	 * to the implementation.
	 */
	public boolean updateDownloadInfo(DownLoadInfo downLoadInfo,
			String whereClause, String[] whereArgs);

	public void saveDownloadThreadInfo(DownloadThreadInfo downloadThreadInfo);

	public boolean updateDownLoadThreadInfo(
			DownloadThreadInfo downloadThreadInfo, String whereClause,
			String[] whereArgs);

	public void saveDownLoadInfo(DownLoadInfo downLoadInfo);

	/**
	 * Returns the thread records whose downloadId matches the id of a saved download record.
	 */
	public List<DownloadThreadInfo> loadThreadInfoByDownloadId(long downloadId);

	public DownloadThreadInfo loadDownLoadThreadInfo(String whereClause,
			String[] whereArgs);

	public DownLoadInfo loadDownLoadInfo(DownLoadInfo downLoadInfo);

	public List<DownLoadInfo> loadDownLoads(String from);

	public List<DownLoadInfo> getDownLoadInfosByUser(DownLoadInfo downloadInfo);

	public DownLoadInfo getDownloadInfoByCoursewareId(String coursewareId,
			String user);

	public int deleteDownLoadThreadInfo(String whereClause, String[] whereArgs);

	public int deleteDownLoadInfo(String whereClause, String[] whereArgs);

	public void deleteDownloadInfo(DownLoadInfo downLoadInfo);
}
