/*
 * Gson wrapper for sign-in answers; the login dialog reads the first LoginData in its data array.
 */
package com.bratenix.ydfwallpapers.apiservices;

import com.bratenix.ydfwallpapers.items.LoginData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {
    @SerializedName("data")
    private List<LoginData> data;

    public List<LoginData> getData() {
        return data;
    }
}
