/*
 * Sets up the app's main screen: gives the toolbar its title and hosts LiveWallpaperFragment in
 * the fragment container.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bratenix.ydfwallpapers.R;

import app.livewallpaper.fragment.LiveWallpaperFragment;

/**
 * The main screen: the live wallpapers, with the fragment's search and filter in the toolbar.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.live_wallpapers);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new LiveWallpaperFragment())
                    .commit();
        }
    }
}
