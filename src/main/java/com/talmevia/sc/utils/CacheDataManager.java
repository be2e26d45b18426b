/*
 * Measures and empties the app's internal cache folder and, when external storage is mounted, the
 * external one. getTotalCacheSize sums file sizes recursively and formats the total. clearAllCache
 * deletes each folder's contents and reports the combined outcome to the optional listener,
 * synchronously on the calling thread.
 */
package com.talmevia.sc.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 缓存管理: 统计并清除应用的内部和外部缓存目录
 */
public class CacheDataManager {

    public interface ClearCacheListener {
        void clearSuccess();

        void clearFailed();
    }

    private ClearCacheListener listener;

    public void setListener(ClearCacheListener listener) {
        this.listener = listener;
    }

    /** The size of both cache folders, e.g. "0K", "12.50KB", "3.20MB". */
    public String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // The external cache is only counted while storage is mounted. getExternalCacheDir can
        // still be null, which getFolderSize treats as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // 12800 bytes gives 12.5 KB, shown as "12.50KB". 3355443 bytes gives 3276.8 KB, which
        // becomes "3.20MB". Under 1024 bytes, the result is "0K".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            // Locale.US keeps the decimal point a "." whatever the device language.
            return String.format(Locale.US, "%.2fKB", kb);
        }
        if (kb < 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", kb / 1024);
        }
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }

    public void clearAllCache(Context context) {
        boolean ok = deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Non-short-circuit &= still clears the external folder when the internal one failed.
            // Any single failure makes the result clearFailed.
            ok &= deleteDir(context.getExternalCacheDir());
        }
        if (listener != null) {
            if (ok) {
                listener.clearSuccess();
            } else {
                listener.clearFailed();
            }
        }
    }

    /** Deletes what the folder holds and keeps the folder itself. */
    private static boolean deleteDir(File dir) {
        boolean ok = true;
        // A null folder, or a listFiles failure returning null, counts as empty and successful.
        File[] children = dir == null ? null : dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            if (f.isDirectory()) {
                // A directory's contents are deleted first because File.delete fails on a
                // non-empty directory.
                ok &= deleteDir(f);
            }
            ok &= f.delete();
        }
        return ok;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error; that folder then adds 0.
        File[] children = file.listFiles();
        for (File f : children == null ? new File[0] : children) {
            size += getFolderSize(f);
        }
        return size;
    }
}
