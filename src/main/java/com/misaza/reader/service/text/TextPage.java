/*
 * Holds one laid-out page: its lines, its stress marks, and its start and end word positions. Page
 * objects are recycled through a shared synchronized pool that holds up to 20. obtain takes a
 * pooled page or makes a new one, giveBack returns a page to the pool, and giveBackForData
 * recycles a page's lines and resets it for reuse. The cursor move methods fix one end of the page
 * and reset the other, so the page must be laid out again from that end.
 */
package com.misaza.reader.service.text;

import android.support.v4.util.Pools;

import com.misaza.reader.service.text.struct.entity.ElementPosition;
import com.misaza.reader.service.text.struct.entity.TextLine;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;
import com.misaza.reader.service.text.struct.mark.AbstractTextStressBase;

import java.util.ArrayList;
import java.util.LinkedList;

public final class TextPage {
	private static final Pools.SynchronizedPool<TextPage> textPagePool =
			new Pools.SynchronizedPool<TextPage>(TextPage.TextPageCacheSize);
	final public ElementPosition wordPositionStart = new ElementPosition();
	final public ElementPosition textWordPositionEnd = new ElementPosition();
	final public ArrayList<TextLine> textLineList = new ArrayList<>();
	final public LinkedList<AbstractTextStressBase> stressList =
			new LinkedList<AbstractTextStressBase>();
	public final static int TextPageCacheSize = 20;

	/**
	 * A pooled page comes back with whatever data it held, so callers clear it before use.
	 */
	public static TextPage obtain() {

		TextPage page = textPagePool.acquire();

		if (page != null) {
			return page;
		}

		return new TextPage();
	}

	public void addStress() {
	}

	public void clear() {
		textLineList.clear();
		stressList.clear();
	}

	/**
	 * Appends to what this page already holds, sharing the same line and stress objects instead of
	 * copying them.
	 */
	public void copyFrom(TextPage page) {
		for (TextLine line : page.textLineList) {
			textLineList.add(line);
		}

		for (AbstractTextStressBase stress : page.stressList) {
			stressList.add(stress);
		}

		wordPositionStart.setPosition(page.wordPositionStart);
		textWordPositionEnd.setPosition(page.textWordPositionEnd);
	}

	/**
	 * 回收页面
	 */
	public void giveBack() {
		textPagePool.release(this);
	}

	/**
	 * 回收页面包含的行数据并重置页面。
	 */
	public void giveBackForData() {
		//TextLine元素也应该回收
		for (TextLine line : textLineList) {
			// Each line is cleared and returned to its own pool; the list still holds the lines
			// until reset empties it.
			line.clear();
			line.giveBack();
		}
		reset();
	}

	public void moveEndCursor(int paragraphIndex, int wordIndex) {

		if (textWordPositionEnd.isNULL()) {
			this.textWordPositionEnd.setPosition(this.wordPositionStart);
		}

		textWordPositionEnd.moveToParagraph(paragraphIndex);

		// Word 0 of a later paragraph means the page ends with the previous paragraph: (5, 0) puts
		// the end at the end of paragraph 4.
		if (paragraphIndex > 0 && 0 == wordIndex) {
			textWordPositionEnd.previousParagraph();
			textWordPositionEnd.moveToParagraphEnd();
		} else {
			textWordPositionEnd.moveTo(wordIndex);
		}

		// The start and the lines are dropped, so the page must be laid out again from this end.
		wordPositionStart.reset();
		textLineList.clear();
	}

	public void moveStartCursor(int paragraphIndex, int charIndex) {

		if (wordPositionStart.isNULL()) {
			this.wordPositionStart.setPosition(textWordPositionEnd);
		}

		wordPositionStart.moveToParagraph(paragraphIndex);
		wordPositionStart.moveTo(charIndex);

		// Setting the start drops the end and the lines, so layout restarts from the new start.
		textWordPositionEnd.reset();
		textLineList.clear();
	}

	public void moveStartCursor(TextParagraphService service) {

		this.wordPositionStart.setTextParagraphService(service);

		textWordPositionEnd.reset();
		textLineList.clear();
	}

	public void reset() {
		wordPositionStart.reset();
		textWordPositionEnd.reset();
		clear();
	}
}
