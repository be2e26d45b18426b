/*
 * A span of text between a start and an end position.
 */
package com.misaza.reader.data.snippet;

import com.misaza.reader.service.text.struct.entity.Position;

public interface TextSnippet {
    Position getStart();

    Position getEnd();

    String getText();
}
