package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 type in its signatures, so
 * WallpaperManager cannot load on SDK 35 without it. Only the type is needed, never an instance.
 */
public final class WallpaperDescription {
}
