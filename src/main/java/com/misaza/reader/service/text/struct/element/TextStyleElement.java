/*
 * Wraps a TextStyle in a poolable element: obtain reuses a released instance or creates one, init
 * attaches the style, and giveBack returns it to a pool that keeps up to 650 instances.
 */
package com.misaza.reader.service.text.struct.element;

import android.support.v4.util.Pools;

import com.misaza.reader.data.textmodel.entry.TextStyle;

public class TextStyleElement extends TextElement {
    public static final int TextStyleElementCacheSize = 650;
    private static final Pools.SynchronizedPool<TextStyleElement> TextStyleElementPool = new Pools.SynchronizedPool<>(TextStyleElementCacheSize);
    // 对象池，避免重复创建对象
    public static TextStyleElement obtain() {
        // A reused instance still holds its previous style until init or clear runs.
        TextStyleElement element = TextStyleElementPool.acquire();
        if(element != null){
            return element;
        }
        return new TextStyleElement();
    }

    public TextStyle textStyle;

    public void clear() {
        textStyle = null;
    }

    public void giveBack(){
       TextStyleElementPool.release(this);
    }

    public void init(TextStyle textStyle) {
        this.textStyle = textStyle;
    }
}
