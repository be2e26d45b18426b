/*
 * Binds the native format reader to the EPUB file type, passing the data paths unchanged to
 * NativeFormatService.
 */
package com.misaza.reader.data.format.oeb;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.format.NativeFormatService;
import com.misaza.reader.service.file.filetype.FileType;

/**
 * The native reader for EPUB (OEB) books.
 */
public class OEBNativePlugin extends NativeFormatService {
    public OEBNativePlugin(DataPaths dataPaths) {
        super(dataPaths, FileType.EPUB);
    }
}
