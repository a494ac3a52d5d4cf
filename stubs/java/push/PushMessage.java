// Stand-in for a received push message: the message bundle, with "from" naming the sender.
package push;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushMessage {
    public final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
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
