// Stand-in for the support library's notification builder: collects the fields the app sets and
// hands them on to android.app.Notification.Builder.
package compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class NotificationBuilder {
    private static final int MAX_LENGTH = 5 * 1024;

    private final Context mContext;
    private final String mChannelId;
    private boolean mAutoCancel;
    private Uri mSound;

    public int color;
    /** Holds the small icon. */
    public Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context, String channelId) {
        mContext = context;
        mChannelId = channelId;
    }

    /** Cuts texts that are too long for a notification. */
    public static CharSequence limitLength(CharSequence text) {
        if (text != null && text.length() > MAX_LENGTH) {
            return text.subSequence(0, MAX_LENGTH);
        }
        return text;
    }

    public void setAutoCancel(boolean autoCancel) {
        mAutoCancel = autoCancel;
    }

    public void setSound(Uri sound) {
        mSound = sound;
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, mChannelId)
                : new Notification.Builder(mContext);
        return builder.setSmallIcon(notification.icon)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(mAutoCancel)
                .setSound(mSound)
                .setContentIntent(contentIntent)
                .build();
    }
}
