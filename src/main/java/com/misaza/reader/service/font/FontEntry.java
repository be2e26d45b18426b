package com.misaza.reader.service.font;

/**
 * A font family and its files for the four styles; a system entry has no files and is drawn with
 * the system's font of that family.
 */
public final class FontEntry {
    public final String Family;
    private final FileInfo[] myFileInfos;

    public FontEntry(String family, FileInfo regular, FileInfo bold, FileInfo italic, FileInfo boldItalic) {
        Family = family;
        myFileInfos = new FileInfo[]{regular, bold, italic, boldItalic};
    }

    public static FontEntry systemEntry(String family) {
        return new FontEntry(family, null, null, null, null);
    }
}
