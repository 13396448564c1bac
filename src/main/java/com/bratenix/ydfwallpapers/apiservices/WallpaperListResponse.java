/*
 * Gson shape of one page of a wallpaper list: that page's wallpapers plus the overall total. The
 * list screen treats a null or empty wallpapers list as the end of paging.
 */
package com.bratenix.ydfwallpapers.apiservices;

import com.bratenix.ydfwallpapers.items.Wallpaper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WallpaperListResponse {
    @SerializedName("total")
    private int total;
    @SerializedName("wallpapers")
    private ArrayList<Wallpaper> wallpapers;

    /**
     * Number of all wallpapers matching the request, over every page.
     */
    public int getTotal() {
        return total;
    }

    public ArrayList<Wallpaper> getWallpapers() {
        return wallpapers;
    }
}
