/*
 * Lists the wallpapers of the category whose id arrives as the "cid" extra, with "cname" as the
 * title, and opens a tapped one in the details screen.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;

import retrofit2.Call;

/**
 * The wallpapers of the category "cid", titled "cname".
 */
public class WallpaperByCatActivity extends WallpaperListActivity {
    @Override
    protected String getListTitle() {
        return getIntent().getStringExtra("cname");
    }

    @Override
    protected Call<WallpaperListResponse> request(ApiService service, int page) {
        return service.getCategoryWallpapers(appUtils.buildRequestParams("cat_wallpaper", page, "", "",
                getIntent().getStringExtra("cid"), "", "", "", "", "", "", "", sessionManager.getUserId(), ""),
                String.valueOf(page));
    }

    @Override
    protected void openWallpaper(int pos) {
        // Unlike search, the details screen gets the next unloaded page, plus the category id for
        // its own requests.
        startActivity(detailsIntent(pos, getString(R.string.categories), page)
                .putExtra("cid", getIntent().getStringExtra("cid")));
    }
}
