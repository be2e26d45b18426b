/*
 * Hands out one shared control element per type slot, creating it on the first request and
 * returning that same instance on later calls for the slot.
 */
package com.misaza.reader.service.text.struct.element;

public class TextControlElement extends TextElement {
	private static final TextControlElement[] myControlElementArray = new TextControlElement[256];

	public final short type;

	protected TextControlElement(short type) {
		this.type = type;
	}

	public static TextControlElement createTextControlElement(short type){
		// The slot is the type's low 8 bits, so type 32 uses slot 32.
		TextControlElement controlElement = myControlElementArray[type & 0xFF];
		if (controlElement == null) {
			controlElement = new TextControlElement(type);
			myControlElementArray[type & 0xFF] = controlElement;
		}
		return controlElement;
	}
}
