/*
 * Supplies fixed horizontal-space elements of a given length, caching one instance per length
 * below 20.
 */
package com.misaza.reader.service.text.struct.element;

public class TextFixedHSpaceElement extends TextElement {
    public final short length;

    private TextFixedHSpaceElement(short len) {
        length = len;
    }

    private static final TextElement[] ourCollection = new TextElement[20];

    public static TextElement getElement(short len) {
        // Lengths of 20 or more fall outside the cache and get a fresh element on every call.
        if (len >= 20) {
            return new TextFixedHSpaceElement(len);
        }
        TextElement e = ourCollection[len];
        if (e == null) {
            e = new TextFixedHSpaceElement(len);
            ourCollection[len] = e;
        }
        return e;
    }
}
