/*
 * Immutable holder of a start position, an end position and text, each returned as given; the
 * positions are kept as the caller's references rather than copied.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public final class FixedTextSnippet implements TextSnippet {

    private final Position myStart;
    private final Position myEnd;
    private final String myText;

    public FixedTextSnippet(Position start, Position end, String text) {
        this.myStart = start;
        this.myEnd = end;
        this.myText = text;
    }

    @Override
    public Position getStart() {
        return this.myStart;
    }

    @Override
    public Position getEnd() {
        return this.myEnd;
    }

    @Override
    public String getText() {
        return this.myText;
    }
}
