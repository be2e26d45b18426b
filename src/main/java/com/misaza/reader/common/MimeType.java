package com.misaza.reader.common;

/**
 * MIME types the reader knows by name; toString gives the type as written in a book's sources.
 */
public final class MimeType {
    public static final MimeType VIDEO_MP4 = new MimeType("video/mp4");
    public static final MimeType VIDEO_WEBM = new MimeType("video/webm");
    public static final MimeType VIDEO_OGG = new MimeType("video/ogg");

    /**
     * Video types in the order they are tried.
     */
    public static final MimeType[] TYPES_VIDEO = {VIDEO_MP4, VIDEO_WEBM, VIDEO_OGG};

    private final String name;

    private MimeType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
