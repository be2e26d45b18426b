/*
 * Opens the activity's search UI.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SearchAction extends InReaderAction {

	public SearchAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	/**
	 * Visible only once a book model is loaded; with Action's default isEnabled, this also keeps
	 * checkAndRun from calling run before then.
	 */
	@Override
	public boolean isVisible() {
		return readerService.bookModel != null;
	}

	@Override
	public void run(Object... obj) {
		baseActivity.onSearchRequested();
	}
}
