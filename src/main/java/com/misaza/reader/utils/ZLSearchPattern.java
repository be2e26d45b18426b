/*
 * Prepares a search string for matching by removing zero-width spaces. When case is ignored, it
 * keeps both lower- and upper-case character arrays, so a match can test either form. The pattern
 * length is taken from the lower-case array.
 */
package com.misaza.reader.utils;

public class ZLSearchPattern {
    final char[] LowerCasePattern;
    final boolean IgnoreCase;
    final char[] UpperCasePattern;

    public ZLSearchPattern(String text, boolean ignoreCase)
    {
        text = text.replace("\u200B", "");
        IgnoreCase = ignoreCase;
        if (!IgnoreCase) {
            LowerCasePattern = text.toCharArray();
            UpperCasePattern = null;
        } else {
            LowerCasePattern = text.toLowerCase().toCharArray();
            UpperCasePattern = text.toUpperCase().toCharArray();
        }

    }

    public int getLength() {
        return LowerCasePattern.length;
    }
}
