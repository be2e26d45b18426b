/*
 * Action whose run clears the current text selection through the reader's final service. It
 * ignores its arguments and keeps the inherited visibility and enabled checks.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.ReaderServiceFinal;

public class SelectionBaiduSearchAction extends InReaderAction {

	public SelectionBaiduSearchAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	@Override
	public void run(Object... obj) {
		ReaderServiceFinal serviceFinal = this.readerService.getReaderServiceFinal();
		serviceFinal.clearSelection();
	}
}
