/*
 * Keeps the login session and the ad settings in one private SharedPreferences file so they
 * survive restarts. One Editor made in the constructor serves every write: the session and flag
 * setters commit at once, while saveAppSettings only stages values for a later commit(). Because
 * that editor is shared, any commit, including one from a setter or from getDeviceId, also writes
 * settings staged before it. Reads go straight to the preferences and fall back to fixed defaults
 * for keys never written.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The signed-in user and the ad settings, kept in SharedPreferences across launches.
 */
public class SessionManager {
    private static final String PREFS = "session";
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void saveUserSession(String userId, String name, String avatar, String deviceId, String image,
                                String password, String language, String appVersion, String loginType) {
        // commit() writes synchronously on the calling thread, so reads right after this call see
        // the new values.
        editor.putString("user_id", userId)
                .putString("name", name)
                .putString("avatar", avatar)
                .putString("device_id", deviceId)
                .putString("image", image)
                .putString("password", password)
                .putString("language", language)
                .putString("app_version", appVersion)
                .putString("login_type", loginType)
                .commit();
    }

    /**
     * Staged until {@link #commit()}.
     */
    public void saveAppSettings(boolean bannerEnabled, boolean interstitialEnabled, boolean nativeEnabled,
                                String adNetwork, String adNetworkUnit, String adNetworkKey,
                                String primaryAdId, String secondaryAdId, String tertiaryAdId,
                                String startAppAdId, int interstitialInterval, int nativeInterval) {
        // Nothing reaches the file here; the values wait in the shared editor until commit() or
        // another committing call.
        editor.putBoolean("banner_enabled", bannerEnabled)
                .putBoolean("interstitial_enabled", interstitialEnabled)
                .putBoolean("native_enabled", nativeEnabled)
                .putString("ad_network", adNetwork)
                .putString("ad_network_unit", adNetworkUnit)
                .putString("ad_network_key", adNetworkKey)
                .putString("primary_ad_id", primaryAdId)
                .putString("secondary_ad_id", secondaryAdId)
                .putString("tertiary_ad_id", tertiaryAdId)
                .putString("startapp_ad_id", startAppAdId)
                .putInt("interstitial_interval", interstitialInterval)
                .putInt("native_interval", nativeInterval);
    }

    public void commit() {
        editor.commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("logged_in", loggedIn).commit();
    }

    public boolean isLoginRemembered() {
        return prefs.getBoolean("remember_login", false);
    }

    public void setRememberLogin(boolean remember) {
        editor.putBoolean("remember_login", remember).commit();
    }

    public void setNewSession(boolean newSession) {
        editor.putBoolean("new_session", newSession).commit();
    }

    public String getUserId() {
        // Gives "0" when no user was ever saved.
        return prefs.getString("user_id", "0");
    }

    public String getAvatar() {
        return prefs.getString("avatar", "");
    }

    /**
     * Made once per install and kept.
     */
    public String getDeviceId() {
        // On the first call the key is empty, so a random UUID is made and committed; later calls
        // return that same id.
        String deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            editor.putString("device_id", deviceId).commit();
        }
        return deviceId;
    }

    public String getAppVersion() {
        return prefs.getString("app_version", "");
    }

    public String getLanguage() {
        return prefs.getString("language", "");
    }

    public String getLoginType() {
        return prefs.getString("login_type", "");
    }

    /**
     * The password or social token of the stored login.
     */
    public String getAccessToken() {
        // Reads the key that saveUserSession fills from its password argument.
        return prefs.getString("password", "");
    }

    public String getSocialType() {
        return prefs.getString("social_type", "");
    }
}
