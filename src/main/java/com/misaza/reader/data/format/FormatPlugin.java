package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.service.file.filetype.FileType;

/**
 * Reads books of one file type into a BookModel.
 */
public abstract class FormatPlugin {
    protected final DataPaths dataPaths;
    protected final FileType fileType;

    protected FormatPlugin(DataPaths dataPaths, FileType fileType) {
        this.dataPaths = dataPaths;
        this.fileType = fileType;
    }
}
