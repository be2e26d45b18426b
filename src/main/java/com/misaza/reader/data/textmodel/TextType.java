/*
 * Integer codes for text element kinds, with getTypeString turning a code into a short label. Most
 * codes map to their own name. A few get shared or shortened labels, and any code without a case
 * falls to the default.
 */
package com.misaza.reader.data.textmodel;

public final class TextType {
    public static final int ANNOTATION = 5;
    public static final int AUTHOR = 13;
    public static final int BOLD = 28;
    /**
     * Besides the generic HYPERLINK at 53, the hyperlink kinds use codes 15, 37 and 38.
     */
    public static final int BOOK_HYPERLINK = 38;
    public static final int CITE = 12;
    public static final int CODE = 21;
    public static final int DATE = 14;
    public static final int DEFINITION = 29;
    public static final int DEFINITION_DESCRIPTION = 30;
    public static final int EMPHASIS = 17;
    public static final int END_OF_SECTION = 11;
    public static final int EPIGRAPH = 6;
    public static final int EXTERNAL_HYPERLINK = 37;
    public static final int FOOTNOTE = 16;
    /**
     * H1 to H6 use consecutive codes 31 to 36, so heading level n has code 30 + n.
     */
    public static final int H1 = 31;
    public static final int H2 = 32;
    public static final int H3 = 33;
    public static final int H4 = 34;
    public static final int H5 = 35;
    public static final int H6 = 36;
    public static final int HYPERLINK = 53;
    public static final int IMAGE = 10;
    public static final int INTERNAL_HYPERLINK = 15;
    public static final int ITALIC = 27;
    public static final int PARAGRAPH = 51;
    public static final int POEM_TITLE = 3;
    public static final int PREFORMATTED = 9;
    /**
     * Codes run from 0 for REGULAR to 53 for HYPERLINK with gaps, so the field order here does not
     * follow code order.
     */
    public static final int REGULAR = 0;
    public static final int SECTION_TITLE = 2;
    public static final int SPAN = 25;
    public static final int STANZA = 7;
    public static final int STRIKETHROUGH = 22;
    public static final int STRONG = 18;
    public static final int SUB = 19;
    public static final int SUBTITLE = 4;
    public static final int SUP = 20;
    public static final int TITLE = 1;
    public static final int VERSE = 8;

    /**
     * Returns a label for a code. Values with no constant, such as 23, 26 or 40, and SPAN (25),
     * which has no case, all give "P".
     */
    public static String getTypeString(int type) {
        switch (type) {
            case REGULAR:
                return "REGULAR";
            case TITLE:
                return "TITLE";
            case SECTION_TITLE:
                return "SECTION_TITLE";
            case POEM_TITLE:
                return "POEM_TITLE";
            case SUBTITLE:
                return "SUBTITLE";
            case ANNOTATION:
                return "ANNOTATION";
            case EPIGRAPH:
                return "EPIGRAPH";
            case STANZA:
                return "STANZA";
            case VERSE:
                return "VERSE";
            // PREFORMATTED gets the short label PRE rather than its full name.
            case PREFORMATTED:
                return "PRE";
            case IMAGE:
                return "IMAGE";
            case END_OF_SECTION:
                return "END_OF_SECTION";
            case CITE:
                return "CITE";
            case AUTHOR:
                return "AUTHOR";
            case DATE:
                return "DATE";
            case INTERNAL_HYPERLINK:
                return "INTERNAL_HYPERLINK";
            case FOOTNOTE:
                return "FOOTNOTE";
            case EMPHASIS:
                return "EMPHASIS";
            case STRONG:
                return "STRONG";
            case SUB:
                return "SUB";
            case SUP:
                return "SUP";
            case CODE:
                return "CODE";
            case STRIKETHROUGH:
                return "STRIKETHROUGH";
            // The default sits mid-switch, but Java still matches every case first, so ITALIC
            // through HYPERLINK below keep their own labels.
            default:
                return "P";
            case ITALIC:
                return "ITALIC";
            case BOLD:
                return "BOLD";
            case DEFINITION:
                return "DEFINITION";
            case DEFINITION_DESCRIPTION:
                return "DEFINITION_DESCRIPTION";
            case H1:
                return "H1";
            case H2:
                return "H2";
            case H3:
                return "H3";
            case H4:
                return "H4";
            case H5:
                return "H5";
            case H6:
                return "H6";
            case EXTERNAL_HYPERLINK:
                return "EXTERNAL_HYPERLINK";
            case BOOK_HYPERLINK:
                return "BOOK_HYPERLINK";
            // PARAGRAPH (51) and HYPERLINK (53) share the label "a".
            case PARAGRAPH:
            case HYPERLINK:
                return "a";
        }
    }
}
