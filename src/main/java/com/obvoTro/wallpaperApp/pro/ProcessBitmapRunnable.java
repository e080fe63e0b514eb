/*
 * Turns the image file named by the adapter's currentFileName into a square thumbnail and caches
 * it. A bounds-only decode gives the image size, a loop picks a sample size from the pixel count,
 * and a square region at the top-left corner is decoded at that sample size and scaled to the
 * adapter's thumbnail size. The result goes into bitmapCache as a soft reference keyed by the file
 * name, and a message carrying that name is sent to workerHandler. currentFileName is read several
 * times, so it must not change during a run; on any exception nothing is sent.
 */
package com.obvoTro.wallpaperApp.pro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

class ProcessBitmapRunnable implements Runnable {

    final WallpaperFolderAdapter adapter;

    ProcessBitmapRunnable(WallpaperFolderAdapter aAdaptor) {
        super();
        this.adapter = aAdaptor;
    }

    @Override
    public void run() {

        Log.d(WallpaperFolderAdapter.TAG, "processBitmapRunnable");

        // firstKey is static, so the run that first finds it null fills it from the cache, and
        // every adapter shares that value.
        if ((WallpaperFolderAdapter.firstKey == null)) {
            WallpaperFolderAdapter.firstKey = adapter.bitmapCache.firstKey();
        }
        int sizeValue = adapter.bitmapCache.size();
        Log.d(WallpaperFolderAdapter.TAG, "19012012b processForFileName   ");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        // With inJustDecodeBounds set, the decode below allocates no pixels and only fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        FileInputStream fis = null;
        BitmapRegionDecoder decoder = null;
        {
            try {
                WallpaperFolderAdapter.initialDirectory
                        .equalsIgnoreCase(adapter.activity.getCurrentDirPath());
                // A missing or unreadable file throws here. The catch below prints it, so nothing
                // is cached and no message is sent.
                fis = new FileInputStream(new File(adapter.currentFileName));

                decoder = BitmapRegionDecoder.newInstance(fis.getFD(), false);
                BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);

                Log.d(WallpaperFolderAdapter.TAG, "04012012 .......");
                int newWidth = 0;
                int newHeight = 0;
                float aspectRatio = 1f;
                int ix = 0;
                int res = options.outWidth * options.outHeight;
                int thumbSize = adapter.getThumbnailSize();

                if (options.outWidth > options.outHeight) {
                    aspectRatio = ((float) options.outWidth / (float) options.outHeight);

                } else {
                    aspectRatio = ((float) options.outHeight / (float) options.outWidth);

                }
                res = options.outWidth * options.outHeight;
                Log.d(WallpaperFolderAdapter.TAG, "30122011  original aspectRatio=" + aspectRatio
                        + " res=" + res + "  width and height= " + options.outWidth + " "
                        + options.outHeight);
                // Example: a 2000x2000 image (res 4,000,000) with thumbSize 100 (cutoff 10,000)
                // gives ix 2, 4, 6, 8, 10 and res 2,000,000, 500,000, 83,333, 10,416, 1,041, so
                // the loop stops at ix 10.
                int cutoff = thumbSize * thumbSize;

                while (res > cutoff) {

                    // the image is larger than the thumbnail,
                    // so raise the sample size until it fits
                    ix += 2;
                    res = res / ix;

                }

                // When the image already fits, ix stays 0. BitmapFactory treats any inSampleSize
                // of 1 or less as 1, so the region is then decoded at full resolution.
                options.inSampleSize = ix;
                Log.d(WallpaperFolderAdapter.TAG, "30122011 selected pixels size width * height= "
                        + res + " aspectRatio=" + aspectRatio);

                final Bitmap b;
                Log.d(WallpaperFolderAdapter.TAG, "05012012 ...");

                Log.d(WallpaperFolderAdapter.TAG, "04012012  width , height,  " + options.outWidth
                        + " " + options.outHeight + " sample size=" + options.inSampleSize);

                Log.d(WallpaperFolderAdapter.TAG, "05012012  decoder  ORIGINAL W H & res= "
                        + decoder.getWidth() + " " + decoder.getHeight() + " " + res);

                // Switched back so decodeRegion returns pixels; the sample size chosen above stays
                // in the same options.
                options.inJustDecodeBounds = false;

                if (options.outWidth > options.outHeight) {

                    // Landscape: the region is a square whose side is the image height, starting
                    // at the left edge. For example, 1600x1200 gives Rect(0, 0, 1200, 1200).
                    newWidth = (int) ((float) decoder.getHeight());
                    newHeight = (int) ((float) decoder.getHeight());

                    Rect r = new Rect(0, 0, newWidth, newHeight);
                    b = decoder.decodeRegion(r, options);
                    // The square region is stretched or shrunk to thumbSize by thumbSize without
                    // filtering.
                    final Bitmap c = Bitmap.createScaledBitmap(b, thumbSize, thumbSize, false);
                    // A soft reference lets the collector reclaim the thumbnail under memory
                    // pressure, so readers of bitmapCache must expect get() to return null.
                    adapter.bitmapCache.put(adapter.currentFileName,
                            new SoftReference<Bitmap>(c));
                    Log.d(WallpaperFolderAdapter.TAG, "20012012...............");
                    Log.d(WallpaperFolderAdapter.TAG,
                            "20012012  mBitmapList.put(mFileName,b) " + adapter.currentFileName);
                    Log.d(WallpaperFolderAdapter.TAG,
                            "20012012b IN processBitmapRunnable BITMAPLIST.SIZE="
                                    + adapter.bitmapCache.size());
                    Log.d(WallpaperFolderAdapter.TAG,
                            "04012012 BW bitmap from SCALEDBITMAP width height plus res= "
                                    + c.getWidth() + " " + c.getHeight() + " " + res);
                }

                else if (options.outWidth <= options.outHeight) {

                    Log.d(WallpaperFolderAdapter.TAG, "20012012 BH");

                    // Portrait or square: the square's side is the image width, anchored at the
                    // top. For example, 1200x1600 gives Rect(0, 0, 1200, 1200).
                    newWidth = (int) ((float) decoder.getWidth());
                    newHeight = (int) (float) ((float) (newWidth));

                    Log.d(WallpaperFolderAdapter.TAG,
                            "05012012 L=0 T=0 R" + newWidth + " B" + newHeight);

                    Log.d(WallpaperFolderAdapter.TAG,
                            "04012012 BW decoder  ORIGINAL W H & res= " + decoder.getWidth() + " "
                                    + decoder.getHeight() + " " + res);
                    final Rect r = new Rect(0, 0, newWidth, newHeight);

                    final Bitmap d = decoder.decodeRegion(r, options);
                    final Bitmap c = Bitmap.createScaledBitmap(d, thumbSize, thumbSize, false);

                    adapter.bitmapCache.put(adapter.currentFileName,
                            new SoftReference<Bitmap>(c));

                    Log.d(WallpaperFolderAdapter.TAG,
                            "04012012 BH decoder width height plus res= " + decoder.getWidth()
                                    + " " + decoder.getHeight() + " " + res);
                    Log.d(WallpaperFolderAdapter.TAG,
                            "04012012 BH  bitmap from SCALEDBITMAP width height plus res= "
                                    + c.getWidth() + " " + c.getHeight() + " " + res);
                }

                decoder.recycle();
                // Nulling the decoder after recycling keeps the finally block from recycling it a
                // second time.
                decoder = null;
                Log.d(WallpaperFolderAdapter.TAG,
                        "20012012b IN processBitmapRunnable filename " + adapter.currentFileName
                                + " BITMAPLIST.SIZE=" + adapter.bitmapCache.size());

                // Reached only when decoding succeeded. The bundle carries the file name under
                // tagName and whichActivity 1 for the handler built with BitmapHandler in the
                // adapter.
                final Message msgObjTmp = Message.obtain();
                final Bundle bndlTmp = new Bundle();
                bndlTmp.putString("tagName", adapter.currentFileName);
                bndlTmp.putInt("whichActivity", 1);

                msgObjTmp.setData(bndlTmp);
                adapter.workerHandler.sendMessage(msgObjTmp);
                Log.d(WallpaperFolderAdapter.TAG, " update  bitmap processed");
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // The stream and the decoder are released on every path, including after a failure.
                if (decoder != null) {
                    decoder.recycle();
                }
                try {
                    if (fis != null) {
                        fis.close();
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
