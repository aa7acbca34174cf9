package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in a method signature; on SDK 35
 * the class is missing and every WallpaperManager call fails with NoClassDefFoundError. This empty
 * class, on the test class path only, lets the shadow load (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
