/*
 * Builds DataPaths whose temporary directory is the application's external cache directory,
 * created if missing; the path is looked up on each call and is null when no such directory is
 * available.
 */
package com.misaza.reader.data;

import android.annotation.TargetApi;
import android.content.Context;

import java.io.File;

public class PathService {

	public static DataPaths getDataPathInfo(Context context) {

		// The application context is kept so the returned object does not hold on to an activity.
		final Context c = context.getApplicationContext();
		return new DataPaths() {

			@Override
			public String tempDirectory() {
				return getExternalCacheDirPath(c);
			}

		};
	}

	/**
	 * 取得公共的缓存路径
	 * **/
	@TargetApi(8)
	private static String getExternalCacheDirPath(Context context) {
		File file = null;
		if (context == null) {
			file = null;
		} else {
			file = context.getExternalCacheDir();
		}
		if (file != null) {
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!file.isDirectory()) {
				return null;
			}
			return file.getPath();
		}
		return null;
	}
}
