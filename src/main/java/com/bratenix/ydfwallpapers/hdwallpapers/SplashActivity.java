/*
 * Launch screen that checks the stored session and either loads the app's server configuration,
 * replays a remembered login, or moves straight on, and then opens the main screen or a category
 * screen. A logged-in user triggers fetchAppDetails. It copies the server's app, ad and category
 * settings into the static WallpaperStore, saves the ad settings through SessionManager, and then
 * calls openMainScreen. The remembered-login paths call login or socialLogin, whose callbacks
 * update the session and then call openNextScreen. The cid and cname extras read in onCreate send
 * both exits to WallpaperByCatActivity when present. Network calls use Retrofit's enqueue, so
 * their callbacks run after onCreate has returned and the grid cell size in WallpaperStore is
 * already set.
 */
package com.bratenix.ydfwallpapers.hdwallpapers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.AppDetailsResponse;
import com.bratenix.ydfwallpapers.apiservices.LoginResponse;
import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;

import utils.AppUtils;
import utils.SessionManager;
import utils.WallpaperDbHelper;
import utils.WallpaperStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    SessionManager sessionManager;
    AppUtils appUtils;
    WallpaperDbHelper dbHelper;
    /**
     * Empty strings mean "no category launch"; openMainScreen and openNextScreen compare
     * categoryId to "" to pick their target.
     */
    String categoryId = "", categoryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        appUtils = new AppUtils(this);
        sessionManager = new SessionManager(this);
        dbHelper = new WallpaperDbHelper(this);
        // The category extras are read only when cid is present; otherwise both fields keep their
        // empty defaults.
        if (getIntent().hasExtra("cid")) {
            categoryId = getIntent().getStringExtra("cid");
            categoryName = getIntent().getStringExtra("cname");
        }
        // Three paths: a logged-in session loads app details, an unremembered login just waits and
        // continues, and a remembered login is replayed by its stored type.
        if (sessionManager.isLoggedIn()) {
            fetchAppDetails();
        } else if (!sessionManager.isLoginRemembered()) {
            // The no-argument Handler posts to this thread's looper, so the splash stays visible
            // for 2000 ms before openNextScreen runs.
            new Handler().postDelayed(() -> proceed(), 2000);
        } else {
            String type = sessionManager.getLoginType();
            // A remembered social login is replayed only if that provider's SDK still reports a
            // signed-in user; otherwise the remember flag is cleared, so the next launch takes the
            // unremembered path, and the app continues without logging in.
            if (type.equals("facebook")) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    socialLogin("facebook", sessionManager.getAccessToken());
                } else {
                    sessionManager.setRememberLogin(false);
                    openNextScreen();
                }
            } else if (type.equals("google")) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    socialLogin("google", sessionManager.getAccessToken());
                } else {
                    sessionManager.setRememberLogin(false);
                    openNextScreen();
                }
            } else {
                // Any other stored type replays a normal login, passing "normal" as the first
                // argument and an empty second argument.
                login("normal", "");
            }
        }
        // Cell size of a two-column grid separated by 3dp gaps
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The three gaps are left, middle and right. Example: a 1080 px wide screen at density 3
        // gives 9 px spacing, so (1080 - 27) / 2 = 526.5, truncated to 526. Even when an earlier
        // branch already called openNextScreen, the method keeps running, so these sizes are set
        // on every path.
        WallpaperStore.itemWidth = (int) ((appUtils.getScreenWidth() - (spacing * 3)) / 2f);
        // Height is 1.44 times the width, truncated: 526 * 1.44 = 757.44 becomes 757.
        WallpaperStore.itemHeight = (int) (WallpaperStore.itemWidth * 1.44);
    }

    private void hideSystemUi() {
        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void proceed() {
        openNextScreen();
    }

    /**
     * Replays a normal login and records the outcome in the session. Every outcome, including
     * network failure and no connection, ends in openNextScreen, so the splash never waits for the
     * user.
     */
    private void login(String username, String password) {
        if (appUtils.isNetworkAvailable()) {
            ApiService services = ApiClient.getInstance().create(ApiService.class);
            // In the request parameters, password goes in the third slot and username in the
            // fourth, device id in the tenth and app version in the eleventh; all other slots are
            // empty.
            Call<LoginResponse> call = services.login(appUtils.buildRequestParams(
                    "login", 0, password, username, "",
                    "", "", "", "", sessionManager.getDeviceId(),
                    sessionManager.getAppVersion(), "", "", ""
            ));
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // A failed request is cancelled, and the app still moves on without changing
                    // the session.
                    call.cancel();
                    openNextScreen();
                }

                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // This check guards against a null body, a null list and an empty list; only
                    // the first entry is read.
                    if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                        boolean loginSuccess = response.body().getData().get(0).getStatus().equals("1");
                        if (loginSuccess) {
                            // A successful login takes the user id, name and image from the
                            // server, keeps the locally stored avatar, device id, language and app
                            // version, and stores the password and username that were passed in.
                            sessionManager.saveUserSession(response.body().getData().get(0).getUserId(),
                                    response.body().getData().get(0).getName(), sessionManager.getAvatar(),
                                    sessionManager.getDeviceId(), response.body().getData().get(0).getImage(), password,
                                    sessionManager.getLanguage(), sessionManager.getAppVersion(), username);
                            sessionManager.setLoggedIn(true);
                        } else {
                            // When the status is not "1", the session is reset to user id "0" with
                            // blank fields, but the username is kept and the user is marked as
                            // logged out.
                            sessionManager.saveUserSession("0", "", "", "", "", "", "", "", username);
                            sessionManager.setLoggedIn(false);
                        }
                    } else {
                        sessionManager.saveUserSession("0", "", "", "", "", "", "", "", username);
                        sessionManager.setLoggedIn(false);
                    }
                    openNextScreen();
                }
            });
        } else {
            // With no network, a toast is shown now and the next screen opens after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 1000);
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    private void socialLogin(String provider, String token) {
        if (appUtils.isNetworkAvailable()) {
            ApiService services = ApiClient.getInstance().create(ApiService.class);
            // The token goes in the third slot, the provider in the fourth, the stored social type
            // in the ninth and the device id in the tenth.
            Call<LoginResponse> call = services.socialLogin(appUtils.buildRequestParams(
                    "social_login", 0, token, provider,
                    "", "", "", "", sessionManager.getSocialType(),
                    sessionManager.getDeviceId(),
                    "", "", "", ""
            ));
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    call.cancel();
                    openNextScreen();
                }

                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                        boolean loginSuccess = response.body().getData().get(0).getStatus().equals("1");
                        // Unlike login, a status other than "1" or an empty response leaves the
                        // stored session untouched.
                        if (loginSuccess) {
                            sessionManager.saveUserSession(response.body().getData().get(0).getUserId(),
                                    response.body().getData().get(0).getName(), sessionManager.getAvatar(),
                                    sessionManager.getDeviceId(), response.body().getData().get(0).getImage(),
                                    token, sessionManager.getLanguage(), sessionManager.getAppVersion(), provider);
                            sessionManager.setLoggedIn(true);
                        }
                    }
                    openNextScreen();
                }
            });
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNextScreen();
                }
            }, 1000);
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads app configuration for a logged-in user. Success either sends the user to the update
     * URL or saves settings and opens the main screen. A failure or no connection shows a blocking
     * dialog whose retry button calls this method again.
     */
    private void fetchAppDetails() {
        if (appUtils.isNetworkAvailable()) {
            ApiService services = ApiClient.getInstance().create(ApiService.class);
            Call<AppDetailsResponse> call = services.getAppDetails(appUtils.buildRequestParams(
                    "app_details", 0, "", "", "",
                    "", "", "", "", "", "",
                    "", "", ""));
            call.enqueue(new Callback<AppDetailsResponse>() {
                @Override
                public void onResponse(Call<AppDetailsResponse> call, Response<AppDetailsResponse> response) {
                    // An empty or missing body leaves WallpaperStore as it was, and the flow still
                    // reaches the version check below.
                    if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                        WallpaperStore.appDetails = response.body().getData().get(0);
                        WallpaperStore.updateAvailable = response.body().getData().get(0).isUpdateAvailable();
                        WallpaperStore.requiredVersion = response.body().getData().get(0).getRequiredVersion();
                        WallpaperStore.updateUrl = response.body().getData().get(0).getUpdateUrl();
                        WallpaperStore.shareUrl = response.body().getData().get(0).getShareUrl();
                        WallpaperStore.appName = response.body().getData().get(0).getAppName();
                        WallpaperStore.moreAppsUrl = response.body().getData().get(0).getMoreAppsUrl();
                        WallpaperStore.privacyUrl = response.body().getData().get(0).getPrivacyUrl();
                        WallpaperStore.termsUrl = response.body().getData().get(0).getTermsUrl();
                        WallpaperStore.contactEmail = response.body().getData().get(0).getContactEmail();
                        WallpaperStore.appId = response.body().getData().get(0).getAppId();
                        if (response.body().getData().get(0).getAdItems() != null && response.body().getData().get(0).getAdItems().size() > 0) {
                            // Admob and Facebook both fill admobAdId. An unlisted network sets no
                            // per-network id, but the shared settings below are still copied.
                            switch (response.body().getData().get(0).getAdItems().get(0).getNetwork()) {
                                case "Admob":
                                case "Facebook":
                                    WallpaperStore.admobAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getAdUnitId();
                                    break;
                                case "Wortise":
                                    WallpaperStore.wortiseAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getAdUnitId();
                                    break;
                                case "StartApp":
                                    WallpaperStore.startAppAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getAdUnitId();
                                    break;
                            }
                            // These settings come from the first ad item whatever its network.
                            WallpaperStore.primaryAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getPrimaryId();
                            WallpaperStore.secondaryAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getSecondaryId();
                            WallpaperStore.tertiaryAdId = response.body().getData().get(0).getAdItems().get(0).getSettings().getTertiaryId();
                            WallpaperStore.bannerEnabled = response.body().getData().get(0).getAdItems().get(0).getSettings().isBannerEnabled().equals("1");
                            WallpaperStore.interstitialEnabled = response.body().getData().get(0).getAdItems().get(0).getSettings().isInterstitialEnabled().equals("1");
                            WallpaperStore.nativeEnabled = response.body().getData().get(0).getAdItems().get(0).getSettings().isNativeEnabled().equals("1");
                            // Intervals arrive as strings; a non-numeric value makes
                            // Integer.parseInt throw NumberFormatException here.
                            WallpaperStore.interstitialInterval = Integer.parseInt(response.body().getData().get(0).getAdItems().get(0).getSettings().getInterstitialInterval());
                            WallpaperStore.nativeInterval = Integer.parseInt(response.body().getData().get(0).getAdItems().get(0).getSettings().getNativeInterval());
                            WallpaperStore.adNetwork = response.body().getData().get(0).getAdItems().get(0).getNetwork();
                            WallpaperStore.adNetworkUnit = response.body().getData().get(0).getAdItems().get(0).getNetworkUnit();
                            WallpaperStore.adNetworkKey = response.body().getData().get(0).getAdItems().get(0).getNetworkKey();
                        } else {
                            // With no ad items only the three enable flags are cleared; ids,
                            // network and intervals keep their earlier values.
                            WallpaperStore.bannerEnabled = false;
                            WallpaperStore.interstitialEnabled = false;
                            WallpaperStore.nativeEnabled = false;
                        }
                        // The list is cleared only when the server sends categories, so an empty
                        // list keeps the previous ones. Entries whose hidden flag is "1" are left
                        // out and marked on appDetails instead. For example, flags "0", "1", "0"
                        // add two categories and mark one.
                        if (response.body().getData().get(0).getCategories() != null && response.body().getData().get(0).getCategories().size() > 0) {
                            WallpaperStore.categories.clear();
                            for (int i = 0; i < response.body().getData().get(0).getCategories().size(); i++) {
                                if (!response.body().getData().get(0).getCategories().get(i).isHidden().equals("1")) {
                                    WallpaperStore.categories.add(response.body().getData().get(0).getCategories().get(i));
                                } else {
                                    WallpaperStore.appDetails.markCategoryHidden(response.body().getData().get(0).getCategories().get(i).getId());
                                }
                            }
                        }
                    }
                    String versionCode = "";
                    try {
                        // versionCode stays "" if the package lookup fails, which then never
                        // equals a required version.
                        versionCode = String.valueOf(SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The comparison is of strings. With an update available, required version
                    // "12" and installed code 11, the update URL opens and nothing is saved or
                    // navigated, so the splash stays. Matching versions, or no update flag, take
                    // the else branch.
                    if (WallpaperStore.updateAvailable && !WallpaperStore.requiredVersion.equals(versionCode)) {
                        appUtils.openUrl(WallpaperStore.updateUrl, true);
                    } else {
                        // Ad settings are persisted and committed before syncFavorites and the
                        // move to the main screen, which happens only on this path.
                        sessionManager.saveAppSettings(WallpaperStore.bannerEnabled,
                                WallpaperStore.interstitialEnabled,
                                WallpaperStore.nativeEnabled,
                                WallpaperStore.adNetwork,
                                WallpaperStore.adNetworkUnit,
                                WallpaperStore.adNetworkKey,
                                WallpaperStore.primaryAdId,
                                WallpaperStore.secondaryAdId,
                                WallpaperStore.tertiaryAdId,
                                WallpaperStore.startAppAdId,
                                WallpaperStore.interstitialInterval,
                                WallpaperStore.nativeInterval);
                        sessionManager.commit();
                        dbHelper.syncFavorites();
                        openMainScreen();
                    }
                }

                @Override
                public void onFailure(Call<AppDetailsResponse> call, Throwable t) {
                    call.cancel();
                    // Server failure gets a dialog titled with server_error, which includes the
                    // Try again button.
                    showErrorDialog(getString(R.string.server_error), getString(R.string.error_server_tryagain));
                }
            });
        } else {
            showErrorDialog(getString(R.string.internet_not_connected), getString(R.string.error_connect_net_tryagain));
        }
    }

    /**
     * Called only after a successful app-details load. For a logged-in user it clears the
     * new-session flag and defers to openNextScreen when a category is pending.
     */
    private void openMainScreen() {
        Intent intent;
        if (sessionManager.isLoggedIn()) {
            sessionManager.setNewSession(false);
            // A launch carrying a category id opens the category screen instead.
            if (!categoryId.equals("")) {
                openNextScreen();
                return;
            }
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // The logged-out path starts MainActivity with no flags and no "from" extra, unlike
            // openNextScreen.
            intent = new Intent(SplashActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Picks WallpaperByCatActivity with the category id, name and a "from" value of "noti" when a
     * category id was passed in, otherwise MainActivity with an empty "from".
     */
    private void openNextScreen() {
        Intent intent;
        if (!categoryId.equals("")) {
            intent = new Intent(SplashActivity.this, WallpaperByCatActivity.class);
            intent.putExtra("cid", categoryId);
            intent.putExtra("cname", categoryName);
            intent.putExtra("from", "noti");
        } else {
            intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("from", "");
        }
        // CLEAR_TOP together with finish() keeps the splash from remaining on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Exit or, where offered, Try again.
     */
    private void showErrorDialog(String heading, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(heading);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The retry button is added only when the heading is one of these two strings; both
        // current callers pass one of them, so both dialogs offer it.
        if (heading.equals(getString(R.string.internet_not_connected)) || heading.equals(getString(R.string.server_error))) {
            builder.setNegativeButton(getString(R.string.try_again), (dialog, which) -> onRetry(dialog, which));
        }
        builder.setPositiveButton(getString(R.string.exit), (dialog, which) -> onExit(dialog, which));
        builder.show();
    }

    private void onRetry(DialogInterface dialog, int which) {
        // The dialog closes on the button press, and fetchAppDetails runs again from the network
        // check.
        fetchAppDetails();
    }

    private void onExit(DialogInterface dialog, int which) {
        // Exit only finishes the splash; nothing is saved.
        finish();
    }
}
