/*
 * Holds the built text elements of one paragraph of a text model and links to the paragraphs
 * around it. init records the cache manager, model and paragraph index, then fill asks the model
 * for the paragraph and lets a ParagraphProcessor append its elements to the list. next, previous
 * and otherTextParagraphService resolve other paragraphs through the LRU cache manager, which
 * creates and fills them on demand. Instances are pooled, and clear returns word and style
 * elements to their pools, so it must run before a reused instance is filled again.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.TextParagraph;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextStyleElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;

import java.util.ArrayList;

/*
 * 每个段落包括元素 ，每个元素字符和风格
 * */
public final class TextParagraphService
{

	@SuppressWarnings("unused")
	private final static String TAG = "TextParagraphService";
	/**
	 * Sizes the object pool; the cache manager caps itself five entries below this.
	 */
	public final static int TextParagraphServiceCacheSize = 500;

	private static final Pools.SynchronizedPool<TextParagraphService> textParagraphServicePool = new Pools.SynchronizedPool<TextParagraphService>(
			TextParagraphServiceCacheSize);

	private static final char SPACE_ARRAY[] = new char[] { ' ' };

	/**
	 * 段落的元素list
	 */
	private final ArrayList<TextElement> paragraphElementList = new ArrayList<TextElement>();

	/*
	 * 文章的文本模型
	 */
	public TextModel textModel;

	/*
	 * 当前段落的编号，从0引用 ，如果存在第2段 ，应该编号1
	 */
	public int paragraphIndex;

	/*
	 * 用于控制整个cursor的管理器
	 */
	private TextParagraphServiceLruCacheManager cursorManager;

	/**
	 * Appends to the element list without emptying it first, which is why callers clear before
	 * init.
	 */
	private void fill()
	{
		TextParagraph paragraph = textModel
				.createTextParagraph(paragraphIndex);
		ParagraphProcessor paragraphProcessor = new ParagraphProcessor(
				paragraph, paragraphIndex, paragraphElementList);
		paragraphProcessor.readParagraphDataBuildTextElement();
	}

	public static TextParagraphService obtain()
	{
		TextParagraphService exists = textParagraphServicePool.acquire();
		if (exists != null)
		{
			return exists;
		}
		return new TextParagraphService();
	}

	/**
	 * Style elements also give back their TextStyle before they are cleared; other element kinds
	 * are only dropped from the list.
	 */
	void clear()
	{
		int count = getParagraphElementCount();
		for (int i = 0; i < count; i++)
		{
			TextElement box = getElement(i);
			if (box instanceof TextWordElement)
			{
				TextWordElement c = (TextWordElement) box;
				c.clear();
				c.giveBack();
			}
			if (box instanceof TextStyleElement)
			{
				TextStyleElement s = (TextStyleElement) box;
				s.textStyle.giveBack();
				s.clear();
				s.giveBack();
			}
		}
		paragraphElementList.clear();
	}

	public TextElement getElement(int position)
	{
		return paragraphElementList.get(position);
	}

	public TextParagraph getParagraph()
	{
		return textModel.createTextParagraph(paragraphIndex);
	}

	public int getParagraphElementCount()
	{
		return paragraphElementList.size();
	}

	public void giveBack()
	{
		textParagraphServicePool.release(this);
	}

	public void init(
			TextParagraphServiceLruCacheManager cacheManager,
			TextModel textModel, int paragraphIndex)
	{
		this.cursorManager = cacheManager;
		this.textModel = textModel;
		this.paragraphIndex = paragraphIndex;
		fill();
	}

	public boolean isFirst()
	{
		return paragraphIndex == 0;
	}

	public boolean isLast()
	{
		// With 10 paragraphs, index 9 gives 9 + 1 >= 10, so it is last; index 8 is not.
		return paragraphIndex + 1 >= textModel.getParagraphsCount();
	}

	public TextParagraphService next()
	{
		if (isLast())
			return null;
		return cursorManager.get(paragraphIndex + 1);
	}

	public TextParagraphService otherTextParagraphService(int paragraphIndex)
	{
		if (isLast())
			return null;
		return cursorManager.get(paragraphIndex);
	}

	public TextParagraphService previous()
	{
		if (isFirst())
			return null;
		return cursorManager.get(paragraphIndex - 1);
	}

	@Override
	public String toString()
	{
		return "TextParagraphService [" + paragraphIndex + " (0.."
				+ paragraphElementList.size() + ")]";
	}
}
