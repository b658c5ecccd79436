package android.app.wallpaper;

/** Empty: Robolectric's WallpaperManager shadow on android-all 15 names this class. */
public class WallpaperDescription {
}
