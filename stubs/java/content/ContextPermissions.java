// Stand-in for the support library's permission check: asks the Context.
package content;

import android.content.Context;
import android.os.Process;

public class ContextPermissions {
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
