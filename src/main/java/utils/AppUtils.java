/*
 * Gathers helpers the screens share, built around one Context. A screen can create an instance
 * with a click listener or a selection callback, and onItemClick and startAction forward to those.
 * Every API request gets its data string from buildRequestParams; the login dialog uses it with
 * ApiClient and stores the session through SessionManager. applyWallpaper loads an image on a
 * single shared background thread and posts results back to the main thread through a Handler.
 */
package utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.bratenix.ydfwallpapers.R;
import com.bratenix.ydfwallpapers.apiservices.ApiClient;
import com.bratenix.ydfwallpapers.apiservices.ApiService;
import com.bratenix.ydfwallpapers.apiservices.LoginResponse;
import com.bratenix.ydfwallpapers.items.LoginData;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.OnWallpaperClickListener;
import m2.SelectionCallback;
import o2.DeleteEvent;
import o2.EventBusManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers the screens share: network state, API request data, links, ads, sign-in, and the
 * wallpaper actions (download, set as wallpaper, share).
 */
public class AppUtils {
    /**
     * One worker thread shared by all instances, so image jobs run one at a time in the order
     * queued.
     */
    private static final ExecutorService imageExecutor = Executors.newSingleThreadExecutor();
    private final Context context;
    /**
     * Each is set only by its matching constructor, which must be used before onItemClick or
     * startAction is called; otherwise it stays null.
     */
    private OnWallpaperClickListener clickListener;
    private SelectionCallback selectionCallback;

    public AppUtils(Context context) {
        this.context = context;
    }

    public AppUtils(Context context, OnWallpaperClickListener clickListener) {
        this(context);
        this.clickListener = clickListener;
    }

    public AppUtils(Context context, SelectionCallback selectionCallback) {
        this(context);
        this.selectionCallback = selectionCallback;
    }

    /**
     * Width in pixels of the current display, from the resources' display metrics.
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or it reports not connected.
        return info != null && info.isConnected();
    }

    /**
     * The JSON that every API request carries; method_name tells the server what to do. Each
     * request fills only the fields it needs and leaves the others "".
     */
    public String buildRequestParams(String method, int page, String key, String type, String categoryId,
                                     String text, String postId, String rate, String socialType,
                                     String deviceId, String appVersion, String email, String userId,
                                     String postType) {
        // Every key is always present; e.g. a category page 2 sends method_name "cat_wallpaper",
        // page 2, its cat_id and user_id, with the other keys "".
        JsonObject data = new JsonObject();
        data.addProperty("method_name", method);
        // The page goes out as a JSON number here, while ApiService sends the same page again as a
        // string field.
        data.addProperty("page", page);
        data.addProperty("key", key);
        data.addProperty("type", type);
        data.addProperty("cat_id", categoryId);
        data.addProperty("text", text);
        data.addProperty("post_id", postId);
        data.addProperty("rate", rate);
        data.addProperty("social_type", socialType);
        data.addProperty("device_id", deviceId);
        data.addProperty("app_version", appVersion);
        data.addProperty("email", email);
        data.addProperty("user_id", userId);
        data.addProperty("post_type", postType);
        return data.toString();
    }

