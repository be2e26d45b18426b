/*
 * Base for ranges of text drawn with stress colours, such as selections and fixed stresses.
 * Subclasses supply the start and end positions and areas. The base turns them into a drawable
 * hull over a page, tests overlap with a page, and orders ranges by start and then end position.
 */
package com.misaza.reader.service.text.struct.mark;

import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字的着重/选中区域的基类
 */
public abstract class AbstractTextStressBase implements Comparable<AbstractTextStressBase>
{

	/**
	 * Collects the page's element areas covered by the range and hands them to HullUtil. When the
	 * range starts before the page's first area, areas are taken from the page start up to the one
	 * matching the end number, or all of them if none matches. Otherwise areas are taken from the
	 * one matching the start number through the one matching the end number, inclusive. Because
	 * the method is synchronized, calls on one instance run one at a time.
	 */
	public final synchronized Hull hull(TextPage tp)
	{
		Position start = this.getStartPosition();
		Position end = this.getEndPosition();
		List<ElementArea> list = new ArrayList<ElementArea>();

		boolean bool = false;
		List<TextLine> lines = tp.textLineList;
		long startNumber = start.currentNumber();
		if (!lines.isEmpty())
		{
			TextLine tl = lines.get(0);
			if (!tl.textElementAreaList.isEmpty())
			{
				ElementArea es = tl.textElementAreaList.get(0);
				bool = startNumber >= es.currentNumber();
				if (!bool)
				{
					Long endNumber = end.currentNumber();
					boolean endElementArea = false;
					TextLine line = null;
					int lineCount = tp.textLineList.size();
					for (int i = 0; i < lineCount; i++)
					{
						line = lines.get(i);
						for (ElementArea area : line.textElementAreaList)
						{
							list.add(area);
							Long areaNumber = area.currentNumber();
							endElementArea = endNumber.longValue() == areaNumber.longValue();
							if (endElementArea)
							{
								return HullUtil.hull(list);
							}
						}
					}
				}
			}
		}

		boolean startElementArea = false;
		boolean endElementArea = false;
		TextLine line = null;
		int lineCount = lines.size();
		for (int i = 0; i < lineCount; i++)
		{
			line = lines.get(i);
			for (ElementArea area : line.textElementAreaList)
			{
				// The start area is added by the match below, not here, so it appears once in the
				// list.
				if (startElementArea)
				{
					list.add(area);
				}
				boolean same = start.currentNumber.longValue() == area.currentNumber.longValue();
				if (same)
				{
					list.add(area);
					startElementArea = true;
				}
				same = end.currentNumber.longValue() == area.currentNumber.longValue();
				if (same)
				{
					endElementArea = true;
					break;
				}
			}
			if (endElementArea)
			{
				break;
			}
		}
		return HullUtil.hull(list);
	}

	public abstract boolean isEmpty();

	public abstract Stress getStress();

	public abstract ElementArea getStartArea(TextPage tp);

	public abstract ElementArea getEndArea(TextPage tp);

	/**
	 * True when the start or end lies in [page start, page end), or the stress starts before the
	 * page and ends after it. Page end is exclusive. Empty stresses and pages without a start or
	 * end position never intersect.
	 */
	public boolean intersects(TextPage page)
	{
		if(!this.isEmpty())
		{
			if (page.wordPositionStart.isNULL() || page.textWordPositionEnd.isNULL())
				return false;
			Position start = this.getStartPosition();
			Position end = this.getEndPosition();
			// tp和AbstractTextStress是否交叉用首位坐标

			Long startL = start.currentNumber();
			Long pageStartL = page.wordPositionStart.currentNumber();
			Long pageEndL = page.textWordPositionEnd.currentNumber();

			// For a page spanning numbers 100 to 200, a range 120..300 returns true here. A range
			// 50..150 goes on to the end check and returns true. A range 50..250 returns true
			// because it starts above the page. Ranges 250..300 and 10..60 return false.
			boolean bool = startL < pageStartL;// 动笔点在页上面
			if (bool)
			{
			}
			else
			{
				boolean bool2 = startL >= pageEndL;// 动笔点在页下面
				if (bool2)
				{
				}
				else
				{
					return true;
				}
			}
			Long endL = end.currentNumber();
			bool = endL < pageStartL;// 结束点在页上面
			if (bool)
			{
				return false;
			}
			else
			{
				bool = endL >= pageEndL;// 结束点在页下面
				if (bool)
					return startL < pageStartL;
				else
					return true;
			}
		}
		return false;
	}

	public abstract Position getEndPosition();

	public abstract Position getStartPosition();

	public abstract ColorService getBackgroundColor();

	public abstract ColorService getForegroundColor();

	@Override
	public int compareTo(AbstractTextStressBase another)
	{
		// Equal starts fall back to comparing end positions; the result is zero only when both
		// ends also compare equal.
		Position a = this.getStartPosition();
		Position b = another.getStartPosition();
		int result = a.compareTo(b);
		if (result == 0)
		{
			a = this.getEndPosition();
			b = another.getEndPosition();
			result = a.compareTo(b);
		}
		return result;
	}
}
