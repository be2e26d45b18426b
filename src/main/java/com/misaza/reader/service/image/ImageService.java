/*
 * Decodes bitmaps through one lazily created shared instance. The path overload opens the file,
 * hands the stream to the stream overload, then closes it. The stream overload decodes with the
 * given sample size. Failures are printed and produce a null result.
 */
package com.misaza.reader.service.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.base.common.service.BitmapService;
import com.app.base.common.util.Size;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageService {
	private static ImageService imageService;
	BitmapService bitmapService = new BitmapService();
	
	public static synchronized ImageService getInstance(){
		if(imageService == null){
			imageService = new ImageService();
		}
		return imageService;
	}
	
	/**
	 * A missing file is printed and yields null. The finally block closes the stream even when
	 * decoding throws.
	 */
	public synchronized Bitmap getBitmap(String filePath, Size targetSize,  Integer sampleSize){
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(inputStream != null){
			try {
				return getBitmap(inputStream, targetSize, sampleSize);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public Bitmap getBitmap(InputStream inputStream, Size targetSize, Integer sampleSize){
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Unboxing a null sampleSize throws here, and the catch below turns that into a null
			// bitmap.
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			if(bitmap != null){
				return bitmap;
			}else{
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
