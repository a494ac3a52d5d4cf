package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import tccore.Native;

/** Jobs 9 to 13 and 20: live view, capture, PTZ, two-way and live audio, share. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    private static final int[] COLOR = Native.PALETTE;

    private ActivityController<DeviceMonitorActivity> controller;
    private DeviceMonitorActivity monitor;
    private MonitorScreenView screen;
    private File recorders;

    @Before
    public void setUp() {
        recorders = TestSupport.recorders(TestSupport.RECORDER + "recorder 127.0.0.1:7001\nserial DVR0004\nchannels 4\n");
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        TestSupport.store("Shop", "127.0.0.1:7001", 4, "DVR0004");
        DeviceMonitorActivity.counter = 0;
        DeviceMonitorActivity.gPaused = false;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Taps a device in the list, then plays the host: runs the monitor and creates its surface. */
    private void open(int index) {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        listView.performItemClick(null, index, index);
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(DeviceMonitorActivity.class, intent).setup();
        monitor = controller.get();
        screen = monitor.findViewById(R.id.screenview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(screen).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private Bitmap picture() {
        return screen.capture(new Date());
    }

    /** A pixel left of the centre of a layout cell, clear of the labels and the PTZ marker. */
    private int cell(int index, int divisions) {
        Bitmap bitmap = picture();
        int width = bitmap.getWidth() / divisions, height = bitmap.getHeight() / divisions;
        return bitmap.getPixel((index % divisions) * width + width / 4, (index / divisions) * height + height / 2);
    }

    private void waitForCells(int divisions, int... colors) {
        TestSupport.waitFor("the pictures", () -> {
            for (int i = 0; i < colors.length; i++) {
                if (cell(i, divisions) != colors[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    private void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void swipe(boolean toRight) {
        long time = SystemClock.uptimeMillis();
        float y = screen.getHeight() / 2f, left = 2, right = screen.getWidth() - 2;
        touch(screen, MotionEvent.ACTION_DOWN, toRight ? left : right, y, time);
        touch(screen, MotionEvent.ACTION_UP, toRight ? right : left, y, time + 400);
    }

    /** Double-taps a cell of the shown layout. */
    private void doubleTap(int index, int divisions) {
        Bitmap bitmap = picture();
        float fitWidth = Math.min(screen.getWidth(), screen.getHeight() * bitmap.getWidth() / (float) bitmap.getHeight());
        float fitHeight = fitWidth * bitmap.getHeight() / bitmap.getWidth();
        float x = (screen.getWidth() - fitWidth) / 2 + (index % divisions + 0.5f) * fitWidth / divisions;
        float y = (screen.getHeight() - fitHeight) / 2 + (index / divisions + 0.5f) * fitHeight / divisions;
        long time = SystemClock.uptimeMillis();
        touch(screen, MotionEvent.ACTION_DOWN, x, y, time);
        touch(screen, MotionEvent.ACTION_UP, x, y, time + 50);
        touch(screen, MotionEvent.ACTION_DOWN, x, y, time + 100);
        touch(screen, MotionEvent.ACTION_UP, x, y, time + 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void liveViewDrawsChannelsInLayoutsPagesAndSingleView() {
        open(0);
        assertEquals(MonitorScreenLayout.FourByFour, screen.getLayout());
        assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);
        waitForCells(4, COLOR);
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            colors.add(cell(i, 4));
        }
        assertEquals(16, colors.size());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        monitor.findViewById(R.id.two_by_two).performClick();
        assertEquals(MonitorScreenLayout.TwoByTwo, screen.getLayout());
        assertTrue(monitor.findViewById(R.id.two_by_two).isSelected());
        assertFalse(monitor.findViewById(R.id.four_by_four).isSelected());
        assertEquals(0xF, DeviceMonitorActivity.gChannelMask);

        swipe(false);
        assertEquals(0xF0, DeviceMonitorActivity.gChannelMask);
        waitForCells(2, COLOR[4], COLOR[5], COLOR[6], COLOR[7]);

        doubleTap(3, 2);
        assertEquals(MonitorScreenLayout.Full, screen.getLayout());
        assertEquals(1 << 7, DeviceMonitorActivity.gChannelMask);
        waitForCells(1, COLOR[7]);
        doubleTap(0, 1);
        assertEquals(MonitorScreenLayout.TwoByTwo, screen.getLayout());
    }
}
