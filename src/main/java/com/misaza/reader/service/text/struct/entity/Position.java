/*
 * A paragraph/element index pair that orders positions in the text and caches a combined Long key,
 * currentNumber. Each setPosition call recomputes the key, and both constructors go through
 * setPosition, so a new position starts with one. Code that writes the fields directly must call
 * caleNumber itself.
 */
package com.misaza.reader.service.text.struct.entity;

public class Position {
	public int paragraphIndex;
	public int elementIndex;
    public Long currentNumber;
    
    public Position(Position position) {
    	setPosition(position);
    }

    public Position(int paragraphIndex, int elementIndex) {
    	setPosition(paragraphIndex, elementIndex);
    }
    
    /**
     * 计算当前位置对应的Long值 如果YXXXXX,Y值代表自然段段落编号，XXXXX代表当前自然段落中当前word所在的位置
     * @return
     */
    public static Long caleNumber(int paragraphIndex, int elementIndex) {
        // The long casts keep large paragraph indexes from overflowing int; for example, (3, 42)
        // gives 300042. The keys stay ordered only while elementIndex is below 100000.
        return Long.valueOf((long) paragraphIndex * 100000 + (long)elementIndex);
    }

    public final boolean accepts(ElementArea area) {
        return compareTo(area) == 0;
    }

    public void caleNumber() {
    	this.currentNumber = caleNumber(paragraphIndex, elementIndex);
    }

    /**
     * 比较两个位置的先后
     * @param area
     * @return
     */
    public final int compareTo(ElementArea area) {
        // Returns 0 only for the same paragraph and element; a lower paragraph, or a lower element
        // in the same paragraph, gives -1.
        if (paragraphIndex == area.getParagraphIndex()) {
            if (elementIndex < area.getElementIndex()) {
                return -1;
            }
            return elementIndex <= area.elementIndex ? 0 : 1;
        }
        return paragraphIndex < area.getParagraphIndex() ? -1 : 1;
    }

    public final int compareTo(ElementPosition position) {
        // getParagraphIndex here resolves to ElementPosition's version, which reads its paragraph
        // service.
        if(this.paragraphIndex == position.getParagraphIndex()){
            if(this.elementIndex < position.getElementIndex()){
                return -1;
            }
            return this.elementIndex <= position.elementIndex?0:1;
        }
        return this.paragraphIndex < position.getParagraphIndex()?(-1):(1);
    }

    public final int compareTo(Position position) {
        if (paragraphIndex == position.paragraphIndex) {
            if (elementIndex < position.elementIndex) {
                return -1;
            }
            return elementIndex <= position.elementIndex ? 0 : 1;
        }
        return paragraphIndex < position.paragraphIndex ? -1 : 1;
    }
    public Long currentNumber() {
        return this.currentNumber;
    }

    public final boolean equals(Object o) {
        // Only the two indexes count, so positions of different subclasses with equal indexes are
        // equal.
        if (o == this) {
            return true;
        }
        if (o instanceof Position) {
            Position p = (Position) o;
            return paragraphIndex == p.paragraphIndex && elementIndex == p.elementIndex;
        }
        return false;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

	public void setPosition(int paragraphIndex, int elementIndex) {
        this.paragraphIndex = paragraphIndex;
		this.elementIndex = elementIndex;
        caleNumber();
	}

	public void setPosition(Position position) {
		setPosition(position.paragraphIndex, position.elementIndex);
	}
    
    public String toString() {
        // Prints, for example, "Position [3,42,]".
        return getClass().getSimpleName() + " [" + paragraphIndex + "," + elementIndex + ",]";
    }
}
