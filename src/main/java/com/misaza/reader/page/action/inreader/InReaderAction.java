/*
 * Base for actions that need the reader activity as well as the reader service passed to
 * ToolAction. With the no-argument constructor baseActivity stays null, so any run that calls the
 * activity needs the two-argument constructor.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.action.tool.ToolAction;
import com.misaza.reader.page.service.ReaderService;

public abstract class InReaderAction extends ToolAction {

	protected final ReaderActivity baseActivity;

	public InReaderAction() {
		baseActivity = null;
	}

	public InReaderAction(ReaderActivity baseActivity,
			ReaderService readerService) {
		super(readerService);
		this.baseActivity = baseActivity;
	}

}
