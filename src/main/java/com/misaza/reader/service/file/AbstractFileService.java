package com.misaza.reader.service.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * A readable file: one on disk, or an entry inside an archive.
 */
public abstract class AbstractFileService {

    /**
     * True when readers of this file may keep it open between uses.
     */
    public abstract boolean isCached();

    public abstract boolean exists();

    public abstract InputStream getInputStream() throws IOException;

    public abstract long size();
}
