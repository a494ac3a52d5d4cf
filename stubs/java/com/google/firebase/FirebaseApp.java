// Stand-in for Firebase's app object (not served in the form the app calls): one default app.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp sDefault = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return sDefault;
    }
}
