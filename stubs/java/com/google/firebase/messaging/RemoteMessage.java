// Stand-in for Firebase's received push message: the message bundle, with "from" naming the
// sender.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /** The payload: every entry of the bundle except "from". */
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            if (!key.equals("from")) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }
}
