package com.misaza.reader.service.file.filetype;

import java.util.Locale;

/**
 * Book file types the reader opens; toString gives the type name stored with a book ("ePub").
 */
public enum FileType {
    EPUB("ePub", ".epub");

    private final String name;
    private final String extension;

    FileType(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    /**
     * The type with this name, ignoring case, or null.
     */
    public static FileType toValue(String name) {
        for (FileType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The type of a file by its extension, or null.
     */
    public static FileType fromPath(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (FileType type : values()) {
            if (lower.endsWith(type.extension)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
