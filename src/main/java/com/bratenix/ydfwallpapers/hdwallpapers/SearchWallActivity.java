/*
 * Lists the wallpapers carrying WallpaperStore.searchTag with WallpaperListActivity's paging, and
 * opens a tapped one in the shared details screen under the search list type.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;

import retrofit2.Call;
import utils.WallpaperStore;

/**
 * The wallpapers carrying the tag WallpaperStore.searchTag.
 */
public class SearchWallActivity extends WallpaperListActivity {
    @Override
    protected String getListTitle() {
        return WallpaperStore.searchTag;
    }

    @Override
    protected Call<WallpaperListResponse> request(ApiService service, int page) {
        // The tag goes in the text field, just as the live search sends its query.
        return service.searchWallpapers(appUtils.buildRequestParams("search_wallpaper", page, "", "", "",
                WallpaperStore.searchTag, "", "", "", "", "", "", sessionManager.getUserId(), ""), String.valueOf(page));
    }

    /**
     * Search results don't page in the details screen: page 0.
     */
    @Override
    protected void openWallpaper(int pos) {
        startActivity(detailsIntent(pos, getString(R.string.search), 0));
    }
}
