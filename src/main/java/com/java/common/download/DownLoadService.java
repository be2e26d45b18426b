/*
 * Drives one HTTP download: it asks the server for the file size and name, records a download row
 * and per-thread rows through DownDBService, and starts DownloadThread workers, each covering one
 * block of the file. initDownloadInfos registers a new task and reports problems through the
 * listener and failStatus instead of throwing. startDownLoadThreads builds the thread records
 * through initDownloadThreads when none exist, then starts a worker for each unfinished block. The
 * service and its workers share one DownLoadInfo, and appendDownLoadSize adds to its byte count.
 */
package com.java.common.download;

import com.java.common.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载管理类
 * 
 */
public class DownLoadService {

	/* 下载文件保存到数据库 ，服务于多线程下载 */
	private DownDBService downDBService;
	/** 其中DownLoadInfo包含所有下载信息 */
	private DownLoadInfo downLoadInfo;

	/** 定义按照线程数组 */
	private DownloadThread[] downloadThreads;

	/* 下载进度反馈 */
	private DownloadListener downloadListener;

	/**
	 * Set to true when initDownloadInfos stops early on an error or on a task that already exists.
	 */
	private boolean failStatus = false;

	/**
	 * 构造函数
	 * 
	 * @param downDBService
	 * @param downLoadInfo
	 */
	public DownLoadService(DownDBService downDBService,
			DownLoadInfo downLoadInfo) {
		this(downDBService, downLoadInfo, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param downDBService
	 * @param downLoadInfo
	 * @param downloadListener
	 */
	public DownLoadService(DownDBService downDBService,
			DownLoadInfo downLoadInfo, DownloadListener downloadListener) {
		this.downLoadInfo = downLoadInfo;
		this.downDBService = downDBService;
		// The array length is fixed here from threadNum, so at most threadNum workers can be
		// stored in it.
		downloadThreads = new DownloadThread[downLoadInfo.threadNum];
		this.downloadListener = downloadListener;
	}

	/**
	 * 获取文件名
	 * 
	 * @param conn
	 * @param url
	 * @return
	 */
	private String getFileName(HttpURLConnection conn, URL url) {
		String filename = lastPathSegment(url.toString().substring(
				url.toString().lastIndexOf('/') + 1));
		if (filename == null || "".equals(filename.trim())) {// 如果获取不到文件名称
			try {
				String value, fieldName;
				// Headers are walked by index until getHeaderField returns null; entries without a
				// key are skipped.
				for (int i = 0;; i++) {
					value = conn.getHeaderField(i);
					if (value == null)
						break;
					fieldName = conn.getHeaderFieldKey(i);
					if (fieldName != null
							&& "content-disposition".equals(fieldName.toLowerCase())) {
						// The greedy group captures everything after the last "filename=" in the
						// lowercased value, so `attachment; filename="A.pdf"` yields `"a.pdf"`
						// with its quotes kept.
						Pattern pattern = Pattern.compile(".*"
								+ "filename=(.*)");
						Matcher matcher = pattern.matcher(value.toLowerCase());
						if (matcher.find()) {
							String name = lastPathSegment(matcher.group(1));
							if (name != null && !"".equals(name.trim()))
								return name;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A header read failure yields null, which both callers treat as a failed file
				// name.
				return null;
			}
			// Reached when neither the URL nor a Content-Disposition header gives a usable name,
			// so the file gets a random UUID name ending in ".tmp".
			filename = UUID.randomUUID() + ".tmp";
		}
		return filename;
	}

	/**
	 * 去掉文件名中的目录部分
	 * 
	 * @param name
	 * @return 不含目录的文件名, 无法得到有效文件名时返回null
	 */
	private static String lastPathSegment(String name) {
		if (name == null)
			return null;
		// Cuts at whichever of '/' or '\\' comes last; when neither is present, lastIndexOf gives
		// -1, so the cut starts at index 0 and the whole string is kept.
		String base = name.substring(Math.max(name.lastIndexOf('/'),
				name.lastIndexOf('\\')) + 1);
		String trimmed = base.trim();
		if (".".equals(trimmed) || "..".equals(trimmed))
			return null;
		// The untrimmed text is returned; trimming is used only to reject "." and "..".
		return base;
	}

	/**
	 * 获取服务器返回响应头及信息
	 * 
	 * @param conn
	 * @return
	 */
	public static Map<String, String> getHttpResponseHeader(
			HttpURLConnection conn) {
		// The LinkedHashMap keeps the server's header order; a repeated key keeps its last value,
		// and an entry with no key is stored under null.
		Map<String, String> header = new LinkedHashMap<String, String>();
		for (int i = 0;; i++) {
			String value = conn.getHeaderField(i);
			if (value == null)
				break;
			header.put(conn.getHeaderFieldKey(i), value);
		}
		return header;
	}

	private boolean initDownloadThreads() throws Exception {
		// Thread rows already saved for this id mean a resume: they are reused and no request is
		// made.
		List<DownloadThreadInfo> downLoadlist = downDBService
				.loadThreadInfoByDownloadId(downLoadInfo.id);
		if (downLoadlist != null && downLoadlist.size() > 0) {
			downLoadInfo.setDownloadThreadInfos(downLoadlist);
			return true;
		}
		String downloadUrl = downLoadInfo.url;
		// 创建URL对象
		URL url = Utils.getURL(downloadUrl);
		List<DownloadThreadInfo> downThreadlist = new ArrayList<DownloadThreadInfo>();
		// 创建连接对象
		HttpURLConnection conn;
		try {
			conn = Utils.downloadRequest(downloadUrl, url);
			// 如果状态码为200则请求成功
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				downLoadInfo.error = "服务器响应错误,下载失败\n文件下载可能已失效或者网络连接失效 ";
				this.downLoadInfo.status.set(5);
				throw new Exception(downLoadInfo.error);
			}
			downLoadInfo.totalSize = conn.getContentLength();
			if (downLoadInfo.totalSize <= 0) {
				downLoadInfo.error = "无法获知文件大小,下载失败\n文件下载可能已失效或者网络连接失效";
				this.downLoadInfo.status.set(5);
				throw new Exception(downLoadInfo.error);
			}
			// 文件名
			downLoadInfo.saveFileName = getFileName(conn, url);
			if (downLoadInfo.saveFileName == null) {
				downLoadInfo.error = "文件名获取失败,下载失败\n文件下载可能已失效或者网络连接失效";
				this.downLoadInfo.status.set(5);
				throw new Exception(downLoadInfo.error);
			}
			// 按线程数划分每条线程的下载长度
			int threadNum = downLoadInfo.threadNum;
			// The +1 makes the blocks cover the whole file after integer division, e.g. 1000 bytes
			// over 3 threads gives 334 each, 1002 in total, and over 1 thread gives 1001.
			downLoadInfo.blockSize = downLoadInfo.totalSize / threadNum + 1;
			downLoadInfo.times = new Timestamp(System.currentTimeMillis());
			downDBService.saveDownLoadInfo(downLoadInfo);
			// The record is read back so that the thread rows carry the id the database assigned.
			DownLoadInfo downLoadInfoTmp = downDBService
					.loadDownLoadInfo(downLoadInfo);
			if (downLoadInfoTmp != null) {
				downLoadInfo.id = downLoadInfoTmp.id;
			}
			for (int i = 0; i < threadNum; i++) {
				DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo();
				downloadThreadInfo.startPos = downLoadInfo.blockSize * i;
				downloadThreadInfo.downloadId = downLoadInfo.id;
				// Thread record ids are 1-based within one download.
				downloadThreadInfo.id = i + 1;
				downDBService.saveDownloadThreadInfo(downloadThreadInfo);
				downThreadlist.add(downloadThreadInfo);
			}
			this.makeSaveDir();
		} catch (Exception e) {
			this.downLoadInfo.status.set(5);
			clearDownLoadInfo();
			e.printStackTrace();
			downLoadInfo.error = "连接不到下载路径,下载失败\n文件下载可能已失效或者网络连接失效 ";
			throw new Exception(downLoadInfo.error);
		}
		downLoadInfo.setDownloadThreadInfos(downThreadlist);
		return true;
	}

	/**
	 * 创建保存文件夹
	 * 
	 * @return
	 */
	private File makeSaveDir() {
		File dir = new File(downLoadInfo.savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 增加下载成功数
	 * 
	 * @param size
	 */
	public synchronized void appendDownLoadSize(int size) {
		// The listener receives the size of this increment, not the running total.
		downLoadInfo.downLoadSize.addAndGet(size);
		if (this.downloadListener != null)
			downloadListener.progress(downLoadInfo.totalSize, size);// 预算下载百分比
	}

	/**
	 * 清除下载信息和下载线程信息
	 */
	public void clearDownLoadInfo() {
		// Removes the main row by url and user, whereas destroy removes it by id.
		downDBService.deleteDownLoadInfo("url = ?  and user=?", new String[] {
				downLoadInfo.url, downLoadInfo.user });
		downDBService
				.deleteDownLoadThreadInfo("downloadId = ?",
						new String[] { String.valueOf(downLoadInfo.id) });
	}

	/**
	 * Deletes the thread rows, then the main row, then the file at savePath/saveFileName if both
	 * parts are set.
	 */
	public void destroy() {
		downDBService.deleteDownLoadThreadInfo("downloadId=?", new String[] { ""
				+ downLoadInfo.id });
		downDBService
				.deleteDownLoadInfo("id=?", new String[] { "" + downLoadInfo.id });
		if (this.downLoadInfo.savePath != null
				&& this.downLoadInfo.saveFileName != null) {
			File file = new File(this.downLoadInfo.savePath,
					this.downLoadInfo.saveFileName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public DownloadThread[] getDownloadThreads() {
		return downloadThreads;
	}

	public void initDownloadInfos() {
		String downloadUrl = downLoadInfo.url;
		// 增加下载信息之前先查询数据库
		DownLoadInfo downLoadInfoT = downDBService
				.loadDownLoadInfo(downLoadInfo);
		// A stored record in any state other than FAILURE is treated as a duplicate: its thread
		// rows are loaded into this task and code 1 is reported. A FAILURE record falls through
		// and is reused.
		if (null != downLoadInfoT
				&& downLoadInfoT.status.get() != DownLoad.FAILURE.getValue()) {
			// 数据库已经存在下载列表中了
			this.downLoadInfo.error = "已经存在下载列表中了";
			List<DownloadThreadInfo> tinfos = downDBService
					.loadThreadInfoByDownloadId(downLoadInfoT.id);
			downLoadInfo.setDownloadThreadInfos(tinfos);
			if (downloadListener != null) {
				downloadListener.error(1,
						downLoadInfo.error);
			}
			this.failStatus = true;
			return;
		}
		// 创建URL对象
		URL url = Utils.getURL(downloadUrl);
		// 创建连接对象
		HttpURLConnection conn;
		try {
			conn = Utils.downloadRequest(downloadUrl, url);
		} catch (IOException e) {
			e.printStackTrace();
			this.downLoadInfo.status.set(DownLoad.FAILURE.getValue());
			if (downloadListener != null) {
				downloadListener.error(1,
						downLoadInfo.error);
			}
			this.failStatus = true;
			return;
		}
		if (conn == null) {
			if (downloadListener != null) {
				downloadListener.error(1,
						"找不到网格连接!!");
			}
			this.failStatus = true;
			return;
		}
		// Stays -1 when getResponseCode throws, so the HTTP_OK check below also fails and the
		// method returns there.
		int status = -1;
		try {
			status = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			if (downloadListener != null) {
				downloadListener.error(1,
						"服务器响应错误 , 服务器响应返回码：" + status);
			}
			this.failStatus = true;
		}
		if (status != HttpURLConnection.HTTP_OK) {
			if (downloadListener != null) {
				downloadListener.error(1,
						"服务器响应错误 , 服务器响应返回码：" + status);
			}
			this.failStatus = true;
			return;
		}
		downLoadInfo.totalSize = conn.getContentLength();
		if (downLoadInfo.totalSize <= 0) {
			if (downloadListener != null) {
				downloadListener.error(1,
						"无法获知文件大小 !!");
			}
			this.failStatus = true;
			return;
		}
		// 文件名
		downLoadInfo.saveFileName = getFileName(conn, url);
		if (downLoadInfo.saveFileName == null) {
			if (downloadListener != null) {
				downloadListener.error(1,
						"文件名获取失败,下载失败　!!");
			}
			this.failStatus = true;
			return;
		}
		if (downloadListener != null) {
			downloadListener.init(downLoadInfo.totalSize);// 初始化
		}
		// The task is only marked WAITING here; no worker is started.
		this.downLoadInfo.status.set(DownLoad.WAITING.getValue());
		downLoadInfo.times = new Timestamp(System.currentTimeMillis());
		// Only a new task is inserted; a reused FAILURE record is overwritten by the update below.
		if (null == downLoadInfoT)
			downDBService.saveDownLoadInfo(downLoadInfo);
		List<DownloadThreadInfo> downThreadlist = new ArrayList<DownloadThreadInfo>();
		downLoadInfo.setDownloadThreadInfos(downThreadlist);
		DownLoadInfo downLoadInfoTmp = downDBService
				.loadDownLoadInfo(downLoadInfo);
		if (downLoadInfoTmp != null) {
			downLoadInfo.id = downLoadInfoTmp.id;
		}
		// Uses the same block formula as initDownloadThreads, e.g. 1001 for a 1000-byte file with
		// one thread.
		downLoadInfo.blockSize = downLoadInfo.totalSize / downLoadInfo.threadNum
				+ 1;
		downDBService.updateDownloadInfo(downLoadInfo, null, null);
		for (int i = 0; i < downLoadInfo.threadNum; i++) {
			DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo();
			downloadThreadInfo.startPos = downLoadInfo.blockSize * i;
			downloadThreadInfo.downloadId = downLoadInfo.id;
			downloadThreadInfo.id = i + 1;
			downDBService.saveDownloadThreadInfo(downloadThreadInfo);
			downThreadlist.add(downloadThreadInfo);
		}
		this.makeSaveDir();
	}

	public void loadDownLoadThreadInfos() {
	}

	public void pause() {
		// Only changes the shared status and notifies the listener; no thread is interrupted here.
		this.downLoadInfo.status.set(3);
		if (downloadListener != null) {
			downloadListener.pause();
		}
	}

	/**
	 * 开始下载。 如果这个应用程序的下载信息不存在却需要创建个下载信息。
	 */
	public void startDownLoadThreads() {
		// 获得存储下载信息的类的集合。
		List<DownloadThreadInfo> downList = downLoadInfo
				.getDownloadThreadInfos();
		// A null or empty list means the threads were never set up; if setup throws, nothing is
		// started and nothing is saved.
		if (downList == null || downList.size() == 0) {// 表明从来没有开始现在是开始
			try {
				// 初始化DownloadThreadInfo信息
				this.initDownloadThreads();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		downList = downLoadInfo.getDownloadThreadInfos();
		URL url = Utils.getURL(downLoadInfo.url);
		int startedThreadNum = 0;
		for (DownloadThreadInfo di : downList) {
			// A worker starts only for a block that is not yet fully read and that begins inside
			// the file, e.g. with blockSize 1001, a record with downLength 1001 is marked finished
			// instead.
			if (di.downLength < downLoadInfo.blockSize
					&& di.startPos < downLoadInfo.totalSize) {// 只下载还没有下载完的
				di.finish = false;
				DownloadThread downloadThread = new DownloadThread(url,
						downLoadInfo, di, this, this.downloadListener);
				// Slots are filled in start order, so skipped blocks leave no gaps before the
				// first free slot.
				downloadThreads[startedThreadNum] = downloadThread;
				// 启动该线程
				downloadThreads[startedThreadNum].setPriority(7);
				downloadThreads[startedThreadNum]
						.setName("downloading " + (startedThreadNum + 1));
				downloadThreads[startedThreadNum].start();
				startedThreadNum++;
			} else {
				di.finish = true;
			}
		}
		// When the rename to the final name does not happen, the state depends on whether any
		// worker started: ING if some did, or FINISH with a listener finish call if none did.
		if (!downLoadInfo.setDownloadFinish()) {
			if (startedThreadNum != 0) {// 没有下载完成
				downLoadInfo.status.set(DownLoad.ING.getValue());
			} else {
				downLoadInfo.status.set(DownLoad.FINISH.getValue());
				if (downloadListener != null) {
					downloadListener.finish();
				}
			}
		}
		// The resulting status is saved with a fresh timestamp.
		updateDownLoadInfo(downLoadInfo);
	}

	public boolean updateDownLoadInfo(DownLoadInfo downloadInfo) {
		downloadInfo.times = new Timestamp(System.currentTimeMillis());
		// The where clause and args are null, so which row is updated is left to the DownDBService
		// implementation.
		return downDBService.updateDownloadInfo(downloadInfo, null, null);
	}

	public boolean updateDownLoadThreadInfo(DownloadThreadInfo downloadInfo) {
		return downDBService.updateDownLoadThreadInfo(downloadInfo, null, null);
	}
}
