/*
 * Turns a list of element areas into one drawable hull, keeping areas of the first column apart
 * from areas in any other column.
 */
package com.misaza.reader.service.text.struct.mark;

import android.graphics.Rect;

import com.misaza.reader.service.text.paint.HorizontalConvexHull;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.UnionHull;
import com.misaza.reader.service.text.struct.entity.ElementArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class HullUtil
{
	/**
	 * Each area becomes a Rect from its start and end corners. When both groups have areas, a
	 * HorizontalConvexHull is built for each group and the two are joined in a UnionHull.
	 * Otherwise the one non-empty group, or an empty list of other columns, gives a single
	 * HorizontalConvexHull.
	 */
	static Hull hull(List<ElementArea> areas)
	{
		List<Rect> firstColumn = new ArrayList<Rect>(areas.size());
		List<Rect> otherColumns = new ArrayList<Rect>(areas.size());
		for (ElementArea area : areas)
		{
			Rect rect = new Rect(area.XStart, area.YStart, area.XEnd, area.YEnd);
			if (area.columnIndex == 0)
			{
				firstColumn.add(rect);
			}
			else
			{
				otherColumns.add(rect);
			}
		}
		if (!firstColumn.isEmpty())
		{
			if (!otherColumns.isEmpty())
			{
				return new UnionHull(new HorizontalConvexHull(firstColumn),
						new HorizontalConvexHull(otherColumns));
			}
			else
			{
				return new HorizontalConvexHull(firstColumn);
			}
		}
		else
		{
			return new HorizontalConvexHull(otherColumns);
		}
	}

	static Hull hull(ElementArea[] areas)
	{
		return hull(Arrays.asList(areas));
	}
}
