package com.misaza.reader.data.textmodel;

/**
 * A text block file could not be read completely.
 */
public class CachedCharStorageException extends RuntimeException {
    public CachedCharStorageException(String message) {
        super(message);
    }

    public CachedCharStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
