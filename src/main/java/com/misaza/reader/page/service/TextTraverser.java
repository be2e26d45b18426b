/*
 * Lets subclasses walk the text between two positions, both ends included. traverse fetches each
 * paragraph in turn from ReaderServiceFinal and passes each word element to processWord, skipping
 * elements of any other kind. It calls processEndOfParagraph between consecutive paragraphs.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.struct.element.TextElement;
import com.misaza.reader.service.text.struct.element.TextWordElement;
import com.misaza.reader.service.text.struct.entity.Position;
import com.misaza.reader.service.text.struct.entity.TextParagraphService;

/**
 * Walks the words of the book from one position to another, both ends included.
 */
abstract class TextTraverser {
    private final ReaderServiceFinal readerServiceFinal;

    TextTraverser(ReaderServiceFinal readerServiceFinal) {
        this.readerServiceFinal = readerServiceFinal;
    }

    protected abstract void processWord(TextWordElement word);

    protected abstract void processEndOfParagraph();

    public void traverse(Position from, Position to) {
        for (int p = from.paragraphIndex; p <= to.paragraphIndex; p++) {
            TextParagraphService paragraph = readerServiceFinal.getTextParagraphService(p);
            // A missing paragraph ends the whole walk, including any later paragraphs.
            if (paragraph == null) {
                return;
            }
            int first = p == from.paragraphIndex ? from.elementIndex : 0;
            // Worked example: from (2,5) to (4,1) covers elements 5 to the end of paragraph 2, all
            // of paragraph 3, and elements 0 to 1 of paragraph 4. An index past the element count
            // is cut off by the loop's second bound.
            int last = p == to.paragraphIndex ? to.elementIndex : paragraph.getParagraphElementCount() - 1;
            for (int i = first; i <= last && i < paragraph.getParagraphElementCount(); i++) {
                TextElement element = paragraph.getElement(i);
                if (element instanceof TextWordElement) {
                    processWord((TextWordElement) element);
                }
            }
            // There is no end-of-paragraph call after the last paragraph, even when it is read to
            // its end.
            if (p < to.paragraphIndex) {
                processEndOfParagraph();
            }
        }
    }
}
