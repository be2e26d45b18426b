/*
 * Base type for laid-out text elements; each of the four constants is its own empty anonymous
 * instance, so they differ only by identity.
 */
package com.misaza.reader.service.text.struct.element;

public abstract class TextElement {
	public static final TextElement HSpace = new TextElement() {};
	public static final TextElement NBSpace = new TextElement() {};

	public static final TextElement AfterParagraph = new TextElement() {};
	public static final TextElement Indent = new TextElement() {};

	enum ElementType {
		Chinese,
		English,
		Image,
		Video
	}
}
