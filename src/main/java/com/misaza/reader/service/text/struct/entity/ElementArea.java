/*
 * A pooled screen rectangle tied to a paragraph/element position, with the style and element drawn
 * there; obtain reuses one of up to 16000 released instances.
 */
package com.misaza.reader.service.text.struct.entity;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;
import com.misaza.reader.service.text.struct.element.TextElement;

public final class ElementArea extends Position {
    private static final Pools.SynchronizedPool<ElementArea> elementAreaPool = new Pools.SynchronizedPool<>(16000);

    public static ElementArea obtain(){
        ElementArea elementArea = elementAreaPool.acquire();
        if( null == elementArea){
            return new ElementArea();
        }
        return elementArea;
    }
    public boolean contains(int x, int y){
        // The bounds are inclusive: with X 10..20 and Y 5..15, the point (20, 15) is inside.
        return y >= YStart && y <= YEnd && x >= XStart && x <= XEnd;
    }
    public void giveBack(){elementAreaPool.release(this);}
    /**
     * Only the object references are dropped; the coordinates, position and column stay until the
     * next setElementAreaValue.
     */
    public void clear(){
        textStyle = null;
        textElement = null;
    }

    public TextStyle textStyle = null;
    public TextElement textElement;
    public int XStart;
    public int XEnd;
    public int YStart;
    public int YEnd;
    public int columnIndex;
    public boolean isChinese;

    public ElementArea() {
        super(0, 0);
    }

    public void setElementAreaValue(TextStyle textStyle, int paragraphIndex, int elementIndex, TextElement textElement, int xStart, int xEnd, int yStart, int yEnd, int columnIndex) {
        // setPosition also recomputes currentNumber from the paragraph and element indexes.
        setPosition(paragraphIndex, elementIndex);
        this.textStyle = textStyle;
        XStart = xStart;
        XEnd = xEnd;
        YStart = yStart;
        YEnd = yEnd;
        this.columnIndex = columnIndex;
        this.textElement = textElement;
    }
}
