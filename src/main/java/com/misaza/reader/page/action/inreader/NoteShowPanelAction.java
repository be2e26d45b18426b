/*
 * Opens the note panel for a stress passed in as the first argument.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.page.service.TextStress;

public class NoteShowPanelAction extends InReaderAction {

	public NoteShowPanelAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	/**
	 * Always true, so checkAndRun never skips this action, whatever isVisible returns.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void run(Object... obj) {
		if(obj.length == 0){
			return;
		}
		// The first argument must be a TextStress or the cast throws ClassCastException; any
		// further arguments are ignored.
		TextStress textStress = (TextStress) obj[0];
		baseActivity.showNotePanel(textStress);
	}
}
