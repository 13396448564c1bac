/*
 * Holds one wallpaper's fields, mapped from API keys by Gson or set through the full constructor.
 * Counts and ratings stay strings. Only the image URL, tags, views, rating count, user rating and
 * liked flag can change after creation.
 */
package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper, live or still, as the API sends it and as the local database keeps it.
 */
public class Wallpaper {
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("tags")
    private String tags;
    @SerializedName("views")
    private String views;
    @SerializedName("downloads")
    private String downloads;
    @SerializedName("rating")
    private String rating;
    @SerializedName("rating_count")
    private String ratingCount;
    @SerializedName("user_rating")
    private String userRating;
    /**
     * Mapped from the API's is_fav key, sent as a JSON boolean.
     */
    @SerializedName("is_fav")
    private boolean liked;

    /**
     * Arguments follow the field order; since most are String, swapping two counts still compiles.
     */
    public Wallpaper(String id, String imageUrl, String categoryName, String tags, String views,
                     String downloads, String rating, String ratingCount, String userRating, boolean liked) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.categoryName = categoryName;
        this.tags = tags;
        this.views = views;
        this.downloads = downloads;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.userRating = userRating;
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The setters change this object in place, so every list holding it sees the change.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getRating() {
        return rating;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
