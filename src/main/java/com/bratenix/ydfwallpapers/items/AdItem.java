/*
 * Gson shape of one ad network entry in the app details: the network's name, unit and key, plus a
 * nested Settings object holding its ad ids, on/off switches and intervals. Every value stays a
 * string, so callers compare and parse them themselves.
 */
package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

/**
 * One ad network with its settings, as listed in the app details.
 */
public class AdItem {
    @SerializedName("network")
    private String network;
    @SerializedName("network_unit")
    private String networkUnit;
    @SerializedName("network_key")
    private String networkKey;
    @SerializedName("settings")
    private Settings settings;

    public String getNetwork() {
        return network;
    }

    public String getNetworkUnit() {
        return networkUnit;
    }

    public String getNetworkKey() {
        return networkKey;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Switches are "1" for on; intervals are numeric strings.
     */
    public static class Settings {
        @SerializedName("ad_unit_id")
        private String adUnitId;
        @SerializedName("primary_id")
        private String primaryId;
        @SerializedName("secondary_id")
        private String secondaryId;
        @SerializedName("tertiary_id")
        private String tertiaryId;
        @SerializedName("banner")
        private String banner;
        @SerializedName("interstitial")
        private String interstitial;
        /**
         * "native" is a Java keyword, so the field takes another name and the annotation maps the
         * JSON key.
         */
        @SerializedName("native")
        private String nativeAds;
        @SerializedName("interstitial_interval")
        private String interstitialInterval;
        @SerializedName("native_interval")
        private String nativeInterval;

        public String getAdUnitId() {
            return adUnitId;
        }

        public String getPrimaryId() {
            return primaryId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }

        public String getTertiaryId() {
            return tertiaryId;
        }

        /**
         * Despite the is prefix this returns the raw string, not a boolean; compare it with "1".
         */
        public String isBannerEnabled() {
            return banner;
        }

        public String isInterstitialEnabled() {
            return interstitial;
        }

        public String isNativeEnabled() {
            return nativeAds;
        }

        /**
         * Numeric strings, so a caller must parse them and handle null or malformed values.
         */
        public String getInterstitialInterval() {
            return interstitialInterval;
        }

        public String getNativeInterval() {
            return nativeInterval;
        }
    }
}
