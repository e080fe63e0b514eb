package com.obvoTro.wallpaperApp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.internal.view.BaseSurfaceHolder;

/**
 * The device's drawing surface for tests: every locked canvas draws into one bitmap. It is a
 * BaseSurfaceHolder so that it can stand in for a wallpaper engine's own holder.
 */
public class BitmapSurfaceHolder extends BaseSurfaceHolder {
    public final Bitmap bitmap;
    public int posted;
    /** how many more locks fail, as while the surface is briefly not there */
    public int unavailable;

    public BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override public Canvas lockCanvas() {
        if (unavailable > 0) {
            unavailable--;
            return null;
        }
        return new Canvas(bitmap);
    }
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    @Override public void unlockCanvasAndPost(Canvas canvas) { if (canvas != null) posted++; }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public void onUpdateSurface() { }
    @Override public void onRelayoutContainer() { }
    @Override public boolean onAllowLockCanvas() { return true; }
    @Override public boolean isCreating() { return false; }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}
