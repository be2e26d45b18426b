/*
 * Counts the word elements that TextTraverser passes in, so the total is the number of words
 * between the two positions; paragraph ends add nothing.
 */
package com.misaza.reader.page.service;

import com.misaza.reader.service.text.ReaderServiceFinal;
import com.misaza.reader.service.text.struct.element.TextWordElement;

/**
 * The number of words (characters) between two positions.
 */
public class WordCountTraverser extends TextTraverser {
    /**
     * Never reset, so a second traverse on the same instance adds to the first total; read it with
     * getCount after traverse.
     */
    private int count;

    public WordCountTraverser(ReaderServiceFinal readerServiceFinal) {
        super(readerServiceFinal);
    }

    @Override
    protected void processWord(TextWordElement word) {
        count++;
    }

    @Override
    protected void processEndOfParagraph() {
    }

    public int getCount() {
        return count;
    }
}
