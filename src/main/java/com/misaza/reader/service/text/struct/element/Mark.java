/*
 * Singly linked node holding a start and a length; next chains nodes and starts out null.
 */
package com.misaza.reader.service.text.struct.element;

public class Mark {
	public final int Start;
	public final int Length;

	public Mark next;

	public Mark(int start, int length) {
		Start = start;
		Length = length;
		next = null;
	}

	public Mark getNext() {
		return next;
	}

	public void setNext(Mark next) {
		this.next = next;
	}
}