    /**
     * Opens the link in a browser; with finish, the calling screen closes behind it.
     */
    public void openUrl(String url, boolean finish) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        // finish only applies when the context is an Activity; any other context just starts the
        // browser.
        if (finish && context instanceof Activity)
            ((Activity) context).finish();
    }

    /**
     * Lets the screen's content run under the status bar.
     */
    public void init(Window window) {
        // These flags lay the content out as if the status bar were hidden, while the bar itself
        // stays visible.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * A translucent status bar suits the dark theme; the light one needs dark status bar icons.
     */
    public boolean isTranslucentSupported() {
        // Tests the night bits of uiMode, so this is true only when the current configuration is
        // in night mode.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Where "set as wallpaper" applies: 0 both screens, 1 home screen, 2 lock screen.
     */
    public int getSavedOption() {
        // Reads the "wallpaper_option" int from the private "settings" preferences, or 0 when
        // unset.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("wallpaper_option", 0);
    }

    /**
     * Shows the banner slot when banner ads are on; no ad network is linked in, so the slot shows a
     * plain placeholder.
     */
    public void loadAd(LinearLayout layout) {
        // Clears the slot first, so repeated calls don't stack placeholders.
        layout.removeAllViews();
        // Reads the shared flag on each call, so the slot follows the current setting.
        if (WallpaperStore.bannerEnabled) {
            LayoutInflater.from(context).inflate(R.layout.item_ad, layout, true);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public void onItemClick(int pos, String tag) {
        clickListener.onItemClick(pos, tag);
    }

    public void startAction(int position, String action) {
        selectionCallback.onSelected(position, action);
    }

    /**
     * Signs the user in with email and password, keeping the session as the start screen does.
     */
    public void showLoginDialog() {
        // Inflated without a parent because the dialog supplies its own container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_login, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.login).setView(view).show();
        EditText email = view.findViewById(R.id.et_login_email);
        EditText password = view.findViewById(R.id.et_login_password);
        view.findViewById(R.id.button_login).setOnClickListener(v -> {
            if (!isNetworkAvailable()) {
                Toast.makeText(context, R.string.internet_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            // Created at tap time and shared with the callback, which writes the new session into
            // it.
            SessionManager sessionManager = new SessionManager(context);
            String pass = password.getText().toString();
            // The password travels in the key field with type "normal"; the device id and app
            // version come from the session, and the email is trimmed.
            ApiClient.getInstance().create(ApiService.class).login(buildRequestParams("login", 0, pass, "normal",
                    "", "", "", "", "", sessionManager.getDeviceId(), sessionManager.getAppVersion(),
                    email.getText().toString().trim(), "", "")).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A missing body or an empty data list counts as a server error and leaves the
                    // dialog open.
                    if (response.body() == null || response.body().getData() == null || response.body().getData().isEmpty()) {
                        Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LoginData data = response.body().getData().get(0);
                    // Only status "1" stores the session and closes the dialog; the server's
                    // message shows either way.
                    if (data.getStatus().equals("1")) {
                        // Keeps the stored avatar, device id, language and app version, and
                        // replaces the user id, name, image and password.
                        sessionManager.saveUserSession(data.getUserId(), data.getName(), sessionManager.getAvatar(),
                                sessionManager.getDeviceId(), data.getImage(), pass, sessionManager.getLanguage(),
                                sessionManager.getAppVersion(), "normal");
                        sessionManager.setLoggedIn(true);
                        sessionManager.setRememberLogin(true);
                        dialog.dismiss();
                    }
                    Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Loads the image off the main thread, then downloads it to the pictures folder, sets it as
     * the wallpaper, or shares it. A finished download posts a sticky DeleteEvent.
     */
    public void applyWallpaper(String url, String action, View root, String type) {
        Handler main = new Handler(Looper.getMainLooper());
        // Picasso's get blocks, so the whole job runs on the worker thread; anything that touches
        // views is posted to the main thread.
        imageExecutor.execute(() -> {
            try {
                Bitmap bitmap = Picasso.get().load(url).get();
                // The action is compared with resource strings, so callers must pass exactly those
                // texts.
                if (action.equals(context.getString(R.string.download))) {
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // Each download gets a new file name, e.g. type "live" gives "live_", the
                    // current millisecond count, then ".png".
                    save(bitmap, new File(dir, type + "_" + System.currentTimeMillis() + ".png"));
                    main.post(() -> {
                        showSnackbar(root, context.getString(R.string.wallpaper_saved));
                        // Sticky, so a subscriber that registers later still receives the last
                        // DeleteEvent.
                        EventBusManager.getInstance().postSticky(new DeleteEvent());
                    });
                } else if (action.equals(context.getString(R.string.set_wallpaper))) {
                    int option = getSavedOption();
                    // Example: option 1 sets only the home screen, 2 only the lock screen, and 0
                    // or any other value both.
                    int which = option == 1 ? WallpaperManager.FLAG_SYSTEM
                            : option == 2 ? WallpaperManager.FLAG_LOCK
                            : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                    WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, which);
                    main.post(() -> showSnackbar(root, context.getString(R.string.wallpaper_set)));
                } else if (action.equals(context.getString(R.string.share))) {
                    // A fixed name per type, so each share overwrites the previous file in the
                    // cache.
                    File file = new File(context.getCacheDir(), "shared/" + type + ".png");
                    save(bitmap, file);
                    // The authority must match a FileProvider declared as the package name plus
                    // ".fileprovider", or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    main.post(() -> context.startActivity(Intent.createChooser(share, context.getString(R.string.share))));
                }
            } catch (IOException e) {
                // Only IOException is caught here, and it ends in an error snackbar.
                main.post(() -> showSnackbar(root, context.getString(R.string.server_error)));
            }
        });
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        // Creates any missing folders; when they already exist, mkdirs returns false and the
        // result is not checked.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
