/*
 * Handles messages for the adapter's main handler. An arg1 of 50 or 255 sets the alpha of the
 * adapter's selected image, and then the selected view and the action mode are invalidated so both
 * redraw. Any other arg1 only triggers the invalidation.
 */
package com.obvoTro.wallpaperApp.pro;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

class AlphaHandlerCallback implements Handler.Callback {
    final WallpaperFolderAdapter adapter;

    AlphaHandlerCallback(WallpaperFolderAdapter aAdapter) {
        this.adapter = aAdapter;

    }

    @Override
    public boolean handleMessage(Message inMessage) {
        try {
            if (adapter.selectedView != null) {
                // Only these two exact values change the alpha. ImageView.setAlpha(int) takes 0 to
                // 255, so 50 dims the image and 255 makes it fully opaque.
                switch (inMessage.arg1) {

                    case 50:
                        ((ImageView) adapter.selectedView).setAlpha(50);
                        break;
                    case 255:
                        ((ImageView) adapter.selectedView).setAlpha(255);

                        break;
                    default:
                        break;

                }
            }

            if (adapter.selectedView != null)
            {
                adapter.selectedView.invalidate();
            }

            if (adapter.actionMode != null) {
                try {
                    adapter.actionMode.invalidate();
                } catch (Exception e) {
                    Log.d(WallpaperFolderAdapter.TAG, "10012013  UNKNOWN ERROR");
                    e.printStackTrace();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
