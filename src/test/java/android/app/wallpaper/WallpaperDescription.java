package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this class, which the android-all 15 jar lacks;
 * nothing uses it.
 */
public class WallpaperDescription {
}
