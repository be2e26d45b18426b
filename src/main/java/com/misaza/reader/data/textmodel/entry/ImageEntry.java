/*
 * Immutable value holding an image's path, its file name and a flag marking it as the cover.
 */
package com.misaza.reader.data.textmodel.entry;

public final class ImageEntry {
	public final String path;
	public final String fileName;
	public final boolean isCover;

	public ImageEntry(String path, String fileName, boolean isCover) {
		this.path = path;
		this.fileName = fileName;
		this.isCover = isCover;
	}
}
