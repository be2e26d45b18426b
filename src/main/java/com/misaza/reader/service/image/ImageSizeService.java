/*
 * Measures an image stored inside a zip archive by decoding it fully, then scales its width and
 * height to the reading area through the reader service. The scaled size is cached in a static map
 * keyed by the entry path. The public static lookup only reads that cache, so it returns null
 * until getThumbnailSize has measured the entry.
 */
package com.misaza.reader.service.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.base.common.util.Size;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.service.configservice.ConfigServiceHandler;
import com.misaza.reader.service.configservice.ReadAreaConfig;
import com.misaza.reader.service.file.PhysicalFileService;
import com.misaza.reader.service.file.ZipEntryFileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageSizeService {
	
	private static Map<String, Size> imageSizeMap = new ConcurrentHashMap<String, Size>();
	
	public static Size getImageSize(String path){
		if(!imageSizeMap.containsKey(path)){
			return null;
		}else{
			return imageSizeMap.get(path);
		}
	}
	private Size getImageSize(String filePath, String imagePath) {
		PhysicalFileService physicalFileService = new PhysicalFileService(filePath);
		ZipEntryFileService zipEntryFileService = new ZipEntryFileService(physicalFileService, imagePath);
		InputStream inputStream = null;
		try {
			inputStream = zipEntryFileService.getInputStream();
		} catch (IOException e1) {
			e1.printStackTrace();
			// A 0x0 size marks an entry that could not be opened. It is not cached, so the next
			// call tries again.
			return new Size(0,0);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			ReadAreaConfig readAreaConfig = ConfigServiceHandler.Instance().getReadAreaConfig();
			Size size = ReaderService.Instance().getImageSize(bitmap.getWidth(), bitmap.getHeight(), readAreaConfig.readWidth, readAreaConfig.readHeight);
			// The key is the entry path alone, so entries with the same name in two archives share
			// one cached size.
			imageSizeMap.put(imagePath, size);
			// The bitmap was decoded only to read its dimensions, so it is recycled once the size
			// is known.
			bitmap.recycle();
			return size;
		}else{
			return new Size(0,0);
		}
	}
	
	public synchronized Size getThumbnailSize(String filePath, String imagePath, int expectedSize) {
		StringBuffer buffer = new StringBuffer(filePath);
		buffer.append(":").append(imagePath);
		return getImageSize(filePath, imagePath);
	}
}
