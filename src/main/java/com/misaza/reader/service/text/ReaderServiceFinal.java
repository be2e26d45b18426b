/*
 * Turns finger gestures on the reading area into reader actions: text selection, hyperlinks,
 * stress marks, the menu and page turning. Selection state lives in the AbstractReadPaintService
 * superclass. These handlers check whether a selection cursor is being dragged, and either move or
 * release that cursor or treat the gesture as page scrolling. Named actions go through
 * ActionService, and drags and animations go through the ContentReadInterface of the owning
 * ReaderService. The animation type from ConfigServiceHandler decides whether drags scroll at all.
 * When a turn completes, onScrollingFinished records the new page index and saves the page start
 * as reading history.
 */
package com.misaza.reader.service.text;

import android.graphics.Point;

import com.misaza.reader.data.snippet.FixedTextSnippet;
import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.data.textmodel.TextModel;
import com.misaza.reader.page.action.ActionService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextBuildTraverser;
import com.misaza.reader.page.service.TextStress;
import com.misaza.reader.page.service.WordCountTraverser;
import com.misaza.reader.page.ui.popup.AbstractPopupPanel;
import com.misaza.reader.page.ui.popup.PopupPanel;
import com.misaza.reader.sdk.AnimationType;
import com.misaza.reader.service.AndroidResource;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.text.paint.Direction;
import com.misaza.reader.service.text.paint.PaintEnum;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

public final class ReaderServiceFinal extends AbstractReadPaintService {

    public static final String DAY = "defaultLight";
    public static final String NIGHT = "defaultDark";
	public final static int SCROLLBAR_SHOW_AS_FOOTER = 3;
	public final static int SCROLLBAR_SHOW_AS_FOOTER_OLD_STYLE = 4;
	public final ReaderService readerService;

	public ReaderServiceFinal(ReaderService parent) {
		super(parent);
		readerService = parent;
	}

	/**
	 * Counts words by traversing from the selection start to its end; with an empty selection no
	 * traversal runs and the untouched traverser's count is returned.
	 */
	public int getCountOfSelectedWords()
	{
		WordCountTraverser traverser = new WordCountTraverser(this);

		if (!super.isSelectionEmpty()) {
			traverser.traverse(getSelectionStartPosition(), getSelectionEndPosition());
		}

		return traverser.getCount();
	}

	@Override protected PaintEnum.ColorAdjustingMode getAdjustingModeForImages() {
		return PaintEnum.ColorAdjustingMode.DARKEN_TO_BACKGROUND;
	}

	@Override
	protected Position getSelectionEndPosition() {
		return super.getSelectionEndPosition();
	}

	@Override
	protected Position getSelectionStartPosition() {
		return super.getSelectionStartPosition();
	}

	@Override
	protected Which getSelectionCursorInMovement() {
		return super.getSelectionCursorInMovement();
	}

	@Override
	protected void moveSelectionCursorTo(Which which, Point point) {
		super.moveSelectionCursorTo(which, point);
	}

	// 取当前选中区域的所有内容
	public TextSnippet getSelectedSnippet() {
		Position start = getSelectionStartPosition();
		Position end = getSelectionEndPosition();

		// Both selection bounds are needed; if either is missing, no text is built and null is
		// returned.
		if ((start != null) && (end != null)) {
			TextBuildTraverser data = new TextBuildTraverser(this);
			data.traverse(start, end);
			return new FixedTextSnippet(start, end, data.getText());
		}

		return null;
	}

	/**
	 * A double tap only closes the active popup; it neither selects text nor turns pages.
	 */
	@Override public void onFingerDoubleTap(Point coordinate) {
		readerService.hideActivePopup();
	}

	@Override
	public void onFingerEventCancelled() {
		// Only a drag in progress is released, and releasing may also show the selection panel if
		// words are selected.
		if (getSelectionCursorInMovement() != null) {
			releaseSelectionCursor();
		}
	}

	@Override public boolean onFingerLongPress(Point coordinate) {
		ElementArea area = findElementFromPoint(coordinate);

		// Only a word starts a selection; a miss or a non-word element returns false, which leaves
		// the long press unhandled.
		if (area == null) {
			return false;
		} else if (!(area.textElement instanceof TextWordElement)) {
			return false;
		}

		super.initSelectionParameter(area, coordinate);

		ActionService.runAction("selectionShowPanel");
		return true;
	}

