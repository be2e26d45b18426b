/*
 * Entry lists byte codes for entry kinds, and Kind holds the single kind code. iterator gives a
 * char array plus start and end offsets that bound the paragraph's text within it.
 */
package com.misaza.reader.data.textmodel;

public interface TextParagraph {

    interface Entry {
        byte AUDIO = 90;
        byte CONTROL = 30;
        byte CONTROL_OVER = 31;
        byte FIXED_HSPACE = 75;
        byte HYPERLINK_CONTROL = 45;
        byte IMAGE = 15;
        byte STYLE_CSS = 60;
        byte TEXT = 1;
        byte VIDEO = 105;
    }

    interface Kind {
        byte TEXT_PARAGRAPH = 0;
    }

    interface ParagraphDataInfo {
        char[] getTextData();

        int getTextOffsetEnd();

        int getTextOffsetStart();
    }

    int getKind();

    ParagraphDataInfo iterator();
}
