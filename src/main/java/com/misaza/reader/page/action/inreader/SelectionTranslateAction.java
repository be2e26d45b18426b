/*
 * Action with an empty run: checkAndRun still returns true when the action is enabled, though
 * nothing changes.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SelectionTranslateAction extends InReaderAction {

	public SelectionTranslateAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	@Override
	public void run(Object... obj) {
	}
}
