/*
 * Drives SplashActivity under Robolectric against the API stub server and checks where each launch
 * leads and what it leaves behind in WallpaperStore, the session and preferences. setUp starts a
 * fresh server and resets the shared WallpaperStore statics before every test, and tearDown stops
 * whichever server is current. serveData swaps in a server whose data has one text replaced.
 * launch starts the splash, runs its 2 s delay and waits until it finishes or shows a dialog. Each
 * test then reads the next started intent or the latest dialog. loggedIn writes a normal-login
 * session before launch when a test needs one.
 */
package com.bratenix.ydfwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bratenix.ydfwallpapers.hdwallpapers.MainActivity;
import com.bratenix.ydfwallpapers.hdwallpapers.SplashActivity;
import com.bratenix.ydfwallpapers.hdwallpapers.WallpaperByCatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import apistub.ApiStubServer;
import apphost.AppHost;
import utils.AppUtils;
import utils.SessionManager;
import utils.WallpaperStore;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Reassigned by serveData, so tearDown always stops the server that is running at that moment.
     */
    private ApiStubServer server;
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Works on the same application context as the app, so what the test saves here is what the
     * splash reads, and what the splash writes can be asserted here.
     */
    private final SessionManager session = new SessionManager(context);

    @Before
    public void setUp() {
        server = AppHost.startServer();
        // These fields are static and outlive a test; turning all three ad flags on lets
        // noAdItemsSwitchAllAdsOff prove that the launch itself switched them off.
        WallpaperStore.categories.clear();
        WallpaperStore.nativeEnabled = WallpaperStore.bannerEnabled = WallpaperStore.interstitialEnabled = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Restarts the stub server on its data with one text replaced. */
    private void serveData(String from, String to) throws IOException {
        // Only one stub server runs at a time; startServer then repoints the app's base URL
        // property at the new one.
        server.stop();
        // The edited copy goes to a fresh temp directory, so the shared data file is never
        // changed; String.replace changes every match, and a text that is not found leaves the
        // data as it was.
        Path data = Files.createTempDirectory("data").resolve("data.json");
        Files.writeString(data, Files.readString(Paths.get("stubs/server/data.json")).replace(from, to));
        server = AppHost.startServer(data);
    }

    private Activity launch(Intent intent) {
        // Clears dialogs from an earlier launch in the same test, so the wait below and
        // getLatestDialog see only this launch's dialog.
        ShadowDialog.reset();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Replies come in off the main thread, so waitFor keeps idling the looper; its result is
        // ignored, so a timeout shows up as a failing assertion in the calling test.
        AppHost.waitFor(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    private static String title(Dialog dialog) {
        // alertTitle is the AppCompat alert layout's title view, so this works only for dialogs
        // built with a title.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private void loggedIn() {
        // Arguments are positional: user id "1", this device's id and login type "normal" are the
        // values the splash checks.
        session.saveUserSession("1", "Alex Reader", "", session.getDeviceId(), "", "secret1", "", "", "normal");
        session.setLoggedIn(true);
    }

    @Test
    public void launchReachesMainScreenListingLiveWallpapers() {
        // A null intent is the ordinary cold start; follow builds whatever screen the splash
        // started.
        Activity main = AppHost.follow(launch(null));
        assertEquals(MainActivity.class, main.getClass());
        RecyclerView list = AppHost.findList(main.getWindow().getDecorView());
        // Waits until at least 10 items are bound, so that child 0 exists before its texts are
        // read.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10));
        // The stub's newest live wallpaper comes first.
        assertEquals("[Abstract]", AppHost.texts(list.getChildAt(0)).toString());
    }

    @Test
    public void loggedInLaunchStoresAppDetailsAndOpensMainScreen() {
        loggedIn();
        Activity splash = launch(null);
        assertEquals("YDF Wallpapers", WallpaperStore.appName);
        assertEquals("admob-unit-1", WallpaperStore.admobAdId);
        assertEquals(4, WallpaperStore.nativeInterval);
        assertTrue(WallpaperStore.nativeEnabled);
        // The hidden category is left out and marked on the app details.
        assertEquals(3, WallpaperStore.categories.size());
        assertEquals("[4]", WallpaperStore.appDetails.getHiddenCategoryIds().toString());
        assertEquals(4, context.getSharedPreferences("session", 0).getInt("native_interval", 0));
        assertEquals("admob-key-1", context.getSharedPreferences("session", 0).getString("ad_network_key", ""));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Equality with the flag means no other flag was set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void noAdItemsSwitchAllAdsOff() throws IOException {
        // Empties ad_items and moves the old items under a key the app does not read, which keeps
        // the JSON valid.
        serveData("\"ad_items\": [", "\"ad_items\": [], \"unused\": [");
        loggedIn();
        launch(null);
        assertFalse(WallpaperStore.nativeEnabled || WallpaperStore.bannerEnabled || WallpaperStore.interstitialEnabled);
        // The default is true, so reading false proves that the splash wrote false.
        assertFalse(context.getSharedPreferences("session", 0).getBoolean("banner_enabled", true));
    }

    @Test
    public void forcedUpdateOpensUpdateLinkInsteadOfMainScreen() throws IOException {
        // Marks an update as available and raises the required version, so the splash opens the
        // update link and not the main screen.
        serveData("\"update_available\": false, \"required_version\": \"1\"", "\"update_available\": true, \"required_version\": \"2\"");
        loggedIn();
        Activity splash = launch(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1/update", next.getDataString());
        // A second null read proves that MainActivity was not started after the view intent.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineDialogRetriesAndExits() {
        loggedIn();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored before the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.internet_not_connected), title(dialog));
        // The connection is restored first, so the negative button's retry finds a network and
        // goes on to MainActivity.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline again; this time the positive button finishes the splash without moving on.
        Activity again = launch(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(again::isFinishing));
    }

    @Test
    public void failedAppDetailsShowsServerErrorDialog() {
        loggedIn();
        // With the server down, the app-details request fails.
        server.stop();
        launch(null);
        assertEquals(context.getString(R.string.server_error), title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void rememberedNormalLoginSignsInAgainFromThisDevice() {
        Activity main = AppHost.follow(launch(null));
        // Logs in through the app's own dialog; the stub server accepts these credentials and
        // stores user id "1".
        new AppUtils(main).showLoginDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_login_email)).setText("alex@example.com");
        ((EditText) dialog.findViewById(R.id.et_login_password)).setText("secret1");
        dialog.findViewById(R.id.button_login).performClick();
        assertTrue(AppHost.waitFor(session::isLoggedIn));
        // Clears only the logged-in flag and keeps the saved credentials, so the next launch has
        // to sign in again from them.
        session.setLoggedIn(false);
        launch(null);
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserId());
    }

    @Test
    public void rejectedRememberedLoginResetsSessionAndMovesOn() {
        loggedIn();
        session.setLoggedIn(false);
        session.setRememberLogin(true);
        Activity splash = launch(null);
        // The relaunch resets the user id to "0" instead of keeping "1".
        assertEquals("0", session.getUserId());
        assertFalse(session.isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberedSocialLoginWithoutSessionClearsRememberedFlag() {
        // A google-type session; FirebaseAuth.getCurrentUser always returns null here, so there is
        // no live session behind it.
        session.saveUserSession("1", "Alex Reader", "", "", "", "g-token-1", "", "", "google");
        session.setRememberLogin(true);
        Activity splash = launch(null);
        assertFalse(session.isLoginRemembered());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryLaunchOpensCategoryScreen() {
        // The cid and cname extras send the splash straight to the category screen and tag the
        // intent "noti".
        Intent intent = new Intent(context, SplashActivity.class).putExtra("cid", "1").putExtra("cname", "Nature");
        Intent next = shadowOf(launch(intent)).getNextStartedActivity();
        assertEquals(WallpaperByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("cid"));
        assertEquals("noti", next.getStringExtra("from"));
        // Repeats the launch logged in, to check that the route is the same either way.
        loggedIn();
        next = shadowOf(launch(intent)).getNextStartedActivity();
        assertEquals(WallpaperByCatActivity.class.getName(), next.getComponent().getClassName());
    }
}
