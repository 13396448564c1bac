/*
 * Exercises WallPaperDetailsActivity, and the category and search screens that lead to it, against
 * the stub server under Robolectric. setUp fills the shared WallpaperStore.wallpapers list with
 * page 1 of the latest wallpapers, fetched through the app's own ApiClient. open starts the
 * details pager at a position in that list as the "Latest" list with page 2 next. list fetches
 * from the server and recent reads the local cache, so the tests can compare both with what the
 * screen changed on the shared Wallpaper objects. tearDown closes windows and drains the looper
 * before stopping the server.
 */
package com.bratenix.ydfwallpapers;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.MotionEvent.obtain;
import static apphost.AppHost.describe;
import static apphost.AppHost.findList;
import static apphost.AppHost.follow;
import static apphost.AppHost.startServer;
import static apphost.AppHost.texts;
import static apphost.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static utils.WallpaperStore.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.hdwallpapers.SplashActivity;
import com.bratenix.ydfwallpapers.hdwallpapers.WallPaperDetailsActivity;
import com.bratenix.ydfwallpapers.items.Wallpaper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import apistub.ApiStubServer;
import okhttp3.OkHttpClient;
import utils.AppUtils;
import utils.WallpaperDbHelper;
import utils.WallpaperStore;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsTest {
    ApiStubServer server;
    Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Static sizes that the app reads; fixed here so they do not depend on earlier tests.
        WallpaperStore.itemWidth = WallpaperStore.itemHeight = 100;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // drops earlier screens, sticky events
        wallpapers.clear();
        wallpapers.addAll(list("")); // latest still ones: page 1 of 10 + 2
    }

    @After
    public void tearDown() {
        WindowManagerGlobal.getInstance().closeAll(null, null, null); // none lays out in the next test
        // Runs callbacks posted while closing the windows before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * An empty id fetches the latest wallpapers, page 1; any other id fetches that wallpaper's
     * details. Both go through buildRequestParams with the id in its positional slot.
     */
    List<Wallpaper> list(String id) throws Exception {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        String d = new AppUtils(ctx).buildRequestParams(id.isEmpty() ? "latest_wallpaper" : "wallpaper_details", 1, "", "", "", "", id, "", "", "", "", "", "", "");
        return (id.isEmpty() ? api.getLatestWallpapers(d, "1") : api.getWallpaperDetails(d)).execute().body().getWallpapers();
    }

    /**
     * Page 2 is passed because page 1 is already in the shared list; setup runs create, start and
     * resume.
     */
    ActivityController<WallPaperDetailsActivity> open(int pos) {
        return Robolectric.buildActivity(WallPaperDetailsActivity.class, new Intent(ctx, WallPaperDetailsActivity.class).putExtra("pos", pos)
                .putExtra("list_type", "Latest").putExtra("page", 2).putExtra("wallType", "").putExtra("color_ids", "")).setup();
    }

    /**
     * getCached("0") lists the cached wallpapers; get() throws when the id is not cached, failing
     * the test. The helper is closed by try-with-resources.
     */
    Wallpaper recent(String id) {
        try (WallpaperDbHelper db = new WallpaperDbHelper(ctx)) {
            return db.getCached("0").stream().filter(w -> w.getId().equals(id)).findFirst().get();
        }
    }

    /**
     * texts skips RecyclerView contents and invisible views, so this matches only text that is
     * shown outside lists.
     */
    boolean shows(Activity a, String text) {
        return waitFor(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void categoryScreenListsAndOpensDetails() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(ctx, SplashActivity.class)
                .putExtra("cid", "1").putExtra("cname", "Nature")).setup().get();
        // Runs the splash's 2 s delay so that it starts the category screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity cat = follow(splash);
        RecyclerView list = findList(cat.getWindow().getDecorView());
        // Waits for all 4 items and for at least two laid-out children, so that getChildAt(1)
        // below exists.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 1));
        assertTrue(describe(cat).startsWith("== WallpaperByCatActivity [Nature]"));
        list.getChildAt(1).performClick();
        // The click replaces the shared list with the category's items, in which index 1 has id
        // "18".
        assertEquals("18", wallpapers.get(1).getId());
        Intent i = shadowOf(cat).peekNextStartedActivity();
        // Checks six extras at once: pos 1, list type "Categories", cid "1", page 2, and empty
        // wallType and color_ids.
        assertEquals("1Categories12", "" + i.getIntExtra("pos", 0) + i.getStringExtra("list_type") + i.getStringExtra("cid")
                + i.getIntExtra("page", 0) + i.getStringExtra("wallType") + i.getStringExtra("color_ids"));
        assertEquals(WallPaperDetailsActivity.class, follow(cat).getClass());
    }

    @Test
    public void pagerRecordsViewsRefreshesOpenerAndPagesUntilEmpty() throws Exception {
        Wallpaper w = wallpapers.get(8); // id 8: 33 views, tags mountain,snow
        // Both are cleared so that the wait below sees them filled in again by the details
        // response.
        w.setTags("");
        w.setUserRating(null);
        Activity a = open(8).get();
        ViewPager vp = a.findViewById(R.id.vp_wall_details);
        // Opening the page records a view, raising the count from 33 to 34, and sets the user
        // rating to "0".
        assertTrue(waitFor(() -> "34".equals(w.getViews()) && "0".equals(w.getUserRating())));
        // The server's count, the restored tags on the shared object and the cached copy must all
        // agree.
        assertEquals("34 mountain,snow mountain,snow", list("8").get(0).getViews() + " " + w.getTags() + " " + recent("8").getTags());
        // Index 9 is near the end of the 10 loaded items, which loads page 2; its 2 items make 12.
        vp.setCurrentItem(9, false);
        assertTrue(waitFor(() -> vp.getAdapter().getCount() == 12 && "246".equals(wallpapers.get(9).getViews())));
        vp.setCurrentItem(11, false); // page 3 is empty
        // hasNoMoreData is private, so it is read by reflection.
        assertTrue(waitFor(() -> ReflectionHelpers.<Boolean>getField(a, "hasNoMoreData")));
    }

    @Test
    public void downloadSetAsShareAndRegisterOnce() throws Exception {
        ActivityController<WallPaperDetailsActivity> c = open(0); // id 24: 15 views, 205 downloads
        Activity a = c.get();
        Wallpaper w = wallpapers.get(0);
        // The visit raises the view count from 15 to 16.
        assertTrue(waitFor(() -> "16".equals(w.getViews())));
        w.setImageUrl(w.getImageUrl() + "?old");
        a.findViewById(R.id.btn_details_download).performClick();
        assertTrue(shows(a, "Wallpaper saved"));
        // The download is written to the app's external Pictures directory and must not be empty.
        assertTrue(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].length() > 0);
        assertTrue(waitFor(() -> "16".equals(recent("24").getViews())));
        assertEquals(list("24").get(0).getImageUrl(), w.getImageUrl());
        c.pause().stop().restart().resume(); // registers again
        a.findViewById(R.id.btn_details_setas).performClick();
        assertTrue(shows(a, "Wallpaper set"));
        // Setting the wallpaper puts a bitmap on the lock screen.
        assertNotNull(shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_LOCK));
        shadowOf(a).clickMenuItem(R.id.menu_share);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // Sharing goes through a chooser, so the real send intent is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + "content://com.bratenix.ydfwallpapers.fileprovider/shared/wallpaper.png",
                send.getAction() + send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The download count is sent in the background; wait until OkHttp has no calls running
        // before reading 206, which is 205 plus one.
        OkHttpClient http = (OkHttpClient) ApiClient.getInstance().callFactory();
        assertTrue(waitFor(() -> http.dispatcher().runningCallsCount() == 0));
        assertEquals("206", list("24").get(0).getDownloads());
    }

    @Test
    public void detailsSheetAndTagSearch() {
        Activity a = open(3).get(); // id 18: rating "4.0", 190 views, 88 downloads
        // The visit raises the view count from 190 to 191.
        assertTrue(waitFor(() -> "191".equals(wallpapers.get(3).getViews())));
        shadowOf(a).clickMenuItem(R.id.menu_details);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(4.0f, ((RatingBar) sheet.findViewById(R.id.rating_wall_details)).getRating(), 0);
        // Lets the sheet's tag list bind its items.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tags = sheet.findViewById(R.id.rv_tags);
        // texts skips the RecyclerView's own items, so these are the sheet's other texts: views,
        // downloads and category name.
        assertEquals("[191, 88, Nature]", texts(tags.getRootView()).toString());
        View t = tags.getChildAt(1);
        // A down/up pair 2 px inside tag 1, sent through the list's touch handling, opens a search
        // for that tag ("snow").
        for (int act : new int[]{ACTION_DOWN, ACTION_UP}) tags.dispatchTouchEvent(obtain(0, 0, act, t.getLeft() + 2, t.getTop() + 2, 0));
        Activity search = follow(a);
        RecyclerView list = findList(search.getWindow().getDecorView());
        // Waits until both search results are bound and laid out, so that getChildAt(1) below
        // exists.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        assertTrue(describe(search).startsWith("== SearchWallActivity [snow]"));
        list.getChildAt(1).performClick();
        assertEquals(WallPaperDetailsActivity.class, follow(search).getClass());
    }

    @Test
    public void emptyTagsGiveOneBlankTag() {
        Activity a = open(0).get();
        // Tags are cleared before paging to item 1, so the sheet is built from the empty string
        // and still lists one blank tag.
        wallpapers.get(1).setTags("");
        ((ViewPager) a.findViewById(R.id.vp_wall_details)).setCurrentItem(1, false);
        shadowOf(a).clickMenuItem(R.id.menu_details);
        assertEquals(1, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_tags)).getAdapter().getItemCount());
    }
}
