/*
 * Updates one thumbnail when a bitmap message arrives. handleMessage reads the item's tag and the
 * whichActivity flag from the message bundle and takes the bitmap from msg.obj. It then picks the
 * list or grid view of the adapter's activity by viewType, finds the item view by its tag and gets
 * that view's preview ImageView. When the message carried no bitmap, it falls back to the
 * adapter's bitmapCache. Cache reads of the bitmap happen under WallpaperFolderAdapter.lock, the
 * same lock the worker threads use.
 */
package com.obvoTro.wallpaperApp.pro;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

class BitmapHandler implements Handler.Callback {
    final WallpaperFolderAdapter adapter;

    BitmapHandler(WallpaperFolderAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        ImageView preview;
        Bitmap bmp;
        ViewGroup parent;
        Log.i("WallpaperFolderAdapter", "mBitmapHandler.handleMessage ");
        try
        {
            Matrix matrix = new Matrix();
            matrix.reset();
            Bundle data = msg.getData();
            String tagName = data.getString("tagName");
            // msg.obj may be null; the cache lookup below then supplies the bitmap.
            bmp = (Bitmap)msg.obj;
            int whichActivity = data.getInt("whichActivity");
            parent = null;
            // viewType 0 means the list view and 1 or 2 the grid view; any other value leaves
            // parent null, so findViewWithTag throws and the outer catch returns false.
            switch(adapter.viewType)
            {
            case 0:
                parent = adapter.activity.getListView();
                break;

            case 1:
                parent = adapter.activity.getGridView();
                break;

            case 2:
                parent = adapter.activity.getGridView();
                break;

            default:
                break;
            }
            preview = adapter.getPreviewImage((ViewGroup)parent.findViewWithTag(tagName));
            if(adapter.bitmapCache != null && adapter.bitmapCache.get(tagName) != null && preview != null)
            {
                // The cache is consulted only when the preview view exists and the cache has an
                // entry for this tag; a bitmap already sent in the message is kept.
                if(bmp == null)
                {
                    synchronized(WallpaperFolderAdapter.lock)
                    {
                        // The SoftReference may have been cleared by the garbage collector, so bmp
                        // can still be null here, and the image is then left unset.
                        bmp = adapter.bitmapCache.get(tagName).get();
                    }
                }
                matrix.setRectToRect(new RectF(0.0F, 0.0F, 100F, 100F), new RectF(0.0F, 0.0F, 200F, 200F), Matrix.ScaleToFit.CENTER);
                ImageView.ScaleType scaletype = ImageView.ScaleType.CENTER_CROP;
                preview.setScaleType(scaletype);
                if(whichActivity == 0)
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)preview.getLayoutParams();
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so in activity 0 the preview
                    // sizes itself to its content.
                    params.height = -2;
                    params.width = -2;
                }
            }
            if(bmp != null && preview != null)
            {
                try
                {
                    preview.setImageBitmap(bmp);
                    preview.invalidate();
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Returning true tells the Handler the message was consumed; false, when there is
                // no bitmap or no view, lets the Handler's own handleMessage run.
                return true;
            } else
            {
                return false;
            }
        }

        catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            
            e.printStackTrace();
        }
        return false;  
    }
}
