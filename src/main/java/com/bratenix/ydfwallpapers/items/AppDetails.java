/*
 * Gson shape of the app details the server returns: update state, links, contact address, app id,
 * ad network entries and categories. hiddenCategoryIds has no SerializedName and starts empty;
 * markCategoryHidden appends to it.
 */
package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppDetails {
    /**
     * A JSON boolean, unlike the string flags of Category and AdItem.
     */
    @SerializedName("update_available")
    private boolean updateAvailable;
    @SerializedName("required_version")
    private String requiredVersion;
    @SerializedName("update_url")
    private String updateUrl;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("app_name")
    private String appName;
    @SerializedName("more_apps_url")
    private String moreAppsUrl;
    @SerializedName("privacy_url")
    private String privacyUrl;
    @SerializedName("terms_url")
    private String termsUrl;
    @SerializedName("contact_email")
    private String contactEmail;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("ad_items")
    private List<AdItem> adItems;
    @SerializedName("categories")
    private List<Category> categories;
    /**
     * Starts empty on each instance; duplicates are kept, since add does not check for them.
     */
    private final List<String> hiddenCategoryIds = new ArrayList<>();

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getRequiredVersion() {
        return requiredVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getMoreAppsUrl() {
        return moreAppsUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getAppId() {
        return appId;
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Appends ids in call order; the caller decides which categories count as hidden, e.g. those
     * whose isHidden is "1".
     */
    public void markCategoryHidden(String categoryId) {
        hiddenCategoryIds.add(categoryId);
    }

    public List<String> getHiddenCategoryIds() {
        return hiddenCategoryIds;
    }
}
