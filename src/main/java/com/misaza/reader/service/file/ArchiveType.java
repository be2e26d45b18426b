/*
 * Integer flags for archive kinds; COMPRESSED and ARCHIVE are masks covering the low and high
 * bytes.
 */
package com.misaza.reader.service.file;

public interface ArchiveType {
	static final int NONE = 0;

	static final int GZIP = 1;
	static final int BZIP2 = 2;
	static final int COMPRESSED = 0xff;

	static final int ZIP = 0x100;

	static final int TAR = 0x200;
	static final int ARCHIVE = 0xff00;
}
