/*
 * Paints one reader page and passes selection, stress and cache requests to a PagePaintService
 * that this class creates and owns. paint() works in a fixed order. It stores the paint service
 * and draws the background image or plain fill. It then builds or fetches the TextPage and gathers
 * the page's stresses and selection into its stress list. Next it draws title info and text lines,
 * overlays highlights plus bookmark and note icons, and finally draws the selection cursors. The
 * current page index comes from the static PageIndexService, and textModel() must be given a model
 * before paint draws any text.
 */
package com.misaza.reader.service.text;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.app.base.common.util.Size;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.sdk.ColorService;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;
import com.misaza.reader.service.text.paint.Hull;
import com.misaza.reader.service.text.paint.PaintEnum;
import com.misaza.reader.service.text.paint.PaintService;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractReadPaintService extends AbstractReaderTextService{
	
	private static final String TAG = AbstractReadPaintService.class.getName();
	
	/**
	 * Created in the constructor with this service as its owner. Most public methods here only
	 * forward to it.
	 */
	private PagePaintService pagePaintService;
	
	public AbstractReadPaintService(final ReaderService readerService) {
		super(readerService);
		pagePaintService = new PagePaintService(this);
	}
	
	public final void addTextStress(TextStress textStress){
		pagePaintService.addTextStress(textStress);
	}

	/**
	 * Makes exactly the same call as addTextStress.
	 */
	public final void addTextStressToCurrentTextPage(TextStress textStress){
		pagePaintService.addTextStress(textStress);
	}

	public final void addTextStressToMemory(TextStress textStress){
		pagePaintService.addTextStressToMemory(textStress);
	}

	/**
	 * A forward move is refused when the page after the current one is at or past totalPageNum. A
	 * backward move is refused when the current page is 0. An index equal to the current page is
	 * always allowed. For example, with current 9 and total 10, getNext() is 10, which is >= 10,
	 * so any higher pageIndex returns false.
	 */
	public boolean canScroll(int pageIndex){
		int currentIndex = PageIndexService.getCurrentPageIndex();
		if(pageIndex > currentIndex){
			if(PageIndexService.getNext() >= PageIndexService.getTotalPageNum()){
				return false;
			}
		}else if(pageIndex < currentIndex){
			if(PageIndexService.getPrevious() < 0){
				return false;
			}
		}
		return true;
	}

	public final void clearParagraphCache(){
		pagePaintService.clearParagraphCache();
	}

	protected void clearPrePoint() {
		pagePaintService.clearPrePoint();
	}

	public void clearSelection() {
		pagePaintService.clearSelection();
	}

	/**
	 * Locks the same monitor as paint and preparePage, so the page cache is never cleared in the
	 * middle of painting.
	 */
	public final synchronized void clearTextPageCache(){
		pagePaintService.clearTextPageCache();
	}
	
	public final void clearTextStress(){
		pagePaintService.clearStress();
	}

	public Long deleteStress(AbstractTextStressBase stressBase){
		return pagePaintService.deleteTextStress(stressBase);
	}

	protected abstract PaintEnum.ColorAdjustingMode getAdjustingModeForImages();

	public final TextModel getModel() {
		return textModel;
	}

	public ElementArea findElementFromPoint(Point point){
		return pagePaintService.findElementFromPoint(point);
	}
		
	public Which findSelectionCursor(Point point, float radius2) {
		return pagePaintService.selectionOrientation(point, radius2);
	}
	
	public Which findSelectionOrientation(Point point) {
		return pagePaintService.findSelectionOrientation(point);
	}
	
	/**
	 * Returns the first TextStress on the current page whose start-to-end number range contains
	 * the area's number, inclusive at both ends. Other stress kinds are skipped. For example, a
	 * stress spanning 40..55 matches areas 40 and 55 but not 56.
	 */
	public AbstractTextStressBase findStress(Point point, ElementArea textElementArea) {
		if(textElementArea == null){
			return null;
		}
		int currentIndex = PageIndexService.getCurrentPageIndex();
		TextPage textPage = pagePaintService.getPage(currentIndex);
		List<AbstractTextStressBase> textStressList = textPage.stressList;
		if(textStressList.size() == 0){
			return null;
		}
		long current = textElementArea.currentNumber();
		for (AbstractTextStressBase stressBase: textStressList){
			if(stressBase instanceof TextStress){
				long start = stressBase.getStartPosition().currentNumber();
				long end = stressBase.getEndPosition().currentNumber();
				boolean isOut = current < start;
				if(isOut){
					continue; 
				}else{
					isOut = current > end;
					if(isOut){
						continue;
					}else{
						return stressBase;
					}
				}
			}
		}
		return null;
	}

	/**
	 * backgroundImage is split at ":" into an archive path and an entry path, so an archive path
	 * that itself contains a colon is split at that colon. With fewer than two parts, or an entry
	 * that cannot be opened, nothing is drawn. Returning false then lets the caller fall back to
	 * the plain background.
	 */
	private boolean drawBackground(TextStyle style, PaintService paintService) {
		String[] paths = style.backgroundImage.split(":"); 
		InputStream inputStream = null;
		if(paths.length >= 2){
			PhysicalFileService physicalFileService = new PhysicalFileService(paths[0]);
			ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, paths[1]);
			try {
				inputStream = zipEntryFileService.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(inputStream != null ){
				ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
				Size targetSize = new Size();
				targetSize.width = readAreaConfig.screenWidth;
				targetSize.height = readAreaConfig.screenHeight;
				// The image is drawn at the origin, sized to the full screen rather than the
				// reading area.
				paintService.drawImage(0, 0, inputStream, targetSize, 0);
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the style keyed by the page's starting position number in the book's page-style
	 * map. Returns null if the position, the map or the style is missing, or if the style has no
	 * background image.
	 */
	private TextStyle getBackgroundStyle(int pageIndex){
		Position position = PageService.Instance().getPage(pageIndex);
		if(position != null){
			Map<Long, TextStyle> styleMap = ReaderService.Instance().bookModel.getPageStyleMap();
			if(styleMap != null){
				TextStyle style = styleMap.get(position.currentNumber);
				if(style != null){
					if(style.backgroundImage != null){
						return style;
					}else{
						return null;
					}
				}else{
					return null;
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Falls back to pagePaintService.background() both when there is no image style and when the
	 * image cannot be opened, so a background is drawn either way.
	 */
	private void paintBackground(PaintService paintService, int pageIndex) {
		TextStyle style = getBackgroundStyle(pageIndex);
		if(style != null && style.backgroundImage != null){
			boolean hasImagePainted = drawBackground(style, paintService);
			if(!hasImagePainted){
				pagePaintService.background();
			}
		}else{
			pagePaintService.background();
		}
	}
	
	// drawing highlights : stresses, bookmarks and note marks
	private void paintHighlightData(PaintService paintService, TextPage textPage, List<AbstractTextStressBase> textStressList) {

		// Stress lines use draw pattern Hull.LINE, filled kinds Hull.FILL, and bookmarks leave the
		// pattern at 0 so no hull is drawn for them.
		for(AbstractTextStressBase stressBase:textStressList){
			// Entries with no Stress object or no stress type are skipped without drawing
			// anything.
			Stress textStress = stressBase.getStress();
			if(textStress != null){
				Stress.StressType kind = textStress.stressType;
				if(kind == null){
					continue;
				}
				ConfigServiceHandler handler = ConfigServiceHandler.Instance();
				int drawPattern = 0;
				switch(kind){
				case StressLine:
					ColorService lineColor = handler.getStressLineColor();
					Integer lineWidth = handler.getStressLineThickness();
					paintService.setLineColor(lineColor);
					paintService.setLineWidth(lineWidth);
					drawPattern = Hull.LINE;
					break;
				case Stress:
				case sound:
				case correct:
				case StressNote:
				case StressComment:
					paintService.setFillColor(handler.getStressColor(), 128);
					drawPattern = Hull.FILL;
					break;
				case BookMark:
					Bitmap bitmap = readerService.bookmark_mark;
					int width = bitmap.getWidth();
					ReadAreaConfig readAreaConfig = paintService.getReadAreaConfig();
					// The bookmark icon sits on the top edge, right-aligned inside the right
					// margin: x = screenWidth - margin - iconWidth. For example, 1080 - 40 - 48 =
					// 992.
					paintService.drawBitmap(readAreaConfig.screenWidth - readAreaConfig.leftRigthSpace - width, 0, bitmap);
					break;
				}
				if(!(drawPattern == 0)){
					// The hull is drawn first, so the note icon drawn below lands on top of it.
					stressBase.hull(textPage).draw(paintService, drawPattern);
					if(kind == Stress.StressType.StressNote){
						ElementArea textElementArea = stressBase.getStartArea(textPage);
						if(textElementArea != null){
							Bitmap noteBitmap = readerService.note;
							int noteWidth = noteBitmap.getWidth();
							int noteHeight = noteBitmap.getHeight();
							// The note icon is centred horizontally on the stress's first element
							// and sits just above its top. With XStart 100, YStart 300 and a 32x32
							// icon, it is drawn at (84, 268).
							paintService.drawBitmap(textElementArea.XStart - noteWidth / 2, textElementArea.YStart - noteHeight, noteBitmap);
						}
					}
				}
			}
		}
	}

	public TextPage getPage(int pageIndex) {
		return pagePaintService.getPage(pageIndex);
	}
	
	protected Which getSelectionCursorInMovement() {
		return pagePaintService.getSelectionCursorInMovement();
	}
	
	public Point getSelectionCursorPoint(TextPage textPage, Which kind) {
		return pagePaintService.getSelectionCursorPoint(textPage, kind);
	}

	public ElementArea getSelectionEnd() {
		return pagePaintService.getSelectionEnd();
	}

	protected Position getSelectionEndPosition() {
		return pagePaintService.getSelectionEndPosition();
	}
	
	public AbstractTextStressBase getSelectionHighlighting() {
		return pagePaintService.getSelectionHighlighting();
	}

	public ElementArea getSelectionStart() {
		return pagePaintService.getSelectionStart();
	}
	
	protected Position getSelectionStartPosition() {
		return pagePaintService.getSelectionStartPosition();
	}
	
	public TextParagraphService getTextParagraphService(int textParagraphId){
		return pagePaintService.getTextParagraphService(textParagraphId);
	}
	
	public boolean initSelectionParameter(ElementArea center, Point point) {
		return pagePaintService.initSelectionParameter(center, point);
	}
	
	public boolean isSelectionEmpty() {
		return pagePaintService.isSelectionEmpty();
	}

	public void loadCache(int pageIndex){
		pagePaintService.runCache(pageIndex);
	}

	public TextStress loadTextStress(Long currentNumber){
		return pagePaintService.loadTextStress(currentNumber);
	}
	
	public final void modifyStress(Stress textStress){
		pagePaintService.modifyStress(textStress);
	}
	
	protected void moveSelectionCursorTo(Which kind, Point point) {
		pagePaintService.moveSelectionCursorTo(kind, point);
	}

	@Override
	public synchronized void onScrollingFinished(int pageIndex) {
		pagePaintService.finishScrolled(pageIndex);
	}
	
	@Override
	public synchronized void paint(PaintService paintService, int pageIndex) {
		// Stored first so that width and column calculations made during drawing use this paint
		// service.
		setPaintService(paintService);
		// The background is drawn before any text, so the text overlays it. With no model, only
		// the background appears.
		paintBackground(paintService, pageIndex);
		if(textModel != null){
			if(pageIndex == 1){
				Log.d(TAG, TAG);
			}
			// Can return null, in which case nothing beyond the background is drawn for this page.
			TextPage textPage = pagePaintService.preparePageByPageIndex(pageIndex);
			if(textPage != null){
				pagePaintService.findStress(textPage);
				LinkedList<AbstractTextStressBase> textStressList = textPage.stressList;
				// Called with the page's own stress list, which drawTextLine and
				// paintHighlightData both read afterwards.
				pagePaintService.findSelectionAndToStressList(textPage, textStressList);
				pagePaintService.drawTitleInfo(textPage.wordPositionStart, pageIndex);
				pagePaintService.drawTextLine(textPage, textStressList);
				paintHighlightData(paintService, textPage, textStressList);
				pagePaintService.drawSelectionCursor(paintService);
			}
		}else{
			Log.i(TAG, "No data !!");
		}
	}

	@Override
	public void paintTextPage(PaintService paintService, TextPage textPage) {
		setPaintService(paintService);
	}
	
	@Override
	public synchronized void preparePage(PaintService paintService, int pageIndex) {
		setPaintService(paintService);
		TextPage textPage = pagePaintService.getPage(pageIndex);
		textPage.clear();
		pagePaintService.preparePageByPageIndex(textPage, pageIndex);
	}
	
	protected void releaseSelectionCursor() {
		pagePaintService.releaseSelectionCursor();
	}

	public void stopSelectionThisTextPage(){
		pagePaintService.stopSelectionThisTextPage();
	}

	/**
	 * Names the two selection handles used by the cursor methods above.
	 */
	public enum Which {
		Left, Right
	}
	
	private TextModel textModel;

	/**
	 * The page cache is rebuilt for the new model and the pages reset before the field changes.
	 * Because this method and paint are both synchronized, paint never runs between the reset and
	 * the update. A null model clears state without moving to the first paragraph.
	 */
	public synchronized void textModel(TextModel model) {
		pagePaintService.initLruCacheManager(model);
		pagePaintService.resetTextPage();
		if(model != null){
			pagePaintService.setFirstParagraphToCurrentPage();
		}
		textModel = model;
	}

	public final int textStressMemorySize(){
		return pagePaintService.textStressMemorySize();
	}
}
