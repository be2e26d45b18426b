/*
 * Wraps a path string as a value whose equality and hash come only from the path, so it can serve
 * as a map or set key.
 */
package com.misaza.reader.service.font;

public final class FileInfo {
	public final String Path;

	public FileInfo(String path) {
		Path = path;
	}

	public boolean equals(Object fileInfo) {
		if (this == fileInfo) {
			return true;
		}
		if (!(fileInfo instanceof FileInfo)) {
			return false;
		}
		return Path.equals(((FileInfo) fileInfo).Path);
	}

	public int hashCode() {
		return Path.hashCode();
	}
}
