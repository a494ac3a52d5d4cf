// Stand-in for Firebase messaging's token store: holds this install's registration token. There
// is no messaging server, so the token is made here the first time it is asked for.
package com.google.firebase.messaging;

import java.util.UUID;

public class e_2 {
    private String mToken;

    public synchronized String token() {
        if (mToken == null) {
            mToken = "fcm:" + UUID.randomUUID().toString().replace("-", "");
        }
        return mToken;
    }
}
