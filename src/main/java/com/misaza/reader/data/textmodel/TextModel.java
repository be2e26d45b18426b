/*
 * Index-based access to a text model's paragraphs, with its id and language.
 */
package com.misaza.reader.data.textmodel;

public interface TextModel {
    TextParagraph createTextParagraph(int paragraphIndex);

    String getId();

    String getLanguage();

    int getParagraphIndice(int paragraphIndex);

    int getParagraphsCount();
}
