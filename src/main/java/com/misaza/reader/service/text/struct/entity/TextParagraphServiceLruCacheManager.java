/*
 * Caches filled paragraph services by paragraph index and holds at most 495 entries, since each
 * entry counts as one. A miss takes a service from the pool, clears it and fills it; an index at
 * or past the paragraph count yields null, which is not cached. Evicted services go back to the
 * pool.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.LruCache;

import com.misaza.reader.data.textmodel.TextModel;

public final class TextParagraphServiceLruCacheManager extends
		LruCache<Integer, TextParagraphService>
{

	@SuppressWarnings("unused")
	private static final String TAG = "tpsl";

	/*
	 * 用于控制整个段落整个文章的管理器
	 */
	private final TextModel textModel;

	public TextParagraphServiceLruCacheManager(TextModel textModel)
	{
		super(TextParagraphService.TextParagraphServiceCacheSize - 5);
		this.textModel = textModel;
	}

	@Override
	protected TextParagraphService create(Integer key)
	{
		TextParagraphService textParagraphService = TextParagraphService
				.obtain();
		textParagraphService.clear();
		if (key < textModel.getParagraphsCount())
		{
			textParagraphService.init(this, textModel, key);
			return textParagraphService;
		}
		else
			return null;
	}

	@Override
	protected void entryRemoved(boolean evicted, Integer key,
			TextParagraphService oldValue, TextParagraphService newValue)
	{
		// 被淘汰时放回对象池
		if (evicted)
		{
			oldValue.giveBack();
		}
	}
}
