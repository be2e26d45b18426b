/*
 * Wraps a disk path as a file service that always reports itself cached, opens a new stream on
 * each getInputStream call, and compares and hashes by its File.
 */
package com.misaza.reader.service.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file on disk. Two instances for the same path are equal.
 */
public final class PhysicalFileService extends AbstractFileService {
    private final File file;

    public PhysicalFileService(String path) {
        file = new File(path);
    }

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    public boolean exists() {
        // isFile is used instead of exists, so a directory at this path counts as absent.
        return file.isFile();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public long size() {
        return file.length();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhysicalFileService && file.equals(((PhysicalFileService) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
