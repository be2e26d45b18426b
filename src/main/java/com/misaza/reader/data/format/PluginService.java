package com.misaza.reader.data.format;

import com.misaza.reader.data.DataPaths;
import com.misaza.reader.service.file.filetype.FileType;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the format plugin for a book file by its extension. One plugin per file type is kept
 * for the data paths it was made with.
 */
public final class PluginService {
    private static PluginService ourInstance;

    private final DataPaths dataPaths;
    private final Map<FileType, FormatPlugin> plugins = new HashMap<FileType, FormatPlugin>();

    private PluginService(DataPaths dataPaths) {
        this.dataPaths = dataPaths;
    }

    /**
     * The same instance for the same data paths; other data paths replace it.
     */
    public static synchronized PluginService Instance(DataPaths dataPaths) {
        if (ourInstance == null || ourInstance.dataPaths != dataPaths) {
            ourInstance = new PluginService(dataPaths);
        }
        return ourInstance;
    }

    /**
     * Null when no plugin reads files of this kind, e.g. "a.epub" gets the EPUB plugin and "a.txt"
     * gets null.
     */
    public synchronized FormatPlugin getPlugin(String bookPath) {
        FileType fileType = FileType.fromPath(bookPath);
        if (fileType == null) {
            return null;
        }
        FormatPlugin plugin = plugins.get(fileType);
        if (plugin == null) {
            plugin = NativeFormatService.create(dataPaths, fileType.toString());
            plugins.put(fileType, plugin);
        }
        return plugin;
    }
}
