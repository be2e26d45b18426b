/*
 * Never visible; with Action's default isEnabled following isVisible, checkAndRun returns false
 * and never calls the empty run.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class ShareBookAction extends InReaderAction {

	public ShareBookAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void run(Object... obj) {
	}
}
