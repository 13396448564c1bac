/*
 * Gson shape of one sign-in answer: status, message, and the user's id, name and image.
 */
package com.bratenix.ydfwallpapers.items;

import com.google.gson.annotations.SerializedName;

public class LoginData {
    /**
     * The login dialog treats "1" as success; any other value leaves the dialog open and only
     * shows the message.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
