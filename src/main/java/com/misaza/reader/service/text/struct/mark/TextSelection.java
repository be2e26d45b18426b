/*
 * Tracks a user text selection as two element areas, a left end and a right end, and lets touches
 * move either end. initSelectionParameter collapses both ends onto one area, expandTo moves the
 * end nearer the touch and requests a repaint, and clear empties the selection. The selection is
 * empty whenever the left area is null, and the area and position getters then return null. Start
 * and end positions are rebuilt on each call from the areas' paragraph and element indexes.
 */
package com.misaza.reader.service.text.struct.mark;

import android.graphics.Point;
import android.util.Log;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.text.AbstractReadPaintService;
import com.misaza.reader.service.text.TextPage;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

/**
 * 文字的选中区域，在选中区域的基础上支持拖动光标扩展选择范围
 */
public class TextSelection extends AbstractTextStressBase
{
	private final String TAG = "tsl";

	private ElementArea leftPosition;

	private ElementArea rightPosition;
	/**
	 * Records which cursor is being dragged and its last point, copied in by setCursorInMovement;
	 * stop and clear reset only the cursor and leave the point's coordinates as they were.
	 */
	private AbstractReadPaintService.Which cursorInMovementWhich = null;
	private final Point cursorInMovementPoint = new Point(-1, -1);
	private final AbstractReadPaintService readPaintService;

	public TextSelection(AbstractReadPaintService abstractReadPaintService)
	{
		this.readPaintService = abstractReadPaintService;
	}

	public boolean clear()
	{
		if (!isEmpty())
		{
			stop();
			leftPosition = null;
			rightPosition = null;
			cursorInMovementWhich = null;
			return true;
		}
		else
			return false;
	}

	public void clearPrePoint()
	{
	}

	/**
	 * Does nothing when the selection is empty, the page has no lines, or no element lies under
	 * the touch. The end whose corner is vertically nearer the touch moves. With the touch at y
	 * 500, the left corner at 100 and the right at 480, dy1 is 400 and dy2 is 20, so the right end
	 * moves; equal distances also move the right end.
	 */
	public void expandTo(TextPage tp, Point coordinate, Point leftUpCoordinate,
			Point rightDownCoordinate)
	{
		if (!isEmpty())
		{
			if (tp.textLineList.size() > 0)
			{
				ElementArea elementArea = readPaintService
						.findElementFromPoint(coordinate);
				if (elementArea != null)
				{
					int dy1 = Math.abs(coordinate.y - leftUpCoordinate.y);
					int dy2 = Math.abs(coordinate.y - rightDownCoordinate.y);
					TextStyle ts = elementArea.textStyle;
					if (ts != null)
					{
						// One line height is the font size plus the configured line space plus the
						// upper cursor's height, for example 40 + 10 + 20 = 70. When the two
						// corners are at most that far apart vertically and the right corner is
						// not to the right of the left one, both ends collapse onto the touched
						// area.
						int lineHeight = ts.fontSize
								+ ConfigServiceHandler.Instance().getLineSpace()
								+ readPaintService.readerService.cursorAbove
										.getHeight();
						if ((rightDownCoordinate.y - leftUpCoordinate.y) <= lineHeight
								&& rightDownCoordinate.x <= leftUpCoordinate.x)
						{
							leftPosition = elementArea;
							rightPosition = elementArea;
							readPaintService.readerService.getContentReadInterface()
									.repaint();
							return;
						}
					}
					else
					{
						return;
					}
					if (dy1 >= dy2)
					{
						rightPosition = elementArea;
					}
					else
					{
						leftPosition = elementArea;
					}
					readPaintService.readerService.getContentReadInterface()
							.repaint();
				}
				else
				{
					Log.d(TAG, "elementArea == null");
				}
			}
		}
	}

	@Override
	public ColorService getBackgroundColor()
	{
		return ConfigServiceHandler.Instance().getSelectionBackgroundColor();
	}

	public AbstractReadPaintService.Which getCursorInMovement()
	{
		return cursorInMovementWhich;
	}

	public Point getCursorInMovementPoint()
	{
		return cursorInMovementPoint;
	}

	@Override
	public ElementArea getEndArea(TextPage tp)
	{
		if (!isEmpty())
			return rightPosition;
		else
			return null;
	}

	@Override
	public ElementPosition getEndPosition()
	{
		if (!isEmpty())
		{
			TextParagraphService pageParagraphService = readPaintService
					.getTextParagraphService(rightPosition.getParagraphIndex());
			return new ElementPosition(pageParagraphService,
					rightPosition.getElementIndex());
		}
		return null;
	}

	@Override
	public ColorService getForegroundColor()
	{
		return ConfigServiceHandler.Instance().getSelectionForegroundColor();
	}

	@Override
	public ElementArea getStartArea(TextPage tp)
	{
		if (!isEmpty())
			return leftPosition;
		else
			return null;
	}

	@Override
	public ElementPosition getStartPosition()
	{
		if (!isEmpty())
		{
			TextParagraphService pageParagraphService = readPaintService
					.getTextParagraphService(leftPosition.getParagraphIndex());
			return new ElementPosition(pageParagraphService,
					leftPosition.getElementIndex());
		}
		return null;
	}

	@Override
	public Stress getStress()
	{
		Stress stress = new Stress();
		stress.stressType = Stress.StressType.Stress;
		return stress;
	}

	public boolean initSelectionParameter(ElementArea position,
			Point cursorPosition)
	{
		clear();
		this.leftPosition = position;
		this.rightPosition = position;
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return leftPosition == null;
	}

	public void setCursorInMovement(AbstractReadPaintService.Which cursorInMovementWhich,
			Point cursorInMovementPoint)
	{
		this.cursorInMovementWhich = cursorInMovementWhich;
		this.cursorInMovementPoint.x = cursorInMovementPoint.x;
		this.cursorInMovementPoint.y = cursorInMovementPoint.y;

	}

	public void stop()
	{
		this.cursorInMovementWhich = null;
	}

}
