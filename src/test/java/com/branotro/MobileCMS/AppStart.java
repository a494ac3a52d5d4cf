/*
 * Drives the start-up chain step by step, and each step reads what the one before it started.
 * MainActivity's permission request is answered as granted, the splash it started for a result is
 * built and left to time out, and its result is fed back. The DeviceListActivity intent that
 * follows is then built into an activity. A screenshot is saved after each stage.
 */
package com.branotro.MobileCMS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.branotro.MobileCMSLib.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, from the launcher activity: plays only the host's part
 * (granting the permissions asked for, letting the splash screen end and handing its result back,
 * opening the activity MainActivity starts) and writes a PNG of each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Idles the main looper first so layout and posted work finish, then draws the decor view into
     * an ARGB bitmap and writes it as a PNG at full quality under target/, a directory that must
     * already exist for FileOutputStream to open the file.
     */
    private static void screenshot(Activity activity, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/" + name + ".png");
    }

    @Test
    public void start() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Granting in the application shadow as well as calling the callback keeps later
        // permission checks in step with the answer delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED for each requested name, so the array lengths match.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        screenshot(main, "1-main");

        Intent splash = shadowOf(main).getNextStartedActivityForResult().intent;
        SplashActivity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        screenshot(splashScreen, "2-splash");
        // Two seconds of looper time passes the splash's 1500 ms delay, so its posted finish runs
        // before its result code is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Passes back whatever code the finished splash left; MainActivity is expected to open the
        // device list from it.
        shadowOf(main).receiveResult(splash, shadowOf(splashScreen).getResultCode(), null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        screenshot(list, "3-device-list");
    }
}
