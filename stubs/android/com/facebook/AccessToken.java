// Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt here): there is never a
// live Facebook session.
package com.facebook;

public class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
