// Stand-in for Firebase messaging (not served in the form the app calls): hands out the
// registration token from its store, fetched on its own executor.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import iid.InstanceIdInternal;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    /** The token store. */
    public static e_2 l = new e_2();

    private static FirebaseMessaging sInstance;

    /** Instance-ID provider; there is none here, so tokens are fetched on h. */
    public InstanceIdInternal b = null;

    /** Executor that token fetches run on. */
    public Executor h = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fcm-token");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /** Called off the main thread; returns this install's registration token. */
    public String blockingGetToken() {
        return l.token();
    }
}
