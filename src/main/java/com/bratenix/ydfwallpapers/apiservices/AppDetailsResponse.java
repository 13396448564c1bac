/*
 * Gson wrapper for the app details answer, whose data array holds AppDetails entries.
 */
package com.bratenix.ydfwallpapers.apiservices;

import com.bratenix.ydfwallpapers.items.AppDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppDetailsResponse {
    @SerializedName("data")
    private List<AppDetails> data;

    public List<AppDetails> getData() {
        return data;
    }
}
