/*
 * Gives access by name to the entries of an archive read through a file service. The first call to
 * entryExists or getEntrySize scans the whole archive once, reading every entry's data to count
 * its bytes, and keeps the name-to-size map for later calls. getInputStream scans again from the
 * start on each call and returns the archive stream positioned at the matching entry.
 */
package com.misaza.reader.service.file.zip;

import com.misaza.reader.service.file.AbstractFileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a ZIP archive (an EPUB) given as a file service. The entry names and sizes
 * are listed once, on first use.
 */
public final class ZipFile {
    private final AbstractFileService file;
    private Map<String, Long> entrySizes;

    public ZipFile(AbstractFileService file) {
        this.file = file;
    }

    /**
     * synchronized so two threads cannot build the map at the same time; the map is assigned only
     * after a complete scan, so a failed scan leaves it null and the next call scans again.
     */
    private synchronized Map<String, Long> entries() throws IOException {
        if (entrySizes == null) {
            Map<String, Long> sizes = new HashMap<String, Long>();
            ZipInputStream zip = new ZipInputStream(file.getInputStream());
            try {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    long size = 0;
                    // Sizes are counted by reading because ZipInputStream can report -1 as an
                    // entry's size before its data has been read.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        size += n;
                    }
                    sizes.put(entry.getName(), size);
                }
            } finally {
                zip.close();
            }
            entrySizes = sizes;
        }
        return entrySizes;
    }

    public boolean entryExists(String name) throws IOException {
        return entries().containsKey(name);
    }

    public long getEntrySize(String name) throws IOException {
        Long size = entries().get(name);
        if (size == null) {
            throw new IOException("No entry " + name);
        }
        return size;
    }

    /**
     * A stream positioned at the entry's data; closing it closes the archive stream.
     */
    public InputStream getInputStream(String name) throws IOException {
        ZipInputStream zip = new ZipInputStream(file.getInputStream());
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().equals(name)) {
                return zip;
            }
        }
        zip.close();
        throw new IOException("No entry " + name);
    }
}
