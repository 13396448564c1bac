/*
 * Callback for a tap on a wallpaper cell, given its adapter position.
 */
package listeners;

public interface OnWallpaperActionListener {
    void onAction(int pos);
}
