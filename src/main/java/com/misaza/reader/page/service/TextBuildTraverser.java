/*
 * Collects text while TextTraverser walks a range: each word's string is appended as it stands,
 * and each paragraph end adds '\n'. getText returns everything gathered so far.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.struct.element.TextWordElement;

/**
 * The text between two positions, with a line break between paragraphs.
 */
public class TextBuildTraverser extends TextTraverser {
    /**
     * Grows across traversals, since nothing in the class clears it.
     */
    private final StringBuilder text = new StringBuilder();

    public TextBuildTraverser(ReaderServiceFinal readerServiceFinal) {
        super(readerServiceFinal);
    }

    @Override
    protected void processWord(TextWordElement word) {
        text.append(word.strElement);
    }

    @Override
    protected void processEndOfParagraph() {
        text.append('\n');
    }

    public String getText() {
        return text.toString();
    }
}