	@Override public void onFingerMove(Point coordinate) {
		AbstractPopupPanel popup = readerService.getActivePopup();

		// While a PopupPanel is showing, moves are ignored, so the page neither scrolls nor
		// changes its selection.
		if ((popup instanceof PopupPanel) && ((PopupPanel) popup).getShowStatus()) {
			return;
		}

		final Which cursor = getSelectionCursorInMovement();


		// No cursor is being dragged, so the move scrolls the page; with NoneAnimation there is no
		// drag scrolling at all.
		if (cursor == null) {

			AnimationType type = ConfigServiceHandler.Instance().getAnimationType();

			//非None类型存在动画，直接滑动阅读区域
			if (AnimationType.NoneAnimation != type) {
				readerService.getContentReadInterface().scrollManuallyTo(coordinate);
			}

		} else {


			moveSelectionCursorTo(cursor, coordinate);


		}
	}

	@Override
	public void onFingerMoveAfterLongPress(Point coordinate) {
		final Which cursor = getSelectionCursorInMovement();

		if (cursor == null) {
			return;
		}

		moveSelectionCursorTo(cursor, coordinate);
	}

	@Override public void onFingerPress(Point coordinate) {
		// The grab radius around a selection cursor is a quarter of the display DPI and is passed
		// as its square: 320 dpi gives 80, which is passed as 6400.
		final float overhead = AndroidResource.Instance().getDisplayDPI() / 4;
		final Which cursor = super.findSelectionCursor(coordinate, overhead * overhead);
		// A press away from any cursor starts a manual page drag unless animations are off; a
		// press on a cursor hides the selection popup and starts moving that cursor.
		if (cursor == null) {
			AnimationType type = ConfigServiceHandler.Instance().getAnimationType();
			//非None类型时，开始手动翻页；
			if(AnimationType.NoneAnimation != type){
				startManualScrolling(coordinate);
			}
		} else {
			AbstractPopupPanel panel = readerService.getActivePopup();

			if (panel != null && panel.getId() == "SelectionPopup") {
				readerService.hideActivePopup();

			}
			moveSelectionCursorTo(cursor, coordinate);
		}
	}

	@Override
	public void onFingerRelease(Point coordinate) {
		// Ending a page drag hands the release point to the view, which finishes the turn by
		// animation; ending a cursor drag releases the cursor instead.
		if (getSelectionCursorInMovement() == null) {

			AnimationType type = ConfigServiceHandler.Instance().getAnimationType();

			//非None类型存在动画，释放手势，启动动画
			if(AnimationType.NoneAnimation != type){
				readerService.getContentReadInterface().startAnimatedScrolling(coordinate);
			}
		} else {
			releaseSelectionCursor();
		}
	}

	@Override
	public void onFingerReleaseAfterLongPress(Point coordinate) {
		// Without a cursor drag, the long press goes to the hyperlink action, and the tapped area
		// is not passed on.
		if (getSelectionCursorInMovement() == null) {
			ActionService.runAction("processHyperlink");
		} else {
			releaseSelectionCursor();
		}
	}

	/**
	 * 释放指针，如果有选择内容，显示选择面板
	 */
	@Override
	protected void releaseSelectionCursor() {
		super.releaseSelectionCursor();
		super.clearPrePoint();

		// The selection panel opens only when the selection holds at least one word.
		if (getCountOfSelectedWords() > 0) {
			ActionService.runAction("selectionShowPanel");
		}
	}

