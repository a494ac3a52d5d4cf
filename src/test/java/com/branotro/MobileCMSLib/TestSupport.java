package com.branotro.MobileCMSLib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Plays the host's part for the job tests: recorder files, stored devices, waiting. */
public class TestSupport {
    public static final String RECORDER = "recorder 127.0.0.1:7000\nserial DVR0001\nmodel DVR-16\nchannels 16\n"
            + "alarm-in 4\nalarm-out 1\neasy-id EASY16\ntwo-way yes\npush motion vloss alarmin system\n";

    /** Points the recorder stand-in at a fresh file with these recorders. */
    public static File recorders(String text) {
        try {
            File file = File.createTempFile("recorders", ".txt");
            file.deleteOnExit();
            rewrite(file, text);
            System.setProperty("tccore.recorders", file.getPath());
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Changes the recorders, as if they were reconfigured; the stand-in reads them again. */
    public static void rewrite(File file, String text) throws IOException {
        long before = file.lastModified();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(Math.max(before + 1000, System.currentTimeMillis()));
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a device as the editor would after a successful query. */
    public static Device store(String name, String host, int channels, String serial) {
        Device device = new Device();
        device.mName = name;
        device.setHost(host);
        device.mUsername = "admin";
        device.mPassword = "1234";
        device.mChannelCount = channels;
        device.mSerial = serial;
        new DeviceList(context()).insertDevice(device);
        return device;
    }

    /** Taps a device in the list, then plays the host: runs the monitor and creates its surface. */
    public static ActivityController<DeviceMonitorActivity> openMonitor(int index) {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        listView.performItemClick(null, index, index);
        Intent intent = shadowOf(list).getNextStartedActivity();
        shadowOf(list).getNextStartedActivityForResult();
        ActivityController<DeviceMonitorActivity> controller = Robolectric.buildActivity(DeviceMonitorActivity.class, intent).setup();
        MonitorScreenView screen = controller.get().findViewById(R.id.screenview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(screen).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** Plays the long-press on a list row: the context menu item for that position. */
    public static MenuItem contextItem(int itemId, int position) {
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets the app's threads work for a while, then runs what they posted. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
