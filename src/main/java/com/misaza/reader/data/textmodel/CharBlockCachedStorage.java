/*
 * Loads numbered text blocks from files and keeps them in memory through weak references.
 * loadBlockDataByIndex builds the path from directory, base name, index and extension. It returns
 * the cached array if the collector has not cleared it, and otherwise reads the whole file as
 * UTF-16LE into a new array. A missing file or a negative index gives null. A bad size, a short
 * read or an I/O error throws CachedCharStorageException with a directory listing.
 */
package com.misaza.reader.data.textmodel;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 文本块缓存器，根据文本块的id读取缓存中或SD中文本内容
 */
public final class CharBlockCachedStorage {

    private static final String tag = "ccs";

    /**
     * Weak references let the garbage collector drop blocks under memory pressure; the concurrent
     * map allows lookups from several threads.
     */
    private final Map<Integer, WeakReference<char[]>> charBlockMap =
            new ConcurrentHashMap<>();

    private final String myDirectoryName;
    private final String myFileExtension;
    private final String fileName;

    /**
     * Stores the directory with a trailing slash and the extension with a leading dot, ready for
     * makeFileName.
     */
    public CharBlockCachedStorage(String directoryName, String fileName, String fileExtension, int reserved) {
        myDirectoryName = directoryName + "/";
        myFileExtension = "." + fileExtension;
        this.fileName = fileName;
    }

    private String makeFileName(int i) {
        return makeFileName(this.myDirectoryName, this.myFileExtension, this.fileName, i);
    }

    /**
     * Builds the exception text from the path, the optional detail, a timestamp, whether the
     * directory exists, and each file's name, size and modification time. If listing fails, for
     * example when listFiles returns null for a missing directory, the throwable's class and
     * message are appended instead.
     */
    private String exceptionMessage(int i, String detail) {
        String exceptionMessage;
        StringBuilder message = new StringBuilder("Cannot read " + makeFileName(i));
        if (detail != null) {
            message.append("; ").append(detail);
        }
        message.append("\n");
        try {
            File file = new File(myDirectoryName);
            message.append("ts = ").append(System.currentTimeMillis()).append("\n");
            message.append("dir exists = ").append(file.exists()).append("\n");
            for (File child : file.listFiles()) {
                message.append(child.getName()).append(" :: ");
                message.append(child.length()).append(" :: ");
                message.append(child.lastModified()).append("\n");
            }
            exceptionMessage = message.toString();
        } catch (Throwable th) {
            message.append(th.getClass().getName());
            message.append("\n");
            message.append(th.getMessage());
            exceptionMessage = message.toString();
        }
        return exceptionMessage;
    }

    /**
     * Example: directory "cache", extension ".txt", name "book" and index 3 give "cache" followed
     * by the separator and "book_3.txt".
     */
    public static String makeFileName(String directory, String extension, String name, int i) {
        return directory + (File.separator + name + "_" + i) + extension;
    }

    public char[] loadBlockDataByIndex(int i) {
        if (i >= 0) {
            WeakReference<char[]> weakReference = this.charBlockMap.get(Integer.valueOf(i));
            char[] data = weakReference != null ? weakReference.get() : null;
            if (data != null) {
                return data;
            }
            String fileName = makeFileName(i);
            File file = new File(fileName);
            if (file.exists()) {
                // A size past the int range can wrap to a negative value, which is rejected here.
                int length = (int) file.length();
                if (length < 0) {
                    throw new CachedCharStorageException(exceptionMessage(i, "size = " + length));
                }
                InputStreamReader inputStreamReader = null;
                // Each UTF-16LE char takes two bytes, so a 10-byte file gives 5 chars; an odd
                // trailing byte is never read, because the loop stops once the array is full.
                char[] blockData = new char[(length / 2)];
                try {
                    try {
                        inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-16LE");
                        // Reads until the array is full or the file ends; a file that ends early
                        // is reported as an error.
                        length = 0;
                        int count;
                        while (length < blockData.length && (count = inputStreamReader.read(blockData, length, blockData.length - length)) != -1) {
                            length += count;
                        }
                        if (length != blockData.length) {
                            throw new CachedCharStorageException(exceptionMessage(i, "; " + length + " != " + blockData.length));
                        } else if (inputStreamReader != null) {
                            try {
                                inputStreamReader.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Only a fully read block is cached. Callers receive the cached array
                        // itself, so changes to it show in later reads of the same index.
                        charBlockMap.put(i, new WeakReference<>(blockData));
                        return blockData;
                    } catch (IOException e) {
                        throw new CachedCharStorageException(exceptionMessage(i, null), e);
                    }
                } finally {
                    // Closes the stream on every path, including when an exception is thrown.
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                Log.e(tag, "file not exist : " + fileName);
            }
        }
        return null;
    }
}
