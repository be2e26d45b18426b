/*
 * Holds an image's path, file name and cover flag as final fields, plus a mutable style element
 * that may be null.
 */
package com.misaza.reader.service.text.struct.element;

public final class TextImageElement extends TextElement {
   public final String path;
	public final String fileName;
	public final boolean isCover;
	public TextStyleElement textStyleElement;

	public TextImageElement(String path,String fileName, boolean isCover, TextStyleElement style) {
		this.path = path;
		this.fileName = fileName;
		this.isCover = isCover;
		textStyleElement = style;
	}
}
