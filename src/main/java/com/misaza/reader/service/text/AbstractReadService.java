/*
 * Base for page readers. It holds the ReaderService and the most recent PaintService, declares the
 * gesture, paint and scroll callbacks that subclasses implement, and derives context width and
 * height from the stored paint service. setPaintService must run before getContextWidth or
 * getContextHeight, because both call through this field.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;

import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.paint.PaintService;

public abstract class AbstractReadService {
	/**
	 * Null until setPaintService is called. AbstractReadPaintService sets it at the start of
	 * paint, preparePage and paintTextPage.
	 */
	private PaintService paintService = null;
	public final ReaderService readerService;
	protected AbstractReadService(ReaderService reader){
		readerService = reader;
	}
	public abstract boolean canScroll(int pageIndex);
	public final int getContextHeight() {
		return paintService.getHeight();
	}
	public final int getContextWidth() {
		return paintService.getWidth();
	}
	public final PaintService getPaintService() {
		return paintService;
	}
	public abstract void onFingerDoubleTap(Point v);
	public abstract void onFingerEventCancelled();
	public abstract boolean onFingerLongPress(Point point);
	public abstract void onFingerMove(Point p);
	public abstract void onFingerMoveAfterLongPress(Point point);
	public abstract void onFingerPress(Point point);
	public abstract void onFingerRelease(Point p);
	public abstract void onFingerReleaseAfterLongPress(Point point);
	public abstract void onFingerSingleTap(Point point);
	public abstract void onScrollingFinished(int pageIndex);
	/**
	 * By default, trackball input is ignored and reported as unhandled.
	 */
	public boolean onTrackballRotated(int dx, int dy) {
		return false;
	}
	public abstract void paint(PaintService paintService, int pageIndex);
	public abstract void paintTextPage(PaintService paintService,TextPage textPage);
	public abstract void preparePage(PaintService paintService, int pageIndex);
	protected final void setPaintService(PaintService paintService) {
		this.paintService = paintService;
	}
}
