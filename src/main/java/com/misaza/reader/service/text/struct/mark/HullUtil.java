package com.misaza.reader.service.text.struct.mark;

import android.graphics.Rect;

import com.misaza.reader.service.text.paint.HorizontalConvexHull;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.UnionHull;
import com.misaza.reader.service.text.struct.entity.ElementArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Areas in column 0 and in every other column get separate hulls. When both columns have areas,
 * the result is their union.
 */
abstract class HullUtil
{
	static Hull hull(List<ElementArea> listes)
	{
		List<Rect> list0 = new ArrayList<Rect>(listes.size());
		List<Rect> list1 = new ArrayList<Rect>(listes.size());
		for (ElementArea es : listes)
		{
			Rect rect = new Rect(es.XStart, es.YStart, es.XEnd, es.YEnd);
			if (es.columnIndex == 0)
			{
				list0.add(rect);
			}
			else
			{
				list1.add(rect);
			}
		}
		if (!list0.isEmpty())
		{
			if (!list1.isEmpty())
			{
				return new UnionHull(new HorizontalConvexHull(list0),
						new HorizontalConvexHull(list1));
			}
			else
			{
				return new HorizontalConvexHull(list0);
			}
		}
		else
		{
			// An empty input list reaches here and gives a hull over no rectangles.
			return new HorizontalConvexHull(list1);
		}
	}

	/**
	 * Array form of the list version above.
	 */
	static Hull hull(ElementArea[] es)
	{
		return hull(Arrays.asList(es));
	}
}
