/*
 * Lists the live wallpapers matching WallpaperStore.searchQuery with the paging of
 * WallpaperListActivity, and opens a tapped one in the live details screen.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.content.Intent;

import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;

import retrofit2.Call;
import utils.WallpaperStore;

/**
 * The live wallpapers matching WallpaperStore.searchQuery.
 */
public class SearchLiveWallpaperActivity extends WallpaperListActivity {
    @Override
    protected String getListTitle() {
        return WallpaperStore.searchQuery;
    }

    @Override
    protected Call<WallpaperListResponse> request(ApiService service, int page) {
        // The query travels in the text field along with the user's id; the other fields stay
        // empty.
        return service.searchLiveWallpapers(appUtils.buildRequestParams("search_live_wallpaper", page, "", "", "",
                WallpaperStore.searchQuery, "", "", "", "", "", "", sessionManager.getUserId(), ""), String.valueOf(page));
    }

    @Override
    protected void openWallpaper(int pos) {
        // The details screen looks the wallpaper up in this shared list by index, so the list is
        // replaced with exactly the loaded items before pos is passed.
        WallpaperStore.allWallpapers.clear();
        WallpaperStore.allWallpapers.addAll(wallpapers);
        Intent intent = new Intent(this, LiveWallpapersDetailsActivity.class);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }
}
