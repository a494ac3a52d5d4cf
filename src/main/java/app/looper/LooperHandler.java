/*
 * Android Handler subclass whose constructors only bind it to a given Looper and an optional
 * Callback.
 */
package app.looper;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
