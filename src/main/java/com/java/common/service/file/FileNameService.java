package com.java.common.service.file;

import java.io.File;

/**
 * Names of files from their paths.
 */
public class FileNameService {

    /**
     * The last part of the path, e.g. "/books/a.epub" gives "a.epub".
     */
    public String getFileName(String path) {
        return new File(path).getName();
    }
}
