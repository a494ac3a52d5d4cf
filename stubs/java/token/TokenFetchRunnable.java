// Stand-in for Firebase messaging's token fetch task: gets the token and completes the source.
package token;

import com.google.firebase.messaging.FirebaseMessaging;

import tasks.FutureResultSource;

public class TokenFetchRunnable implements Runnable {
    private final FirebaseMessaging mMessaging;
    private final FutureResultSource<String> mSource;

    public TokenFetchRunnable(FirebaseMessaging messaging, FutureResultSource<String> source) {
        mMessaging = messaging;
        mSource = source;
    }

    @Override
    public void run() {
        try {
            mSource.setResult(mMessaging.blockingGetToken());
        } catch (Exception e) {
            mSource.setError(e);
        }
    }
}
