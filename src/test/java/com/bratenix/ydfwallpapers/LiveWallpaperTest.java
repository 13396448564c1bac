/*
 * Robolectric tests of the live wallpaper grid on the main screen, run against a local stub API
 * that AppHost starts before each test. Each check reads the adapter as a string of two-letter
 * cells, where "Ad" marks an ad slot, and compares it with expected layouts for paging, sorting,
 * search, offline cache and details. Helpers keep the current activity in main and its list in rv,
 * so start or launch must run before scroll, sort or open.
 */
package com.bratenix.ydfwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.hdwallpapers.MainActivity;
import com.bratenix.ydfwallpapers.items.Wallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import apistub.ApiStubServer;
import apphost.AppHost;
import okhttp3.OkHttpClient;
import utils.WallpaperDbHelper;
import utils.WallpaperStore;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    /**
     * With nativeInterval 4, the first page of ten wallpapers gives twelve cells with an ad after
     * the 4th and 8th; ALL adds three more wallpapers and an ad after the 12th, sixteen cells in
     * all.
     */
    static final String LATEST = "AbCaNaAbAdCaNaAbCaAdNaAb", ALL = LATEST + "CaNaAdAb";
    ApiStubServer server;
    Activity main;
    RecyclerView rv;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // adSlotNeverEndsTheLastPage changes these static fields, so each test sets them again
        // before launching; the cell size is what the first image is checked against.
        WallpaperStore.nativeEnabled = true;
        WallpaperStore.nativeInterval = 4;
        WallpaperStore.itemWidth = 300;
        WallpaperStore.itemHeight = 432;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Activity start() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String launch(int n) {
        return list(start(), n);
    }

    // each cell: category or "Ad", 2 letters
    String list(Activity a, int n) {
        rv = AppHost.findList(a.getWindow().getDecorView());
        // Requires exactly n cells and a hidden progress bar, so a list caught midway through a
        // load does not pass.
        assertTrue(AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                && a.findViewById(R.id.pb_wallcat).getVisibility() != View.VISIBLE));
        StringBuilder b = new StringBuilder();
        for (String item : AppHost.items(rv)) b.append(item, 0, 2);
        return b.toString();
    }

    String scroll(int pos, int n) {
        rv.scrollToPosition(pos);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return list(main, n);
    }

    String empty(Activity a) {
        TextView t = a.findViewById(R.id.tv_empty_wallcat);
        assertTrue(AppHost.waitFor(t::isShown));
        return t.getText().toString();
    }

    void image(View v, int id, int w, int h) {
        ImageView iv = v.findViewById(id);
        assertTrue(AppHost.waitFor(() -> {
            // Each poll advances the main looper by 50 ms so posted image callbacks can run before
            // the drawable size is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return iv.getDrawable().getIntrinsicWidth() == w && iv.getDrawable().getIntrinsicHeight() == h;
        }));
    }

    String sort(int... ids) {
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        for (int id : ids) ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_filter).performClick();
        return list(main, 12);
    }

    // runs the main thread until no request is left and its callback has run
    void settle() {
        // The OkHttp dispatcher counts requests still in flight; once it reaches zero, idling the
        // main looper runs the callbacks they posted.
        OkHttpClient client = (OkHttpClient) ApiClient.getInstance().callFactory();
        assertTrue(AppHost.waitFor(() -> client.dispatcher().runningCallsCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Activity open(Activity from, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return AppHost.follow(from);
    }

    @Test
    public void browsePagesAdSlotsCacheAndScrollTop() {
        assertEquals(LATEST, launch(12));
        image(rv.getChildAt(0), R.id.iv_wall, 300, 432);
        // Bringing cell 11 of 12 on screen loads the second page, giving sixteen cells.
        assertEquals(ALL, scroll(11, 16));
        scroll(15, 16);
        String ids = "";
        for (Wallpaper w : new WallpaperDbHelper(main).getCached("1")) ids += w.getId() + " ";
        // Thirteen ids, one for each wallpaper cell of ALL, in the order getCached returns them.
        assertEquals("25 23 21 19 17 15 13 11 9 7 5 3 1 ", ids);
        View fab = main.findViewById(R.id.fab);
        assertTrue(fab.isShown());
        fab.performClick();
        assertTrue(AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null && !fab.isShown()));
    }

    @Test
    public void adSlotNeverEndsTheLastPage() {
        WallpaperStore.nativeInterval = 1;
        assertTrue(launch(20).endsWith("AbAd"));
        // Thirteen wallpapers with an ad after each would make 26 cells, but there are 25 and the
        // last seven end on a wallpaper, so no ad follows the final one.
        assertEquals("AbAdCaAdNaAdAb", scroll(19, 25).substring(36));
        WallpaperStore.nativeEnabled = false;
        // With native ads off, the first page is ten plain wallpaper cells.
        assertEquals("AbCaNaAbCaNaAbCaNaAb", launch(10));
    }

    @Test
    public void emptyTextAndPagingStopWhenNothingCame() throws Exception {
        server.stop();
        // With the server down, and again with a stub answering every request with an empty JSON
        // object, the screen shows the empty text.
        assertEquals("No data found", empty(start()));
        Path f = Files.writeString(Files.createTempFile("e", ".json"), "{}");
        ApiStubServer none = new ApiStubServer(f);
        none.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, none.baseUrl());
        assertEquals("No data found", empty(start()));
        none.stop();
        Files.delete(f);
        server = AppHost.startServer();
        assertEquals(LATEST, launch(12));
        // The page request made near the end fails while the server is down; after restarting it,
        // scrolling away and back still finds twelve cells, so no later page is asked for.
        server.stop();
        scroll(11, 12);
        server = AppHost.startServer();
        scroll(0, 12);
        scroll(11, 12);
    }

    @Test
    public void failureAfterLeavingTheScreenIsIgnored() throws Exception {
        // The socket accepts connections but never answers, so the request stays pending while the
        // activity is destroyed; closing it makes the request fail afterwards, and settle runs
        // that failure callback, which must not throw.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        silent.close();
        settle();
    }

    @Test
    public void sortReloadsPageOne() {
        launch(12);
        assertEquals("AbNaAbAbAdNaNaNaAbAdCaCa", sort(R.id.tv_filter_most_download));
    }

    @Test
    public void sortChipsToggleAndClear() {
        launch(12);
        String r = "AbAbAbNaAdCaCaAbCaAdCaNa";
        // Popular then rated matches rated alone, so a later chip replaces an earlier one; tapping
        // the picked chip again unselects it and the list goes back to LATEST.
        assertEquals(r, sort(R.id.tv_filter_popular, R.id.tv_filter_rated));
        assertEquals(LATEST, sort(R.id.tv_filter_rated));
        assertEquals(r, sort(R.id.tv_filter_rated));
        assertEquals(LATEST, sort(R.id.button_filter_clear));
        assertEquals("CaCaCaCaAdNaNaAbAbAdAbNa", sort(R.id.tv_filter_popular));
        // clearing without applying keeps the sorted list, which does not page
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_filter_clear).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        scroll(11, 12);
        settle();
        assertEquals("CaCaCaCaAdNaNaAbAbAdAbNa", list(main, 12));
    }

    @Test
    public void offlineShowsCached() {
        launch(12);
        // With no active network the relaunched screen shows the cached first page: ten wallpaper
        // cells and no ad cell although native ads are on.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("AbCaNaAbCaNaAbCaNaAb", launch(10));
    }

    @Test
    public void searchListsMatchesOpeningDetails() {
        launch(12);
        SearchView sv = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar_main)).getMenu().findItem(R.id.menu_search).getActionView();
        sv.setQuery("car", true);
        Activity found = AppHost.follow(main);
        assertEquals("car", ((AppCompatActivity) found).getSupportActionBar().getTitle());
        assertEquals("CaNaCaCaCaAb", list(found, 6));
        assertEquals("[Nature, Nature, Views: 660, Downloads: 150, red,car,fast]", AppHost.texts(open(found, 1).getWindow().getDecorView()).toString());
        sv.setQuery("zzz", true);
        assertEquals("No data found", empty(AppHost.follow(main)));
    }

    @Test
    public void tapOpensDetailsWithAdSlotsStripped() {
        launch(12);
        scroll(5, 12);
        Activity d = open(main, 5);
        // Cell 5 comes after one ad slot, so the details screen gets wallpaper index 4.
        assertEquals(4, d.getIntent().getIntExtra("pos", -1));
        assertEquals("[Cars, Cars, Views: 835, Downloads: 22, blue,neon]", AppHost.texts(d.getWindow().getDecorView()).toString());
        image(d.getWindow().getDecorView(), R.id.iv_live_wall, 64, 96);
    }
}
