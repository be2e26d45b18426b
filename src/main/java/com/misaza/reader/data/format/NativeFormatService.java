/*
 * Chooses and runs the native reader for a book type. create maps a type string to a FileType and
 * returns an OEBNativePlugin for EPUB, otherwise a plain NativeFormatService. readModel hands the
 * model, config maps, book path and times, font data and the temporary directory to native code.
 * cancel forwards a stop request for a file type to native code.
 */
package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.data.bookmodel.BookModel;
import com.misaza.reader.data.format.oeb.OEBNativePlugin;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.Map;

public class NativeFormatService extends BuiltinFormatPlugin {

    private static final String TAG = NativeFormatService.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and only one native read runs in the process at a
     * time, even across different instances.
     */
    private static final Object ourNativeLock = new Object();

    public static NativeFormatService create(DataPaths dataPaths, String fileType) {
        FileType type = FileType.toValue(fileType);
        if (type != FileType.EPUB) {
            return new NativeFormatService(dataPaths, type);
        }
        return new OEBNativePlugin(dataPaths);
    }

    protected NativeFormatService(DataPaths dataPaths, FileType fileType) {
        super(dataPaths, fileType);
    }

    private native int readModelNative(BookModel bookModel, Map<String, ReadAreaConfig> readAreaConfigMap,
                                       Map<Integer, Map<Integer, Integer>> pageIntervalAtPagesMap,
                                       String bookPath, String bookTime,
                                       String fontIdentifier, String fontName, String alias, int fontType);

    private native int cancelReadModel(String fileType);

    @Override
    public synchronized int readModel(BookModel bookModel, Map<String, ReadAreaConfig> readAreaConfigMap,
                         Map<Integer, Map<Integer, Integer>> pageIntervalAtPagesMap,
                         String fontIdentifier, String fontName, int fontType) {
        // The temporary directory goes into the alias slot of the native call.
        String path = this.dataPaths.tempDirectory();
        synchronized (ourNativeLock) {
            return readModelNative(bookModel, readAreaConfigMap, pageIntervalAtPagesMap, bookModel.bookEntity.path, bookModel.bookEntity.times.toString(), fontIdentifier, fontName, path, fontType);
        }
    }

    @Override
    public int cancel(String str) {
        return cancelReadModel(str);
    }
}
