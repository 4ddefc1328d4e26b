package android.app.wallpaper;

/**
 * Host gap, tests only: Robolectric 4.18.1's wallpaper shadow names this Android 16 type in its
 * method signatures, and SDK 35 (the one this build runs on) has no such class, so the shadow
 * could not load and WallpaperManager could not be used at all. Nothing calls it.
 */
public final class WallpaperDescription {
}
