/*
 * Handles a tap on an element area: an internal hyperlink on a word jumps to the linked page, and
 * an image opens the image panel. It reaches the book model and views through
 * ReaderService.Instance() rather than the injected service field.
 */
package com.misaza.reader.page.action.inreader;

import com.misaza.reader.data.textmodel.TextType;
import com.misaza.reader.page.ReaderActivity;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.text.PageIndexService;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextImageElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.ElementArea;
import com.misaza.reader.service.text.struct.mark.TextHyperlink;

public class ProcessHyperlinkAction extends InReaderAction {

	public ProcessHyperlinkAction(ReaderActivity activity,
			ReaderService readerService) {
		super(activity, readerService);
	}

	/**
	 * Always enabled, so a tap is handled whatever isVisible returns.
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
		
		// The first argument must be an ElementArea. Its textElement picks the branch, and a word
		// element and an image element each match only their own check.
		ElementArea element = (ElementArea)obj[0];
		TextElement textElement = element.textElement;
		
		if (textElement instanceof TextWordElement) {
			TextWordElement wordElement = (TextWordElement) textElement;
			if (wordElement.hyperlink != null) {
				final TextHyperlink hyperlink = wordElement.hyperlink;
				switch (hyperlink.type) {
				// 跳转到页码
				case TextType.INTERNAL_HYPERLINK: {
					// hyperlink.number holds a page number as text, which is mapped to an internal
					// page index. Text that is not an integer throws NumberFormatException.
					int page = Integer.valueOf(hyperlink.number);
					Integer pageIndex = ReaderService.Instance().bookModel
							.getNumberPageIndex(page);
					// A null index means no page carries that number, so the view stays where it
					// is.
					if (pageIndex != null) {
						// The page is prepared first, then made current, and only then repainted.
						ReaderService.Instance().getContentReadInterface()
								.preparePage(pageIndex);
						PageIndexService.setCurrentPageIndex(pageIndex);
						ReaderService.Instance().getContentReadInterface().repaint();
					}
					break;
				}
				// Other hyperlink types are ignored.
				default:
					break;
				}
			}
		}
		
		if (textElement instanceof TextImageElement) {
			TextImageElement tie = (TextImageElement) textElement;
			// The image path is stored and the read area repainted before the panel opens, and the
			// whole ElementArea is passed to the panel.
			ReaderService.Instance().setCurrentShowImagePath(tie.path);
			ReaderService.Instance().getReadAreaInterface().repaint();
			baseActivity.showImagePanel(element);
		}

	}
}
