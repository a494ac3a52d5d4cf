// Stand-in for Firebase messaging, whose token comes from Google's servers through Play services,
// which a run here does not have: hands out this install's registration token, made here the
// first time it is asked for, fetched on its own executor.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private String mToken;

    /** Executor that token fetches run on. */
    private final Executor mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fcm-token");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        mExecutor.execute(() -> source.setResult(token()));
        return source.getTask();
    }

    private synchronized String token() {
        if (mToken == null) {
            mToken = "fcm:" + UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }
}
