// Host stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35
// android-all jar lacks, so WallpaperManager could not load at all. Only the shadow refers to it.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
