/*
 * Robolectric tests of liking, rating and reporting on the wallpaper details screen, against the
 * local stub API. Each test opens the "Nature" category, taps its first cell and keeps the details
 * activity in a, then drives the like button, the menu sheets and the login dialog. Session state
 * goes through a SessionManager on the app context, and WallpaperStore.wallpapers gives the
 * wallpaper the screen shows.
 */
package com.bratenix.ydfwallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratenix.ydfwallpapers.hdwallpapers.WallpaperByCatActivity;
import com.bratenix.ydfwallpapers.items.Wallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStubServer;
import apphost.AppHost;
import utils.SessionManager;
import utils.WallpaperStore;

@RunWith(RobolectricTestRunner.class)
public class SignedInActionsTest {
    private ApiStubServer server;
    private SessionManager session;
    private Activity a;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // open() returns element 0 of this static list, so it is emptied before each test.
        WallpaperStore.wallpapers.clear();
        WallpaperStore.itemWidth = WallpaperStore.itemHeight = 100;
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Category "Nature" as the app opens it; its first still wallpaper is id 24.
    private Wallpaper open() {
        Activity cat = Robolectric.buildActivity(WallpaperByCatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WallpaperByCatActivity.class).putExtra("cid", "1").putExtra("cname", "Nature")).setup().get();
        RecyclerView list = AppHost.findList(cat.getWindow().getDecorView());
        assertTrue(AppHost.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        a = AppHost.follow(cat);
        return WallpaperStore.wallpapers.get(0);
    }

    private void signIn() {
        // Writes the session straight into preferences as user 1, reusing the stored device id,
        // without the login dialog.
        session.saveUserSession("1", "Alex Reader", "", session.getDeviceId(), "", "secret1", "", "", "normal");
        session.setLoggedIn(true);
    }

    private void toast(String text) {
        // Polls because the toast appears only once the request callback runs.
        assertTrue(text, AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    private void snack(String text) {
        assertTrue(text, AppHost.waitFor(() -> {
            // Looks the Snackbar text view up on each poll, since it exists only once a snackbar
            // is shown.
            TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && text.equals(t.getText().toString());
        }));
    }

    private Dialog menu(int id) {
        shadowOf(a).clickMenuItem(id);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog login(String password) {
        // Expects the login dialog to be the latest dialog, as it is after a like or a sheet
        // action while logged out.
        Dialog d = ShadowDialog.getLatestDialog();
        tv(d, R.id.et_login_email).setText("alex@example.com");
        tv(d, R.id.et_login_password).setText(password);
        d.findViewById(R.id.button_login).performClick();
        return d;
    }

    private void like() {
        a.findViewById(R.id.btn_details_fav).performClick();
    }

    private TextView tv(Dialog d, int id) {
        return d.findViewById(id);
    }

    private void stars(Dialog d, int n) {
        ((RatingBar) d.findViewById(R.id.rb_add)).setRating(n);
        d.findViewById(R.id.button_submit_rating).performClick();
    }

    @Test
    public void signInFromLikeButtonThenFavourite() {
        open();
        like();
        // A like while logged out opens the login dialog; the right password closes it and saves a
        // remembered session for user 1.
        Dialog d = login("secret1");
        toast("Login successful");
        assertFalse(d.isShowing());
        assertTrue(session.isLoggedIn() && session.isLoginRemembered());
        assertEquals("1", session.getUserId());
        // A freshly opened screen sees the session, so this like adds a favourite.
        open();
        like();
        toast("Added to favourites");
        assertTrue(WallpaperStore.wallpapers.get(0).isLiked());
    }

    @Test
    public void wrongPasswordStaysLoggedOut() {
        open();
        like();
        Dialog d = login("nope");
        toast("Invalid email or password");
        // A failed login keeps the dialog open for another try.
        assertTrue(d.isShowing());
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void favouriteAgainRemovesIt() {
        signIn();
        open();
        like();
        toast("Added to favourites");
        // Reopening reads the liked state again, showing it outlasts the screen.
        assertTrue(open().isLiked());
        like();
        toast("Removed from favourites");
        assertFalse(WallpaperStore.wallpapers.get(0).isLiked());
        assertFalse(open().isLiked());
    }

    @Test
    public void rateStoresCountAndUserRating() {
        signIn();
        Wallpaper w = open();
        Dialog sheet = menu(R.id.menu_rate);
        assertEquals("Rate this wallpaper", tv(sheet, R.id.tv_rate).getText().toString());
        stars(sheet, 4);
        snack("Thanks for rating");
        assertFalse(sheet.isShowing());
        // The count goes from the stored 4 to 5, and the user's own rating is kept as "4.0".
        assertEquals("5", w.getRatingCount());
        assertEquals("4.0", w.getUserRating());
        assertEquals("5", open().getRatingCount());
        sheet = menu(R.id.menu_rate);
        // Opening the sheet again shows the thanks text with the earlier four stars.
        assertEquals("Thanks for rating", tv(sheet, R.id.tv_rate).getText().toString());
        assertEquals(4f, ((RatingBar) sheet.findViewById(R.id.rb_add)).getRating(), 0);
    }

    @Test
    public void zeroStarsAndOfflineAreRefused() {
        signIn();
        Wallpaper w = open();
        Dialog sheet = menu(R.id.menu_rate);
        // Zero stars only gives a toast; the offline try then shows a snackbar, keeps the sheet
        // open and leaves the count at 4.
        stars(sheet, 0);
        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        stars(sheet, 3);
        snack("Internet not connected");
        assertTrue(sheet.isShowing());
        assertEquals("4", w.getRatingCount());
    }

    @Test
    public void reportReachesServer() {
        signIn();
        open();
        Dialog sheet = menu(R.id.menu_report);
        tv(sheet, R.id.et_report).setText("Broken image");
        sheet.findViewById(R.id.button_report_submit).performClick();
        toast("Report submitted");
        assertFalse(sheet.isShowing());
        // The stub records each report body, carrying wallpaper id 24, user 1 and the typed text.
        assertEquals("[{post_id=24, user_id=1, post_type=wallpaper, text=Broken image}]", server.reports().toString());
    }

    @Test
    public void loggedOutRateAndReportAskForLogin() {
        open();
        assertNotNull(menu(R.id.menu_rate).findViewById(R.id.button_login));
        Dialog sheet = menu(R.id.menu_report);
        // Blank text is refused before login is checked; real text then brings up the login
        // dialog.
        tv(sheet, R.id.et_report).setText("  ");
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertEquals("Please enter a report", ShadowToast.getTextOfLatestToast());
        tv(sheet, R.id.et_report).setText("Spam");
        sheet.findViewById(R.id.button_report_submit).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_login));
    }
}
