package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("id")
    private String id;
    @SerializedName("hidden")
    private String hidden;

    public String getId() {
        return id;
    }

    /**
     * "1" when the category is hidden from the lists.
     */
    public String isHidden() {
        return hidden;
    }
}
