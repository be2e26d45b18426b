/*
 * Turns the current text selection, or a Stress passed in, into a highlight, a note, a correction
 * or a share. The type comes from the constructor, or from the stress that was passed in.
 * makeStress builds a Stress from the selection and the reader's user and book data. run then ends
 * the selection and branches on the type.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.data.snippet.TextSnippet;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderDeveloperService;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.ShareEntity;
import com.misaza.reader.service.bookservice.Stress;
import com.misaza.reader.service.text.ReaderServiceFinal;

public class SelectionStressAction extends InReaderAction {

	/**
	 * Leaves the stress type, the services and the activity unset.
	 */
	public SelectionStressAction() {
	}


	public SelectionStressAction(Stress.StressType type, ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
		this.stressType = type;
	}

	private Stress.StressType stressType;

	/**
	 * Returns null when the service, the SDK parameters, the book model, the book entity or the
	 * selected snippet is missing, and run then does nothing.
	 */
	private Stress makeStress(ReaderServiceFinal rsf) {
		if (readerService == null) {
			return null;
		}
		if (readerService.readerSDKParameterInfo == null) {
			return null;
		}
		if (readerService.bookModel == null) {
			return null;
		}
		if (readerService.bookModel.bookEntity == null) {
			return null;
		}
		TextSnippet snippet = rsf.getSelectedSnippet();
		if (snippet == null)
			return null;
		Stress stress = new Stress();
		stress.stressType = stressType;
		stress.userId = readerService.readerSDKParameterInfo.userId;
		stress.bookId = readerService.bookModel.bookEntity.bookId;
		stress.textStart = snippet.getStart();
		stress.textEnd = snippet.getEnd();
		stress.content = snippet.getText();
		// 保存时间
		stress.createTime = System.currentTimeMillis();
		// 修改时间
		stress.modifyTime = stress.createTime;

		return stress;
	}

	@Override
	public void run(Object... obj) {

		final ReaderServiceFinal rsf = this.readerService
				.getReaderServiceFinal();

		Stress stress = null;
		// With no arguments the stress is built from the selection. Otherwise the first argument
		// must already be a Stress, and its own type picks the branch.
		if (obj.length == 0) {
			stress = makeStress(rsf);
		} else {
			stress = (Stress) obj[0];
		}
		if (stress == null) {
			return;
		}
		// Selection on the page is stopped before every branch, sharing included.
		rsf.stopSelectionThisTextPage();
		// 先结束选择

		switch (stress.stressType) {
		// Highlight types are applied at once: the popup is hidden, the selection cleared, the
		// stress saved and the view repainted.
		case StressLine:
		case Stress:// 这里应该先隐藏到底

			readerService.hideActivePopup();
			// 清空
			rsf.clearSelection();
			// 保存并重绘
			readerService.saveStress(stress);

			readerService.getContentReadInterface().repaint();
			break;
		// Note and correction go to the comment panel; the stress is not saved and the selection
		// is not cleared here.
		case StressNote:
		case correct:
			readerService.hideActivePopup();
			baseActivity.showCommentPanel(stress, "CommonPublishId");
			break;
			
		// Sharing sends the content, with the user and book names, to the developer service; the
		// popup and selection are left as they are.
		case shared:
			ShareEntity se = new ShareEntity();
			se.userId = stress.userId;
			se.bookId = stress.bookId;
			se.shareContent = stress.content;
			se.bookName = readerService.bookModel.bookEntity.bookName;
			se.userName = readerService.readerSDKParameterInfo.userName;
			ReaderDeveloperService.getInstance().share(se);
			break;
		default:
			break;
		}
	}
}
