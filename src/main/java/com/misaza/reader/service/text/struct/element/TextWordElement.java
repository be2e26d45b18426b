/*
 * Represents one character of paragraph text as a pooled element, drawn from a pool that keeps up
 * to 25000 released instances. Callers obtain an element, clear it, then call one init overload;
 * giveBack returns it to the pool. Each init fills charElement, strElement and wordBytes, so
 * layout code can read the character as a char, a String or bytes.
 */
package com.misaza.reader.service.text.struct.element;

import android.support.v4.util.Pools;

import com.misaza.reader.service.text.struct.mark.TextHyperlink;

public final class TextWordElement extends TextElement {
    public static final int TextWordElementCacheSize = 25000;
    private static final Pools.SynchronizedPool<TextWordElement> TextWordElementPool = new Pools.SynchronizedPool<>(TextWordElementCacheSize);
    /**
     * Builds a hyphen element with no hyperlink and no backing array, so its getCharWord returns
     * null.
     */
    public static TextWordElement makeWordSep(TextStyleElement styleElement) {
        final TextWordElement elem = obtain();
        elem.clear();
        elem.init("-", null, styleElement);
        return elem;
    }

    public static TextWordElement obtain() {
        TextWordElement element = TextWordElementPool.acquire();
        if(element != null){
            return element;
        }
        return new TextWordElement();
    }

    public char[] data;

    public int offset;
    /**
     * Holds the length passed to init; ParagraphProcessor passes the length of the whole text run
     * here, not 1.
     */
    public int length;
    private int myParagraphOffset;
    public TextStyleElement textStyleElement;
    public TextHyperlink hyperlink;
    public byte[] wordBytes;

    public char charElement;
    public String strElement;

    public void clear() {
        hyperlink = null;
        textStyleElement = null;
        data = null;
        strElement = null;
        wordBytes = null;
    }

    public Character getCharWord() {
        // A negative offset marks a string-based element that has no backing array.
        if (offset >= 0) {
            return data[offset];
        }
        return null;
    }

    public int getParagraphOffset() {
        return myParagraphOffset;
    }

    public void giveBack(){
       TextWordElementPool.release(this);
    }

    public void init(String str, TextHyperlink hyperlink, TextStyleElement textStyleElement) {
    	// A null string leaves every field untouched; an empty string throws from charAt(0).
    	if (str != null) {
			data = null;
			this.offset = -1;
			this.length = 0;
		    this.myParagraphOffset = -1;
			this.charElement = str.charAt(0);
			this.strElement = str;
			// getBytes encodes with the platform default charset.
			this.wordBytes = this.strElement.getBytes();
			this.hyperlink = hyperlink;
			this.textStyleElement = textStyleElement;
        }
    }

    public void init(char[] data, int offset, int length, int paragraphOffset, TextHyperlink hyperlink, TextStyleElement textStyleElement) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        myParagraphOffset = paragraphOffset;
        // When the offset is negative, charElement keeps the value left from the element's
        // previous use.
        if (this.getCharWord() != null) {
            charElement = this.getCharWord();
        }
        strElement = String.valueOf(charElement);
        wordBytes = strElement.getBytes();

        this.hyperlink = hyperlink;
        this.textStyleElement = textStyleElement;
    }
}
