/*
 * Holds the layout of one rendered line: its vertical bounds, the element areas placed on it in
 * order, and the paragraph it came from. Lines come from a shared synchronized pool through obtain
 * and go back through giveBack. clear resets the counters and returns each element area to its own
 * pool, so a pooled line should be cleared before it is reused. The start and end point getters
 * read the first and last element areas.
 */
package com.misaza.reader.service.text.struct.entity;

import android.graphics.Point;
import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行文字的布局信息
 */
public final class TextLine
{
	/**
	 * Keeps up to 440 released lines for reuse; the pool does not store a release beyond that.
	 */
	private static final Pools.SynchronizedPool<TextLine> TextLinePool = new Pools.SynchronizedPool<TextLine>(
			440);

	// 当前行最底部的Y
	public int bottomY = 0;

	// 当前行最顶部的Y
	public int topY = 0;

	// 真正的坐标
	public int realBottomY = 0;
	public int realTopY = 0;

	/**
	 * 这行文字中的最大高度
	 */
	public int textMaxHeight = 0;

	// 是否是段落的结束
	public boolean isParagraphOver = false;

	// 判定这行是否满了
	public boolean isFull = false;

	public int chineseWordCount = 0;

	// 这一行中的元素区域
	public final List<ElementArea> textElementAreaList = new ArrayList<ElementArea>(
			20);

	public ColorService backgroundColor;

	public TextParagraphService textParagraphService;

	public int nextTexLineStartElementIndex = -1;

	public TextStyle.TextAlignment textAlignment;

	/**
	 * Both point getters share this Point, so each call overwrites the Point the previous call
	 * returned; copy the values before calling again.
	 */
	private final Point point = new Point(-1, -1);

	public TextLine()
	{

	}

	public TextLine(TextParagraphService textParagraphService)
	{
		setTextParagraphService(textParagraphService);
	}

	public static TextLine obtain()
	{
		// An acquired line keeps whatever state it had when it was released; obtain does not clear
		// it.
		TextLine exists = TextLinePool.acquire();
		if (exists != null)
			return exists;
		return new TextLine();
	}

	public void clear()
	{
		bottomY = 0;
		realBottomY = 0;
		realTopY = 0;
		isParagraphOver = false;
		isFull = false;
		chineseWordCount = 0;
		textParagraphService = null;

		nextTexLineStartElementIndex = -1;

		// Each area is cleared and sent back to its pool before the list is emptied, so these
		// areas must not be used through this line afterwards.
		for (ElementArea row : textElementAreaList)
		{
			row.clear();
			row.giveBack();
		}
		textElementAreaList.clear();
	}

	/**
	 * 取得这一行中的全部文字，不支持图片
	 * 
	 * @return
	 */
	public String getText()
	{
		StringBuffer sb = new StringBuffer("");
		for (ElementArea row : textElementAreaList)
		{
			// Only word elements add characters, and image or other elements add nothing, so a
			// line of images yields an empty string.
			if (row.textElement instanceof TextWordElement)
			{
				TextWordElement c = (TextWordElement) row.textElement;
				Character ch = c.getCharWord();
				if (ch != null)
					sb.append(ch);
			}
			else if (row.textElement instanceof TextImageElement)
			{
			}
		}
		return sb.toString();
	}

	/** 方便取得元素的开始位置和结束位置 开始点不一定左上角 ,这些都是相对于小区域的 * */
	public Point getTextLineEndPoint()
	{
		// Needs at least one element area and reads the end of the last one.
		ElementArea row = textElementAreaList.get(textElementAreaList.size() - 1);
		point.x = row.XEnd;
		point.y = row.YEnd;
		return point;
	}

	public Point getTextLineStartPoint()
	{
		// An empty line yields null here, while the end point getter needs at least one area.
		if (textElementAreaList.isEmpty())
			return null;
		ElementArea row = textElementAreaList.get(0);
		point.x = row.XStart;
		point.y = row.YStart;
		return point;
	}

	public void giveBack()
	{
		TextLinePool.release(this);
	}

	/**
	 * Needs a non-empty line and a set paragraph service. True only when the last area holds the
	 * paragraph's last element.
	 */
	public boolean isEndOfParagraph()
	{
		int size = textElementAreaList.size();
		ElementArea area=textElementAreaList.get(size - 1);
		int count  = textParagraphService.getParagraphElementCount();
		return area.elementIndex==count - 1;
	}

	public void setTextParagraphService(TextParagraphService textParagraphService)
	{
		this.textParagraphService = textParagraphService;
	}
}
