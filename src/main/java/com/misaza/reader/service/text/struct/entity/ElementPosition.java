/*
 * A cursor into the book's text that pairs the inherited paragraph/element indexes with the
 * TextParagraphService for that paragraph. Queries and moves read the service for element counts
 * and neighbouring paragraphs. A null service marks the position as empty: moves become no-ops and
 * the end checks return false. Element moves clamp to the range 0 to the element count, where the
 * count itself means just past the last element.
 */
package com.misaza.reader.service.text.struct.entity;

import com.misaza.reader.service.text.struct.element.TextElement;

public final class ElementPosition extends Position {
    private TextParagraphService textParagraphService;

    public ElementPosition() {
        super(0,0);
    }

    public ElementPosition(ElementPosition position) {
        super(position);
        // The copy shares the same service instance as the source.
        textParagraphService = position.textParagraphService;
    }

    public ElementPosition(TextParagraphService textParagraphService, int elementIndex) {
        super(textParagraphService.paragraphIndex, elementIndex);
        this.textParagraphService = textParagraphService;
    }

    public ElementPosition(TextParagraphService textParagraphService) {
        super(textParagraphService.paragraphIndex, 0);
        this.textParagraphService = textParagraphService;
    }


    public TextElement getElement() {
        // Needs a non-null service; the lookup is delegated to it by element index.
        return textParagraphService.getElement(this.getElementIndex());
    }

    public int getParagraphIndex() {
        // Reads the service rather than the inherited field, so
        // Position.compareTo(ElementPosition) compares against the service's paragraph.
        return textParagraphService == null ? 0 : textParagraphService.paragraphIndex;
    }

    public TextParagraphService getTextParagraphService() {
        return textParagraphService;
    }

    public boolean isEndOfParagraph() {
        if (textParagraphService != null) {
            // An empty paragraph counts as ended at index 0; otherwise, with 5 elements, index 5
            // is the end.
            if( 0 == getElementIndex() && 0 == textParagraphService.getParagraphElementCount()) {
                return true;
            }
            return this.getElementIndex() >= textParagraphService.getParagraphElementCount();
        }
        return false;
    }

    public boolean isEndOfText() {
        // When the service is null, isEndOfParagraph returns false first, so isLast is never
        // reached.
        return isEndOfParagraph() && textParagraphService.isLast();
    }

    public boolean isNULL() {
        return textParagraphService == null;
    }

    public boolean isStartOfBook() {
        return isStartOfParagraph() && textParagraphService.isFirst();
    }

    public boolean isStartOfParagraph() {
        return this.getElementIndex() == 0;
    }

    public void moveTo(int index) {
        if(this.isNULL()){
            return;
        }
        if (0 != index){
            // Negative indexes clamp to 0 and indexes past the count clamp to the count: with 8
            // elements, moveTo(12) lands on 8 and currentNumber becomes paragraph*100000+8.
            int newIndex = Math.max(0, index);
            int elementCount = textParagraphService.getParagraphElementCount();
            if (newIndex <= elementCount) {
                this.elementIndex = newIndex;
            } else {
                this.elementIndex = elementCount;
            }
            super.caleNumber();
        }else{
            this.elementIndex = 0;
            super.caleNumber();
        }
    }

    public void moveTo(Position position) {
        // The paragraph has to change first so that clamping uses the new paragraph's element
        // count.
        moveToParagraph(position.getParagraphIndex());
        moveTo(position.getElementIndex());
    }

    public void moveToParagraph(int index) {
        if (this.isNULL()) {
            return;
        }
        if (index != textParagraphService.paragraphIndex) {
            // Clamps the index into the book: with 50 paragraphs, 80 becomes 49 and -3 becomes 0.
            int paragraphIndex = Math.max(0, Math.min(index, textParagraphService.textModel.getParagraphsCount() - 1));
            textParagraphService = textParagraphService.otherTextParagraphService(paragraphIndex);
            this.paragraphIndex = textParagraphService.paragraphIndex;
            // currentNumber is left as it was until the element index is set.
            moveToParagraphStart();
        }
    }

    public void moveToParagraphEnd() {
        if (!this.isNULL()) {
            // The end index is the element count itself, one past the last element; currentNumber
            // keeps its old value.
            this.elementIndex = textParagraphService.getParagraphElementCount();
        }
    }

    public void moveToParagraphStart() {
        if (textParagraphService != null) {
            this.elementIndex = 0;
        }
    }

    public boolean nextParagraph() {
        if (this.isNULL()) {
            return false;
        } else if (this.textParagraphService.isLast()) {
            return false;
        } else {
            this.textParagraphService = this.textParagraphService.next();
            this.paragraphIndex = this.textParagraphService.paragraphIndex;
            this.moveToParagraphStart();
            this.caleNumber();
            return true;
        }
    }

    public void nextWord() {
        // Steps exactly one element without clamping or updating currentNumber; callers keep the
        // index in range.
        this.elementIndex++;
    }

    public boolean previousParagraph() {
        if (this.isNULL()) {
            return false;
        } else if (this.textParagraphService.isFirst()) {
            return false;
        } else {
            this.textParagraphService = this.textParagraphService.previous();
            this.moveToParagraphStart();
            return true;
        }
    }

    public void previousWord() {
        this.elementIndex--;
    }

    public void reset() {
        // After this isNULL is true, so moves are no-ops until a service is set again.
        this.textParagraphService = null;
        this.elementIndex = 0;
    }

    public void setPosition(ElementPosition position) {
        // A source without a service is ignored; otherwise the service is shared and the indexes
        // are copied, which recomputes currentNumber.
        if (position.textParagraphService != null) {
            this.textParagraphService = position.textParagraphService;
            this.setPosition(this.textParagraphService.paragraphIndex, position.getElementIndex());
        }
    }

    public void setTextParagraphService(TextParagraphService textParagraphService) {
        this.textParagraphService = textParagraphService;
        // Needs a non-null service; the position restarts at element 0 of that service's
        // paragraph.
        this.setPosition(this.textParagraphService.paragraphIndex, 0);
    }

    public String toString() {
        return super.toString() + " (" + textParagraphService + "," + elementIndex + ")";
    }
}
