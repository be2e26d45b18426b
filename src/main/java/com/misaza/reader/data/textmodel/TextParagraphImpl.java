/*
 * Paragraph handle that stores only the model and the index. Each iterator call builds a new
 * ParagraphDataInfoImpl, which loads the paragraph's block at that moment. getKind always reports
 * TEXT_PARAGRAPH.
 */
package com.misaza.reader.data.textmodel;

class TextParagraphImpl implements TextParagraph {

    private final TextPlainModel textPlainModel;
    private final int paragraphIndex;

    TextParagraphImpl(TextPlainModel textPlainModel, int paragraphIndex) {
        this.textPlainModel = textPlainModel;
        this.paragraphIndex = paragraphIndex;
    }

    @Override
    public int getKind() {
        return TextParagraph.Kind.TEXT_PARAGRAPH;
    }

    @Override
    public TextParagraph.ParagraphDataInfo iterator() {
        return this.textPlainModel.new ParagraphDataInfoImpl(this.paragraphIndex);
    }
}
