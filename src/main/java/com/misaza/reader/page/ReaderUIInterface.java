/*
 * Callbacks that ReaderService uses to reach the reader screen: the drawing surface, keyed
 * executors, battery level, status bar state, drawer pages, parsing progress and catalog updates.
 * ReaderActivity implements them.
 */
package com.misaza.reader.page;

import com.misaza.reader.data.bookmodel.Catalog;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.paint.ReadAreaInterface;

public interface ReaderUIInterface {
	public ReadAreaInterface getReadAreaInterface();

	public ReaderService.SynchronousExecutor createExecutor(String key);

	/**
	 * 获取当前电池level
	 */
	public int getBatteryLevel();

	/**
	 * 设置状态栏，是否为全屏
	 */
	public void setStatusBarHidden(Boolean fullScreen);

	public void showCatalogPage();

	public void showNotePage();

	public void showBookmarkPage();

	/**
	 * 初始化侧边栏
	 */
	public void initSideListView();

	/**
	 * 显示解析进度提示
	 */
	void showParserProgress();

	/**
	 * 隐藏解析进度提示
	 */
	void hideParserProgress();

	void updateCatalog(Catalog root);

	int getStatusBarHeight();
}
