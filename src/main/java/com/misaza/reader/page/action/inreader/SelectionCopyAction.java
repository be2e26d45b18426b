/*
 * Copies the text of the current selection to the system clipboard, clears the selection,
 * repaints, hides the active popup and shows a toast.
 */
package com.misaza.reader.page.action.inreader;

import android.content.Context;
import android.text.ClipboardManager;

import com.app.base.service.android.ToastService;
import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.ReaderServiceFinal;

public class SelectionCopyAction extends InReaderAction {

	public SelectionCopyAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	@Override
	public void run(Object... obj) {
		ReaderServiceFinal rsf = readerService.getReaderServiceFinal();
		final TextSnippet snippet = rsf.getSelectedSnippet();
		// With no selection nothing happens, not even the toast.
		if (snippet != null) {
			// The text is read before clearSelection, and the repaint comes after the clear so the
			// redrawn page has no highlight.
			final String text = snippet.getText();
			// 清除选中，绘图
			rsf.clearSelection();
			readerService.getContentReadInterface().repaint();
			// 复制
			ClipboardManager clipboard = (ClipboardManager) baseActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			// 隐藏Popup
			readerService.hideActivePopup();
			// 提示
			ToastService toastService = new ToastService(baseActivity);
			toastService.showMsg("复制成功");
		}
	}
}
