/*
 * Shows the selection panel when some text is selected.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;

public class SelectionShowPanelAction extends InReaderAction {

	public SelectionShowPanelAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	/**
	 * Enabled only while the selection is non-empty, regardless of isVisible, so checkAndRun with
	 * nothing selected returns false.
	 */
	@Override
	public boolean isEnabled() {
		return !this.readerService.getReaderServiceFinal().isSelectionEmpty();
	}

	@Override
	public void run(Object... obj) {
		baseActivity.showSelectionPanel();
	}
}
