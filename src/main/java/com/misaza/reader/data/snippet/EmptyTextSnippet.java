/*
 * Zero-length snippet at one position: start and end return the same copy of the given position,
 * and the text is empty.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public class EmptyTextSnippet implements TextSnippet {
    private final Position myPosition;

    public EmptyTextSnippet(Position position) {
        this.myPosition = new Position(position);
    }

    @Override
    public Position getStart() {
        return myPosition;
    }

    @Override
    public Position getEnd() {
        return myPosition;
    }

    @Override
    public String getText() {
        return "";
    }
}
