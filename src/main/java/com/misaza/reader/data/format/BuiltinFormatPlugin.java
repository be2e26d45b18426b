/*
 * Base for format readers that fill a BookModel in one call and can stop that work by a string
 * key; both abstract methods return int codes whose meaning each subclass defines.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.Map;

public abstract class BuiltinFormatPlugin extends FormatPlugin {
    protected BuiltinFormatPlugin(DataPaths dataPaths, FileType fileType) {
        super(dataPaths, fileType);
    }

    public abstract int readModel(BookModel bookModel, Map<String, ReadAreaConfig> readAreaConfigMap,
                                  Map<Integer, Map<Integer, Integer>> pageIntervalAtPagesMap,
                                  String fontIdentifier,
                                  String fontName, int fontType);

    public abstract int cancel(String str);
}
