package m2;

/**
 * Receives the action chosen for a wallpaper: download, set as wallpaper or share.
 */
public interface SelectionCallback {
    void onSelected(int position, String action);
}
