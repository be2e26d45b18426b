package com.misaza.reader.data.textmodel;

/**
 * Text kind codes. The numbering has gaps (23–26, 39–50, 52), and getTypeString maps those to "P".
 */
public final class TextType {
    public static final int ANNOTATION = 5;
    public static final int AUTHOR = 13;
    public static final int BOLD = 28;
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
     * Returns a label for a code. PREFORMATTED gives "PRE", and PARAGRAPH and HYPERLINK (51, 53)
     * both give "a". Any unlisted code, including the gaps, falls to "P".
     */
    public static String getTypeString(int type) {
        switch (type) {
            case 0:
                return "REGULAR";
            case 1:
                return "TITLE";
            case 2:
                return "SECTION_TITLE";
            case 3:
                return "POEM_TITLE";
            case 4:
                return "SUBTITLE";
            case 5:
                return "ANNOTATION";
            case 6:
                return "EPIGRAPH";
            case 7:
                return "STANZA";
            case 8:
                return "VERSE";
            case 9:
                return "PRE";
            case 10:
                return "IMAGE";
            case 11:
                return "END_OF_SECTION";
            case 12:
                return "CITE";
            case 13:
                return "AUTHOR";
            case 14:
                return "DATE";
            case 15:
                return "INTERNAL_HYPERLINK";
            case 16:
                return "FOOTNOTE";
            case 17:
                return "EMPHASIS";
            case 18:
                return "STRONG";
            case 19:
                return "SUB";
            case 20:
                return "SUP";
            case 21:
                return "CODE";
            case 22:
                return "STRIKETHROUGH";
            // A default placed in the middle of the switch still applies only when no case
            // matches. Cases 27 and later are reached normally.
            default:
                return "P";
            case 27:
                return "ITALIC";
            case 28:
                return "BOLD";
            case 29:
                return "DEFINITION";
            case 30:
                return "DEFINITION_DESCRIPTION";
            case 31:
                return "H1";
            case 32:
                return "H2";
            case 33:
                return "H3";
            case 34:
                return "H4";
            case 35:
                return "H5";
            case 36:
                return "H6";
            case 37:
                return "EXTERNAL_HYPERLINK";
            case 38:
                return "BOOK_HYPERLINK";
            // PARAGRAPH shares the "a" label with HYPERLINK, so the label cannot tell them apart.
            case 51:
            case 53:
                return "a";
        }
    }
}
