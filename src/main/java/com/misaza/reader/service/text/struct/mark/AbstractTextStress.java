/*
 * Marks a stress range whose start and end positions are fixed at construction and finds where
 * those positions fall on a laid-out page. getStartArea and getEndArea run the same lookup. It
 * compares position numbers with the element areas of the page's lines and clamps positions
 * outside the page to its first or last area. isEmpty is always false because both positions are
 * always set.
 */
package com.misaza.reader.service.text.struct.mark;

import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;

import java.util.List;

/**
 * 起止位置固定的文字着重区域
 */
public abstract class AbstractTextStress extends AbstractTextStressBase
{
	protected final AbstractReadPaintService abstractReadPaintService;

	private final Position startPosition;

	private final Position endPosition;

	@Override
	public final boolean isEmpty()
	{
		return false;
	}

	protected AbstractTextStress(
			AbstractReadPaintService abstractReadPaintService, Position start,
			Position end)
	{
		this.abstractReadPaintService = abstractReadPaintService;
		// 克隆，避免引用被外部修改
		startPosition = new Position(start);
		// 克隆，避免引用被外部修改
		endPosition = new Position(end);
	}

	/**
	 * Returns null for a page with no lines. A position before the first area of the first line
	 * maps to that area, and one at or after the last area of the last line maps to that last
	 * area. Otherwise the first line whose last area number is not below the position is searched.
	 * Lines with more than four areas check the middle area first and then scan one half; for
	 * example, 10 areas scan 0 to 4 or 5 to 9. If that line has no exact match, the result is
	 * null.
	 */
	private ElementArea position(TextPage tp, Position position)
	{
		int count = tp.textLineList.size();
		if (count == 0)
			return null;

		long currentNumber = position.currentNumber();
		boolean bool = false;
		// startPosition是否在上一版
		TextLine firstLine = tp.textLineList.get(0);
		if (!firstLine.textElementAreaList.isEmpty())
		{
			ElementArea es = firstLine.textElementAreaList.get(0);
			bool = currentNumber >= es.currentNumber();
			if (!bool)
			{
				return es;
			}
		}
		// endPosition是否在下一页
		TextLine lastLine = tp.textLineList.get(count - 1);
		int size = lastLine.textElementAreaList.size();
		if (size > 0)
		{
			bool = currentNumber < lastLine.textElementAreaList.get(size - 1)
					.currentNumber();
			if (!bool)
			{
				return lastLine.textElementAreaList.get(size - 1);
			}
		}
		for (int i = 0; i < count; i++)
		{
			TextLine tl = tp.textLineList.get(i);
			if (tl.textElementAreaList.size() == 0)
				continue;
			bool = currentNumber <= tl.textElementAreaList.get(
					tl.textElementAreaList.size() - 1).currentNumber();
			if (bool)
			{
				// 首先直接判定是否自己行，先判定中间
				int areaCount = tl.textElementAreaList.size();
				int start = 0, end = areaCount;
				if (areaCount > 4)
				{
					int middle = areaCount / 2;
					ElementArea middleArea = tl.textElementAreaList.get(middle);
					long middleNumber = middleArea.currentNumber();
					bool = currentNumber == middleNumber;
					if (bool)
					{
						return middleArea;
					}
					bool = currentNumber <= middleNumber;
					if (bool)
					{
						start = 0;
						end = middle;
					}
					else
					{
						start = middle;
					}
				}
				for (int ii = start; ii < end; ii++)
				{
					ElementArea es = tl.textElementAreaList.get(ii);
					bool = currentNumber == es.currentNumber();
					if (bool)
					{
						return es;
					}
				}

			}
		}
		return null;
	}

	/*
	 * * 选中的结束区域
	 */
	@Override
	public final ElementArea getEndArea(TextPage tp)
	{
		return position(tp, endPosition);
	}

	/*
	 * * 选中的结束位置
	 */
	@Override
	public final Position getEndPosition()
	{
		return endPosition;
	}

	/*
	 * * 选中的开始区域
	 */
	@Override
	public final ElementArea getStartArea(TextPage tp)
	{
		return position(tp, startPosition);
	}

	/*
	 * * 选中的开始位置
	 */
	@Override
	public final Position getStartPosition()
	{
		return startPosition;
	}

}
