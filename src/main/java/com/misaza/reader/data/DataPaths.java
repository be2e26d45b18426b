/*
 * Supplies the path of a directory for temporary files.
 */
package com.misaza.reader.data;

public interface DataPaths {	
	String tempDirectory();
}
