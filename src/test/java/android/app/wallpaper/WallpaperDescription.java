package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class, which the SDK 35
 * framework lacks; without it every WallpaperManager call fails in the host.
 */
public final class WallpaperDescription {
}
