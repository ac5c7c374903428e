package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's wallpaper shadow names in its
 * methods: without it, the shadow can't load on Android 15 and WallpaperManager fails.
 */
public final class WallpaperDescription {
}
