package com.bratenix.ydfwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.hdwallpapers.MainActivity;
import com.bratenix.ydfwallpapers.hdwallpapers.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apistub.ApiStubServer;
import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private ApiStubServer server;

    @Before
    public void setUp() {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchReachesMainScreenListingLiveWallpapers() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = AppHost.follow(splash);
        assertEquals(MainActivity.class, main.getClass());
        RecyclerView list = AppHost.findList(main.getWindow().getDecorView());
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10));
        // The stub's newest live wallpaper comes first.
        assertEquals("[Abstract]", AppHost.texts(list.getChildAt(0)).toString());
    }
}
