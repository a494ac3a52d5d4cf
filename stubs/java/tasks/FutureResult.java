// Stand-in for Play services' task: a result that arrives later. Listeners are called on the main
// thread once it is set.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FutureResult<T> {
    private final List<ResultListener<T>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private T mValue;
    private Exception mError;

    public synchronized boolean isSuccessful() {
        return mComplete && mError == null;
    }

    public synchronized T getValue() {
        return mValue;
    }

    public synchronized Exception getError() {
        return mError;
    }

    public synchronized void addListener(ResultListener<T> listener) {
        if (mComplete) {
            post(listener);
        } else {
            mListeners.add(listener);
        }
    }

    synchronized void complete(T value, Exception error) {
        mValue = value;
        mError = error;
        mComplete = true;
        for (ResultListener<T> listener : mListeners) {
            post(listener);
        }
        mListeners.clear();
    }

    private void post(final ResultListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
