package android.app.wallpaper;

/**
 * Host fix for Robolectric on the SDK 35 jar: Robolectric 4.18.1's ShadowWallpaperManager names
 * this SDK 36 class, which the SDK 35 android-all jar lacks, so WallpaperManager could not load
 * (NoClassDefFoundError). The class only has to exist; nothing here calls into it.
 */
public final class WallpaperDescription {
}
