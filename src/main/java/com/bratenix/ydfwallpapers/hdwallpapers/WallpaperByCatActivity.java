package com.bratenix.ydfwallpapers.hdwallpapers;

import android.content.Intent;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.WallpaperListResponse;

import retrofit2.Call;
import utils.WallpaperStore;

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
        WallpaperStore.wallpapers.clear();
        WallpaperStore.wallpapers.addAll(wallpapers);
        Intent intent = new Intent(this, WallPaperDetailsActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("list_type", getString(R.string.categories));
        intent.putExtra("cid", getIntent().getStringExtra("cid"));
        intent.putExtra("page", page);
        intent.putExtra("wallType", "");
        intent.putExtra("color_ids", "");
        startActivity(intent);
    }
}
