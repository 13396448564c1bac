/*
 * Callback for a tap given a position and a tag string; AppUtils.onItemClick forwards to it.
 */
package listeners;

public interface OnWallpaperClickListener {
    void onItemClick(int pos, String tag);
}
