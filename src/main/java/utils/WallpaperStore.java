package utils;

import com.bratenix.ydfwallpapers.items.AppDetails;
import com.bratenix.ydfwallpapers.items.Category;
import com.bratenix.ydfwallpapers.items.Wallpaper;

import java.util.ArrayList;

/**
 * State shared between the screens: the app details from the start screen, the grid cell size,
 * and the lists and queries handed from one screen to the next.
 */
public class WallpaperStore {
    public static int itemWidth, itemHeight;
    public static AppDetails appDetails;
    public static boolean updateAvailable = false;
    public static String requiredVersion = "", updateUrl = "", shareUrl = "", appName = "",
            moreAppsUrl = "", privacyUrl = "", termsUrl = "", contactEmail = "", appId = "";
    public static String admobAdId = "", wortiseAdId = "", startAppAdId = "",
            primaryAdId = "", secondaryAdId = "", tertiaryAdId = "";
    public static String adNetwork = "", adNetworkUnit = "", adNetworkKey = "";
    public static boolean bannerEnabled = false, interstitialEnabled = false, nativeEnabled = false;
    public static int interstitialInterval = 0, nativeInterval = 0;
    public static ArrayList<Category> categories = new ArrayList<>();
    /**
     * The list the wallpaper details screen pages over.
     */
    public static ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * The live wallpapers, without ad slots, that the live details screen opens.
     */
    public static ArrayList<Wallpaper> allWallpapers = new ArrayList<>();
    public static String searchTag = "", searchQuery = "";
}
