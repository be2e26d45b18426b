/*
 * Reads one named entry inside a zip archive by opening a ZipFile on the parent, and answers
 * existence, size and stream requests through it. ZipFile objects are reused from a static map
 * keyed by parent, but only when the parent reports itself cached; otherwise each call builds a
 * fresh one.
 */
package com.misaza.reader.service.file;

import com.misaza.reader.service.file.zip.ZipFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ZipEntryFileService extends ArchiveEntryFileService {
	/**
	 * Shared by every instance; getZipFile locks on this map while reading and filling it.
	 */
	private static HashMap<AbstractFileService, ZipFile> ourZipFileMap = new HashMap<AbstractFileService, ZipFile>();

	public ZipEntryFileService(AbstractFileService parent, String name) {
		super(parent, name);
	}

	private static ZipFile getZipFile(AbstractFileService parent) {
		ZipFile zipFile = null;
		synchronized (ourZipFileMap) {
			// For an uncached parent the map is neither read nor written, so each call gets a new
			// ZipFile.
			if (parent.isCached()) {
				zipFile = ourZipFileMap.get(parent);
			}
			if (zipFile == null) {
				zipFile = new ZipFile(parent);
				if (parent.isCached()) {
					ourZipFileMap.put(parent, zipFile);
				}
			}
			return zipFile;
		}
	}

	static void removeFromCache(AbstractFileService parent) {
		ourZipFileMap.remove(parent);
	}

	@Override
	public boolean exists() {
		try {
			// Checking the parent first means no ZipFile is built when the parent is missing; an
			// IOException during the lookup counts as absent.
			return
					myParent.exists() &&
					getZipFile(myParent).entryExists(myName);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getZipFile(myParent).getInputStream(myName);
	}

	@Override
	public long size() {
		try {
			return getZipFile(myParent).getEntrySize(myName);
		} catch (IOException e) {
			// A read failure reports size 0, which looks the same as an empty entry.
			return 0;
		}
	}
}
