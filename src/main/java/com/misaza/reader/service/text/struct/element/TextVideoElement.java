/*
 * Holds a map of video sources, keeping the caller's map reference as given.
 */
package com.misaza.reader.service.text.struct.element;

import java.util.Map;

public final class TextVideoElement extends TextElement{
	public final Map<String, String> Sources;

    public TextVideoElement(Map<String, String> sources) {
        Sources = sources;
    }
}
