/*
 * Caches laid-out pages by page index; it lays out missing pages through PagePaintService and
 * returns evicted pages to the TextPage pool.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.LruCache;

public class TextPageLruCacheManager extends LruCache<Integer, TextPage> {
	private static final String TAG = "tpl";
	private PagePaintService pagePaintService;

	public TextPageLruCacheManager(int maxSize, PagePaintService pagePaintService) {
		super(maxSize);
		this.pagePaintService = pagePaintService;
	}

	// create pages when necessary (cache missed)
	@Override
	protected TextPage create(Integer index) {
		//使用从对象池获取的对象
		TextPage page = TextPage.obtain();
		//如果取出的对象是有数据的旧page，需要清除数据
		page.giveBackForData();
		// A negative result means the page could not be prepared; returning null leaves nothing
		// cached, so get returns null.
		int res = pagePaintService.preparePageByPageIndex(page, index);

		if (res >= 0) {
			return page;
		}

		return null;
	}

	@Override
	protected void entryRemoved(boolean evicted, Integer key, TextPage oldValue, TextPage newValue) {
		// Only evicted pages go back to the pool; pages that are replaced or removed explicitly
		// are not released here.
		if (evicted) {
			//清理lru移除的对象，并回收给对象池
			oldValue.giveBack();
		}
	}

}
