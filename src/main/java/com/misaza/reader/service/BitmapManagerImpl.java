/*
 * Caches page bitmaps in a three-slot array for the previous, current and next page, with page
 * indexes mapped to slots through PageIndexService. setSize must supply the dimensions before
 * prepareBitmap allocates a slot and has ReadAreaView paint the page into it. On a page turn,
 * shift rotates the slots so two bitmaps keep their content and the third is reused for the new
 * neighbour.
 */
package com.misaza.reader.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.misaza.reader.page.animation.BitmapManager;
import com.misaza.reader.page.ui.ReadAreaView;
import com.misaza.reader.service.text.PageIndexService;

/**
 * Keeps bitmaps for the previous, current and next page.
 */
public final class BitmapManagerImpl implements BitmapManager {
    private static final String TAG = BitmapManagerImpl.class.getSimpleName();
    private final ReadAreaView readAreaView;

    private int myWidth;
    private int myHeight;

    private final int SIZE = 3;
    private final Bitmap[] bitmapArray = new Bitmap[SIZE];

    public BitmapManagerImpl(ReadAreaView readAreaView) {
        this.readAreaView = readAreaView;
    }

    // slot 0 = previous page, 1 = current page, 2 = next page
    private int getIndexFromPageIndex(int pageIndex) {
        if (pageIndex == PageIndexService.getCurrentPageIndex()) {
            return 1;
        } else if (pageIndex == PageIndexService.getPrevious()) {
            return 0;
        } else if (pageIndex == PageIndexService.getNext()) {
            return 2;
        } else {
            return 1;
        }
    }

    public void clearBitmap() {
        for (int i = 0; i < SIZE; ++i) {
            bitmapArray[i] = null;
        }
    }

    @Override
    public void drawBitmap(Canvas canvas, int left, int top, int pageIndex, Paint paint) {

        Bitmap bitmap = getBitmap(pageIndex);

        if (bitmap == null) {
            return;
        }

        canvas.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public void drawBitmap(Canvas canvas, int left, int top, Bitmap bitmap, Paint paint) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public Bitmap getBitmap(int pageIndex) {
        int index = getIndexFromPageIndex(pageIndex);
        return bitmapArray[index];
    }

    public synchronized void prepareBitmap(int pageIndex) {
        int index = getIndexFromPageIndex(pageIndex);

        // A slot is allocated only while empty. On OutOfMemoryError a garbage collection is
        // requested and the allocation is retried once, and a second failure propagates. Either
        // way the page is painted over the bitmap.
        if (bitmapArray[index] == null) {
            try {
                bitmapArray[index] = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError error) {
                Log.i(TAG, error.getMessage());
                error.printStackTrace();
                System.gc();
                bitmapArray[index] = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.RGB_565);
            }

            readAreaView.drawOnBitmap(bitmapArray[index], pageIndex);
        } else {
            readAreaView.drawOnBitmap(bitmapArray[index], pageIndex);
        }
    }

    public void setSize(int w, int h) {
        // Unchanged dimensions keep the cached bitmaps. Bitmap.createBitmap needs both values
        // above zero before prepareBitmap runs.
        if ((myWidth != w) || (myHeight != h)) {
            myWidth = w;
            myHeight = h;
            for (int i = 0; i < SIZE; ++i) {
                bitmapArray[i] = null;
            }
        }
    }

    /**
     * Forward moves the old current bitmap to previous, the old next to current and the old
     * previous to slot 2; backward mirrors this, moving the old next to slot 0. The moved bitmap
     * shows its old page until prepareBitmap repaints it.
     */
    public void shift(boolean forward) {
        if (!forward) {
            final Bitmap b = bitmapArray[1];
            bitmapArray[1] = bitmapArray[0];
            bitmapArray[0] = bitmapArray[2];
            bitmapArray[2] = b;
        } else {
            final Bitmap b = bitmapArray[0];
            bitmapArray[0] = bitmapArray[1];
            bitmapArray[1] = bitmapArray[2];
            bitmapArray[2] = b;
        }
    }
}
