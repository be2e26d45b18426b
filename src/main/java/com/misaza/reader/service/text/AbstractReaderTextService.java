/*
 * Adds text drawing and column geometry to AbstractReadService. Margins and the two-column switch
 * come from the config singleton, and widths come from the stored paint service.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;

abstract class AbstractReaderTextService extends AbstractReadService {
	AbstractReaderTextService(final ReaderService readerService) {
		super(readerService);
	}
	
	private final void drawString(final PaintService paintService, final Point point, final char[] data, final int length) {
		paintService.drawString(point, data, length);
	}
	public final void drawString(PaintService paintService, Point point, String string) {
		paintService.drawString(point, string);
	}

	final void drawWord(Point point, ElementArea area, TextWordElement word) {
		PaintService paintService = getPaintService();
		drawString(paintService, point, String.valueOf(word.charElement));
	}

	/**
	 * Returns -1 in single-column view. Otherwise it returns 0 for the left column, or 1 when
	 * xStart is past half the width. Both margins read the same config value, so they cancel and
	 * the split falls at half the context width. With width 1000, x 501 gives 1002 > 1000 (column
	 * 1), while x 500 stays in column 0.
	 */
	protected int getColumnIndex(int xStart) {
		int columnIndex = 0;
		if(!ConfigServiceHandler.Instance().isTwoColumnView()){
			return -1;
		}else{
			int leftSpace = ConfigServiceHandler.Instance().getLeftRigthSpace();
			int rightSpace = ConfigServiceHandler.Instance().getLeftRigthSpace();
			int documentWidth = getContextWidth() + leftSpace - rightSpace;
			if(xStart * 2 > documentWidth){
				columnIndex = 1;
			}
		}
		return columnIndex;
	}
	
	/**
	 * In two-column view, the space left after both margins and the gutter is halved, and integer
	 * division drops any odd pixel. For example, (1000 - 40 - 30 - 40) / 2 = 445.
	 */
	public int getTextColumnWidth() {
		PaintService paintService = getPaintService();
		ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
		int documentWidth = getContextWidth();
		int leftSpace = readAreaConfig.leftRigthSpace;
		int rightSpace = readAreaConfig.leftRigthSpace;
		if(!ConfigServiceHandler.Instance().isTwoColumnView()){
			return documentWidth - leftSpace - rightSpace;
		}else{
			int columnSpace = readAreaConfig.columnSpace;
			return (documentWidth - leftSpace - columnSpace - rightSpace) / 2;
		}
	}
}
