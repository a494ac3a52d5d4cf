/*
 * Robolectric tests of start-up and push messaging. One test follows MainActivity from its
 * permission request and token fetch through the splash screen to the device list, and another
 * checks the toasts for granted and denied permissions. The rest feed RemoteMessage bundles to
 * FireBaseMessagingService. They check that only a message from the configured sender that names a
 * saved device posts a notification, and that a new token replaces GCM.gGCMDeviceID.
 */
package com.branotro.MobileCMS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.TestSupport;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Job 1, the app start, and job 19, push receipt. */
@RunWith(RobolectricTestRunner.class)
public class AppStartPushTest {
    /**
     * The three permissions MainActivity is expected to request, in this order; the denial test
     * relies on this order to match its toast text.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO};

    @Test
    public void startAsksPermissionsFetchesTheTokenAndOpensTheList() {
        // Resets the shared static token, because another test may have left a value there, so the
        // wait below passes only once a fresh token arrives.
        GCM.gGCMDeviceID = "Simulator";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Polls until the token differs from the "Simulator" placeholder, then requires at least
        // ten characters and the package name recorded with it.
        TestSupport.waitFor("the token", () -> !"Simulator".equals(GCM.gGCMDeviceID));
        assertTrue(GCM.gGCMDeviceID.length() >= 10);
        assertEquals(main.getPackageName(), GCM.gGCMPackageName);

        Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // The splash must still be up before looper time advances; finishing after two seconds
        // shows that its 1500 ms timer fired.
        assertFalse(splashScreen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splashScreen.isFinishing());

        // RESULT_CANCELED is what a splash that only calls finish returns; MainActivity must open
        // the list on it and finish itself.
        shadowOf(main).receiveResult(splash, Activity.RESULT_CANCELED, null);
        assertEquals(DeviceListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionAnswersToastAndADenialCloses() {
        // With all three already granted, MainActivity asks for nothing, so the callback is driven
        // by hand with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        int[] all = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        granted.onRequestPermissionsResult(1, PERMISSIONS, all);
        assertEquals("Permissions OK", ShadowToast.getTextOfLatestToast());
        assertFalse(granted.isFinishing());

        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denying CAMERA and RECORD_AUDIO is expected to list each denied name followed by a
        // comma, and to close the activity.
        granted.onRequestPermissionsResult(1, PERMISSIONS, denied);
        assertEquals("Need to permissions for CAMERA,RECORD_AUDIO,", ShadowToast.getTextOfLatestToast());
        assertTrue(granted.isFinishing());
    }

    private static RemoteMessage message(String from, String device) {
        return message(from, device, "motion detected");
    }

    /**
     * Fills a RemoteMessage bundle with sender, device, channel, time, type and message text; a
     * null device leaves the device key out entirely.
     */
    private static RemoteMessage message(String from, String device, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        if (device != null) {
            bundle.putString("device", device);
        }
        bundle.putString("ch", "3");
        bundle.putString("time", "2026-12-17 10:00:00");
        bundle.putString("type", "Motion");
        bundle.putString("message", text);
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushForASavedDevicePostsANotification() {
        // Stores a device named Yard so that the bracketed "[Yard]" in a push matches a saved
        // device.
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(message(BuildConfig.FCM_SENDER_ID, "[Yard]"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        // The notification text is expected to join device, channel, time, type and message with
        // commas, with the app name as the title.
        assertEquals("[Yard],3,2026-12-17 10:00:00,Motion,motion detected",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("MobileCMS", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // an empty piece between two commas is kept, not lost with the message
        service.onMessageReceived(message(BuildConfig.FCM_SENDER_ID, "[Yard]", "motion,,detected"));
        // Only the tail is compared here, and the expected ending carries a closing brace after
        // the message.
        assertTrue(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith(",motion,,detected}"));
    }

    @Test
    public void otherPushesAreDroppedAndANewTokenIsKept() {
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three messages that must each be dropped: a foreign sender, no device key, and a device
        // name with no saved device.
        service.onMessageReceived(message("SOMEONE_ELSE", "[Yard]"));
        service.onMessageReceived(message(BuildConfig.FCM_SENDER_ID, null));
        service.onMessageReceived(message(BuildConfig.FCM_SENDER_ID, "[Shop]"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // onNewToken is expected to write the token straight into the shared GCM.gGCMDeviceID.
        service.onNewToken("NEWTOKEN0123456789");
        assertEquals("NEWTOKEN0123456789", GCM.gGCMDeviceID);
    }
}
