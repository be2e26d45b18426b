/*
 * Holds the state of one download task: the source url, the target directory and names, the size
 * and progress counters, and the per-thread block records. The constructor fixes a single thread
 * and derives the temp and final paths; DownLoadService later overwrites saveFileName, totalSize,
 * blockSize and id while it contacts the server. Progress is kept in atomic fields so the service
 * and worker threads can share one instance. setDownloadFinish ends the task by renaming the temp
 * file to the final name.
 */
package com.java.common.download;

import com.java.common.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载信息
 * 
 */
public class DownLoadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 当下载信息被保存到数据库,系统会为下载信息分配一个唯一的id 标识
	 */
	public long id = -1;
	/** 文件下载路径 */
	public String url;
	/** 文件大小 */
	public long totalSize = 0;
	/** 程序将下载的文件保存到savePath指定的目录下 */
	public String savePath;
	/** 程序使用saveFileName指定的文件名保存文件 */
	public String saveFileName;
	/**
	 * 该次下载任务总共下载数据所占的线程数量 一个线程负责下载文件的一个特定范围内的字节数据
	 */
	public int threadNum;
	/** 每条线程下载的数据长度 */
	public long blockSize;

	/**
	 * 下载信息来自于哪里? 新增下载任务时为 new
	 */
	public String from = "new";
	/**
	 * 下载状态
	 */
	public AtomicInteger status = new AtomicInteger(0);

	/**
	 * Bytes received so far, increased through DownLoadService.appendDownLoadSize.
	 */
	public AtomicLong downLoadSize = new AtomicLong(0);

	/**
	 * 首先需要创建一个List<DownloadThreadInfo>来保存所创建的DownloadThreadInfo对象，
	 * 这里使用downloadThreadInfos来引用List<DownloadThreadInfo>对象
	 */
	private List<DownloadThreadInfo> downloadThreadInfos;

	/** 下载信息保存到数据库的时间 */
	public Timestamp times;

	/** 用户账号 */
	public String user;

	/** 下载文件列表封面 */
	public String imageUrl;
	/** 下载文件Type */
	public String type;
	/** 下载文件稿件ID */
	public String coursewareId;

	/** 下载文件名称 */
	public String fileName;
	/** 下载失败原因 */
	public String error;
	/** 下载过程中使用的临时文件名 */
	private String saveTempFileName;
	/**
	 * Full path of the finished file, rebuilt on each call to getFilePathName.
	 */
	private String filePathName;

	/**
	 * Leaves every field at its default: id -1, status 0, threadNum 0 and null paths.
	 */
	public DownLoadInfo() {
	}

	/**
	 *
	 * @param url
	 *            下载路径
	 * @param savePath
	 *            保存目录
	 * @param saveFileName
	 *            文件名
	 * @param blockSize
	 *            每条线程下载的数据长度
	 */
	public DownLoadInfo(String url, String savePath, String saveFileName,
			int blockSize) {
		// A newly built task starts in the ING state.
		status.set(DownLoad.ING.getValue());
		this.url = url;
		this.savePath = savePath;
		this.saveFileName = saveFileName;
		this.threadNum = 1;// 只支持单线程下载
		this.blockSize = blockSize;
		// Data is written under the final name plus ".temp" until setDownloadFinish renames it.
		this.saveTempFileName = Utils.pathAppendFileName(this.savePath,
				this.saveFileName + ".temp");
		this.filePathName = Utils.pathAppendFileName(this.savePath,
				this.saveFileName);
	}

	/**
	 * 获取下载信息相应的下载线程信息对象集合
	 * 
	 * @return
	 */
	public List<DownloadThreadInfo> getDownloadThreadInfos() {
		return downloadThreadInfos;
	}

	/**
	 * Built from the current name each time, because the service replaces saveFileName with the
	 * server's name after the constructor ran.
	 */
	protected String getsaveTempFileName() {
		this.saveTempFileName = Utils.pathAppendFileName(savePath,
				saveFileName + ".temp");
		return this.saveTempFileName;
	}

	/**
	 * Multiplying before dividing keeps integer precision, e.g. 500 of 2000 bytes gives 50000 /
	 * 2000 = 25. A FINISH status reports 100 whatever the counter says, and an unknown size of 0
	 * reports 0.
	 */
	public int getPercentage() {
		if (totalSize == 0)
			return 0;
		if (status.get() == DownLoad.FINISH.getValue())
			return 100;
		return (int) (((downLoadSize.get() * 100) / totalSize));
	}

	/**
	 * Recomputed for the same reason as the temp name, since saveFileName can change after
	 * construction.
	 */
	public String getFilePathName() {
		this.filePathName = Utils.pathAppendFileName(this.savePath,
				this.saveFileName);
		return this.filePathName;
	}

	/**
	 * 文件下载完成
	 * 
	 * @return
	 */
	public boolean setDownloadFinish() {
		// The rename is tried only once the byte count reaches totalSize; if it fails, the status
		// stays unchanged and false is returned.
		if (downLoadSize.longValue() >= totalSize) {
			File oldFile = new File(this.getFilePathName());
			File file = new File(this.getsaveTempFileName());
			if (file.renameTo(oldFile)) {
				status.set(DownLoad.FINISH.getValue());
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置下载信息相应的下载线程信息对象集合
	 * 
	 * @param downloadThreadInfos
	 */
	public void setDownloadThreadInfos(
			List<DownloadThreadInfo> downloadThreadInfos) {
		this.downloadThreadInfos = downloadThreadInfos;
	}
}
