package com.app.base.common.service;

/**
 * Bitmap work for the image services. Its one caller, ImageService, only creates it, so it has no
 * members of its own.
 */
public class BitmapService {
}
