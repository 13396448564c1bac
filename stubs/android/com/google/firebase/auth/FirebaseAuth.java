// Stand-in for Firebase sign-in (a sign-in service, not rebuilt here): nobody is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Object getCurrentUser() {
        return null;
    }
}
