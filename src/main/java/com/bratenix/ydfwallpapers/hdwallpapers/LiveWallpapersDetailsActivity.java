/*
 * Shows one live wallpaper taken from WallpaperStore.allWallpapers, which the caller fills before
 * starting this screen; the index arrives as the "pos" extra. The toolbar and text views show its
 * category, counts and tags, and Picasso loads its image.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.items.Wallpaper;
import com.squareup.picasso.Picasso;

import utils.WallpaperStore;

/**
 * One live wallpaper: WallpaperStore.allWallpapers at "pos".
 */
public class LiveWallpapersDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_wallpaper_details);
        // Without the extra the index is 0; the store must already hold the list, or get throws.
        Wallpaper wallpaper = WallpaperStore.allWallpapers.get(getIntent().getIntExtra("pos", 0));
        Toolbar toolbar = findViewById(R.id.toolbar_live_details);
        toolbar.setTitle(wallpaper.getCategoryName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Picasso.get().load(wallpaper.getImageUrl()).placeholder(R.drawable.placeholder_wall)
                .into((ImageView) findViewById(R.id.iv_live_wall));
        ((TextView) findViewById(R.id.tv_live_cat)).setText(wallpaper.getCategoryName());
        ((TextView) findViewById(R.id.tv_live_views)).setText(getString(R.string.views) + ": " + wallpaper.getViews());
        ((TextView) findViewById(R.id.tv_live_downloads)).setText(getString(R.string.downloads) + ": " + wallpaper.getDownloads());
        ((TextView) findViewById(R.id.tv_live_tags)).setText(wallpaper.getTags());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen and returns to the list beneath it.
        finish();
        return true;
    }
}
