/*
 * Gson wrapper for posting answers, whose results array holds Result entries.
 */
package com.bratenix.ydfwallpapers.apiservices;

import com.bratenix.ydfwallpapers.items.Result;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultResponse {
    @SerializedName("results")
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
