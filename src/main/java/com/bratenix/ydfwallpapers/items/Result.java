/*
 * Gson shape of a posting answer: status, message, a new rating count and a link.
 */
package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a posting request: favourite, rating, download or report.
 */
public class Result {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * An int here, while Wallpaper keeps its rating count as a string.
     */
    @SerializedName("rating_count")
    private int ratingCount;
    @SerializedName("link")
    private String link;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getLink() {
        return link;
    }
}