	@Override
	public void onFingerSingleTap(Point coordinate) {
		// A tap while a popup is open only dismisses it, clears the selection and repaints; it
		// never turns the page.
		if (readerService.isActivePopup()) {
			readerService.hideActivePopup();
			readerService.getReaderServiceFinal().clearSelection();
			readerService.getContentReadInterface().repaint();
			return;
		}

		// Checks run in order: an image, a hyperlink on a word, then a stress mark under the word,
		// and the first match handles the tap. A stress that matches none of the handled types, or
		// a note without comment text, falls through to page turning.
		final ElementArea area = findElementFromPoint(coordinate);
		if(area != null && area.textElement instanceof TextImageElement){
		    ActionService.runAction("processHyperlink", area);
			return;
		}
		if (area != null && area.textElement instanceof TextWordElement) {
			if(((TextWordElement) area.textElement).hyperlink != null){
				ActionService.runAction("processHyperlink", area);
				return;
			}
			AbstractTextStressBase stress = findStress(coordinate,area);
			if(stress!= null && stress instanceof TextStress){
				Stress bookMark = stress.getStress();
				if(bookMark != null){
					// Underline and plain stress marks open the delete panel; note and correction
					// marks act only when their comment contains non-blank text.
					if(bookMark.stressType == Stress.StressType.StressLine || bookMark.stressType == Stress.StressType.Stress ){
						ReaderService.Instance().showSelectionDeletePanel(stress,area);
						return ;
					}else if(bookMark.stressType == Stress.StressType.StressNote || bookMark.stressType == Stress.StressType.correct ){
						String comment = bookMark.commentContent;
						if(comment != null && !"".equals(comment.trim())){
							ActionService.runAction("handleStress", stress);
							return;
						}
					}
				}
			}
		}


		// Taps in the left or right third of the readable width turn pages, and the middle third
		// opens the menu once word setting has finished. With readWidth 1080, a tap at x below 360
		// or above 720 turns the page.
		ReadAreaConfig config = ConfigServiceHandler.Instance().getReadAreaConfig();
		//可读宽度的三分之一
		int windowWidth = (int)(config.readWidth/3.0f);
		//两侧区域为翻页点击区域
		if(coordinate.x < windowWidth || coordinate.x > windowWidth * 2){
			// Direction is decided against half the screen width, not the readable width: with
			// screenWidth 1080, a tap below x 540 goes back and any other tap goes forward.
			final float sliderArea = config.screenWidth/2;
			//向左点击，找寻上一页
			if(coordinate.x < sliderArea){
				//当找不到前一页时，直接返回（开始页码小于0）
				if(PageIndexService.getPrevious() < 0){
					return ;
				}
			//向右点击，找寻下一页
			}else{
				//当找不到后一页时，直接返回（结束页码不小于总页数）
				if(PageIndexService.getNext() >= PageIndexService.getTotalPageNum()){
					return ;
				}
			}
			// The bounds were checked above, so a turn starts only when the target page exists.
			// Slide, curl and scroll animate the turn at the configured speed. NoneAnimation jumps
			// straight to the page and repaints. Any type not named here does nothing.
			AnimationType type = ConfigServiceHandler.Instance().getAnimationType();
			if(type == AnimationType.SlideAnimation||
					type == AnimationType.CurlAnimation||
					type == AnimationType.ScrollAnimation){
				Direction direction = ConfigServiceHandler.Instance().getHorizontalScrolling() ? Direction.rightToLeft : Direction.up;
				int speedValue = ConfigServiceHandler.Instance().getAnimationSpeed();
				readerService.getContentReadInterface().singleClickScroll(coordinate,speedValue,direction);
			}else if(type == AnimationType.NoneAnimation){
				//向左点击，找寻上一页
				if(coordinate.x < sliderArea){
					// The bounds are read again here, and the same index is passed on as the
					// finished page.
					final int previousIndex = PageIndexService.getPrevious();
					//当找不到前一页时，直接返回（开始页码小于0）
					if(previousIndex < 0){
						return ;
					}else{
						readerService.getReaderServiceFinal().onScrollingFinished(previousIndex);
					}
					//向右点击，找寻下一页
				}else{
					final int nextIndex = PageIndexService.getNext();
					//当找不到后一页时，直接返回（结束页码不小于总页数）
					if(nextIndex >= PageIndexService.getTotalPageNum()){
						return ;
					}else{
						readerService.getReaderServiceFinal().onScrollingFinished(nextIndex);
					}
				}
				readerService.getContentReadInterface().repaint();
			}
		}else if(ReaderService.Instance().getWordSettingFinished().get()){
			ActionService.runAction("menuShowPanel", coordinate);
		}
	}

	/**
	 * The superclass runs first; then the current index is set, and the start of the page at that
	 * index is saved as the reading position.
	 */
	@Override
	public synchronized void onScrollingFinished(int pageIndex) {
		super.onScrollingFinished(pageIndex);
		PageIndexService.setCurrentPageIndex(pageIndex);
		TextPage page = getPage(pageIndex);
		ReaderService.Instance().saveBookHistoryPosition(page.wordPositionStart);
	}



	/**
	 * Horizontal scrolling drags right to left, otherwise the drag goes upward; the view is
	 * repainted once the drag starts.
	 */
	private void startManualScrolling(Point coordinate) {
		final Direction direction =
				ConfigServiceHandler.Instance().getHorizontalScrolling()
						? Direction.rightToLeft : Direction.up;
		readerService.getContentReadInterface().startManualScrolling(coordinate, direction);
		readerService.getContentReadInterface().repaint();
	}

	@Override
	public void textModel(TextModel textModel) {
		super.textModel(textModel);
	}
}
