/*
 * Byte codes for paragraph alignment, with 0 meaning undefined.
 */
package com.misaza.reader.data.textmodel;

public interface TextAlignmentType {
    byte ALIGN_CENTER = 3;
    byte ALIGN_JUSTIFY = 4;
    byte ALIGN_LEFT = 1;
    byte ALIGN_LINESTART = 5;
    byte ALIGN_RIGHT = 2;
    byte ALIGN_UNDEFINED = 0;
}
