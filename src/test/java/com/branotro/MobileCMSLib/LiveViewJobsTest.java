/*
 * Opens DeviceMonitorActivity through TestSupport.openMonitor on devices backed by the recorders
 * TestSupport.recorders describes. Each live view check samples pixels of
 * MonitorScreenView.capture against the palette channels are drawn in. Tests drive the layout,
 * page, zoom, PTZ and audio controls with clicks and synthetic touch events, then read the
 * activity's static channel mask and target channel. Pictures arrive on other threads, so most
 * checks poll with TestSupport.waitFor. setUp resets the activity's static counter and pause flag,
 * and tearDown closes the monitor, so no state carries from one test into the next.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tccore.Native;

/** Jobs 9 to 13 and 20: live view, capture, PTZ, two-way and live audio, share. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
    /**
     * The tests expect channel n of a recorder to be drawn in COLOR[n].
     */
    private static final int[] COLOR = Native.PALETTE;

    /**
     * Set by open and cleared by close, so that tearDown can take down the monitor the test left
     * open.
     */
    private ActivityController<DeviceMonitorActivity> controller;
    private DeviceMonitorActivity monitor;
    private MonitorScreenView screen;
    /**
     * The recorder list file, which a test can rewrite to change what the recorders answer.
     */
    private File recorders;

    @Before
    public void setUp() {
        // Adds a 4-channel recorder on port 7001 with serial DVR0004, so device 1 (Shop) has 4
        // channels while device 0 (Yard) is expected to show 16.
        recorders = TestSupport.recorders(TestSupport.RECORDER + "recorder 127.0.0.1:7001\nserial DVR0004\nchannels 4\n");
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        TestSupport.store("Shop", "127.0.0.1:7001", 4, "DVR0004");
        // These statics on the activity outlive any one instance, so they are reset before each
        // test.
        DeviceMonitorActivity.counter = 0;
        DeviceMonitorActivity.gPaused = false;
    }

    @After
    public void tearDown() {
        close();
        // Clears the microphone source that the two-way test installs.
        ShadowAudioRecord.clearSource();
    }

    private void close() {
        if (controller != null) {
            // Pause, stop and destroy take the activity through its shutdown; nulling the field
            // keeps a second call from repeating it.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Bounds of the white PTZ marker in the single view picture. */
    private Rect marker() {
        // The bounds start inverted, left at the width and right at -1, so union sets them from
        // the white pixels found; if none are found the width stays negative.
        Bitmap bitmap = picture();
        Rect bounds = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) {
                    bounds.union(x, y);
                }
            }
        }
        return bounds;
    }

    /** Single view of channel 0 with the labels off, so that the marker is the only white. */
    private Rect singleView() {
        // Full size shows one channel and osd turns the labels off; the wait needs channel 0's
        // colour in the cell and a marker of positive width.
        monitor.findViewById(R.id.fullsize).performClick();
        monitor.findViewById(R.id.osd).performClick();
        assertFalse(screen.osd());
        TestSupport.waitFor("the single view", () -> cell(0, 1) == COLOR[0] && marker().width() > 0);
        return marker();
    }

    /** Presses and releases a button, with the host's clock moving on past the posted commands. */
    private void press(View button, boolean down) {
        touch(button, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 5, 5, SystemClock.uptimeMillis());
        // Idling 150 ms of main looper time runs the commands the button posted with delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static List<short[]> played() {
        // The list is shared with the audio host, so it is cleared before each use and read under
        // its own lock, as in the loop-back check.
        AudioTrackHost.played.clear();
        return AudioTrackHost.played;
    }

    private void open(int index) {
        controller = TestSupport.openMonitor(index);
        monitor = controller.get();
        screen = monitor.findViewById(R.id.screenview);
    }

    private Bitmap picture() {
        return screen.capture(new Date());
    }

    /** A pixel left of the centre of a layout cell, clear of the labels and the PTZ marker. */
    private int cell(int index, int divisions) {
        Bitmap bitmap = picture();
        // For example, in a 640 by 480 picture with 4 divisions, cell 5 is 160 wide and 120 high
        // and is sampled at x = 160 + 40 = 200, y = 120 + 60 = 180.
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
        // The stroke runs from 2 px inside one edge to 2 px inside the other over 400 ms; toRight
        // false goes from right to left, which the tests treat as the next page.
        float y = screen.getHeight() / 2f, left = 2, right = screen.getWidth() - 2;
        touch(screen, MotionEvent.ACTION_DOWN, toRight ? left : right, y, time);
        touch(screen, MotionEvent.ACTION_UP, toRight ? right : left, y, time + 400);
    }

    /** Double-taps a cell of the shown layout. */
    private void doubleTap(int index, int divisions) {
        Bitmap bitmap = picture();
        // The picture is fitted into the view at its own aspect ratio and centred, so the cell
        // centre is mapped through the fitted size and offset. For a 1000 by 600 view and a 640 by
        // 480 picture, fitWidth = min(1000, 800) = 800 and fitHeight = 600. Cell 3 of 2 then lands
        // at x = 100 + 1.5 * 400 = 700, y = 1.5 * 300 = 450.
        float fitWidth = Math.min(screen.getWidth(), screen.getHeight() * bitmap.getWidth() / (float) bitmap.getHeight());
        float fitHeight = fitWidth * bitmap.getHeight() / bitmap.getWidth();
        float x = (screen.getWidth() - fitWidth) / 2 + (index % divisions + 0.5f) * fitWidth / divisions;
        float y = (screen.getHeight() - fitHeight) / 2 + (index / divisions + 0.5f) * fitHeight / divisions;
        long time = SystemClock.uptimeMillis();
        // Two taps, each 50 ms long and 100 ms apart; idling 200 ms afterwards lets the double tap
        // be handled.
        touch(screen, MotionEvent.ACTION_DOWN, x, y, time);
        touch(screen, MotionEvent.ACTION_UP, x, y, time + 50);
        touch(screen, MotionEvent.ACTION_DOWN, x, y, time + 100);
        touch(screen, MotionEvent.ACTION_UP, x, y, time + 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void liveViewDrawsChannelsInLayoutsPagesAndSingleView() {
        open(0);
        // A 16-channel device opens in the 4 by 4 layout with all 16 mask bits set, and every cell
        // must show a different colour.
        assertEquals(MonitorScreenLayout.FourByFour, screen.getLayout());
        assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);
        waitForCells(4, COLOR);
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            colors.add(cell(i, 4));
        }
        assertEquals(16, colors.size());
        // The try-to-access dialog must have closed once the pictures arrived.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        monitor.findViewById(R.id.two_by_two).performClick();
        assertEquals(MonitorScreenLayout.TwoByTwo, screen.getLayout());
        assertTrue(monitor.findViewById(R.id.two_by_two).isSelected());
        assertFalse(monitor.findViewById(R.id.four_by_four).isSelected());
        // The 2 by 2 layout keeps the low 4 bits, and a left swipe moves to channels 4 to 7, mask
        // 0xF0.
        assertEquals(0xF, DeviceMonitorActivity.gChannelMask);

        swipe(false);
        assertEquals(0xF0, DeviceMonitorActivity.gChannelMask);
        waitForCells(2, COLOR[4], COLOR[5], COLOR[6], COLOR[7]);

        // Double-tapping cell 3 of that page shows channel 7 alone (mask 1 << 7), and a double tap
        // on the single view returns to 2 by 2.
        doubleTap(3, 2);
        assertEquals(MonitorScreenLayout.Full, screen.getLayout());
        assertEquals(1 << 7, DeviceMonitorActivity.gChannelMask);
        waitForCells(1, COLOR[7]);
        doubleTap(0, 1);
        assertEquals(MonitorScreenLayout.TwoByTwo, screen.getLayout());
    }

    @Test
    public void osdFullScreenAndThumbnailsSwitchTheView() {
        open(0);
        // Each press of the osd button toggles the labels.
        monitor.findViewById(R.id.osd).performClick();
        assertFalse(screen.osd());
        monitor.findViewById(R.id.osd).performClick();
        assertTrue(screen.osd());

        int[] bars = {R.id.layouttool, R.id.actionbar, R.id.horizontalScrollView1};
        // Full screen hides the tool, action and thumbnail bars and the action bar; a touch near
        // the bottom left of the frame brings the bars back.
        monitor.findViewById(R.id.fullscreen).performClick();
        for (int bar : bars) {
            assertEquals(View.GONE, monitor.findViewById(bar).getVisibility());
        }
        assertFalse(monitor.getActionBar().isShowing());
        View frame = monitor.findViewById(R.id.screen_frame);
        touch(frame, MotionEvent.ACTION_DOWN, 2, frame.getHeight() - 2, SystemClock.uptimeMillis());
        for (int bar : bars) {
            assertEquals(View.VISIBLE, monitor.findViewById(bar).getVisibility());
        }

        DeviceThumbnailListView thumbnails = monitor.findViewById(R.id.thumbnails);
        assertEquals(0, thumbnails.getSelectedIndex());
        // The touch lands 1.5 times 82 dp from the left, converted to pixels by the display
        // density, and that point is expected to select thumbnail 1.
        float x = 1.5f * 82 * monitor.getResources().getDisplayMetrics().density;
        touch(thumbnails, MotionEvent.ACTION_DOWN, x, 5, SystemClock.uptimeMillis());
        touch(thumbnails, MotionEvent.ACTION_UP, x, 5, SystemClock.uptimeMillis());
        assertEquals(1, thumbnails.getSelectedIndex());
        // Selecting a thumbnail switches to device 1 (Shop), whose 4 channels give the 2 by 2
        // layout and hide the 4 by 4 button.
        assertEquals(1, monitor.getIntent().getIntExtra("DeviceIndex", 0));
        assertEquals(MonitorScreenLayout.TwoByTwo, screen.getLayout());
        assertEquals(View.INVISIBLE, monitor.findViewById(R.id.four_by_four).getVisibility());
        waitForCells(2, COLOR[0], COLOR[1], COLOR[2], COLOR[3]);

        // a list reloaded with fewer devices forgets the old selection
        thumbnails.reset();
        thumbnails.addThumbnail(new DeviceList(TestSupport.context()).deviceAtIndex(0));
        thumbnails.setSelectedIndex(0);
        assertEquals(0, thumbnails.getSelectedIndex());
    }

    @Test
    public void pinchAndDragZoomOnlyTheSingleView() {
        open(0);
        // The detector always reports a factor of 1.5, so each onScale call is one step of zoom
        // in.
        ScaleGestureDetector pinch = new ScaleGestureDetector(monitor, screen) {
            @Override
            public float getScaleFactor() {
                return 1.5f;
            }
        };
        screen.onScale(pinch);
        // Pinching in the grid view must not zoom.
        assertFalse(monitor.isScaled());

        Rect plain = singleView();
        // Five steps in the single view must zoom and widen the marker by more than 30 percent.
        for (int i = 0; i < 5; i++) {
            screen.onScale(pinch);
        }
        assertTrue(monitor.isScaled());
        TestSupport.waitFor("the zoom", () -> marker().width() > plain.width() * 1.3);
        Rect zoomed = marker();

        long time = SystemClock.uptimeMillis();
        // Two moves 50 px apart are expected to pan the zoomed picture, shifting the marker more
        // than 20 px to the right.
        monitor.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 100, 0));
        monitor.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 150, 100, 0));
        TestSupport.waitFor("the drag", () -> marker().left > zoomed.left + 20);
    }

    @Test
    public void zoomStaysBetweenOneAndTen() {
        open(0);
        // All 100 steps in return true; after them exactly 89 steps out succeed, and the next one
        // returns false with the view back to no zoom.
        for (int i = 0; i < 100; i++) {
            assertTrue(monitor.onMonitorScreenScale(true));
        }
        for (int i = 0; i < 89; i++) {
            assertTrue(monitor.onMonitorScreenScale(false));
        }
        assertFalse(monitor.onMonitorScreenScale(false));
        assertFalse(monitor.isScaled());
        assertFalse(monitor.onMonitorScreenScale(false));
    }

    @Test
    public void captureSavesTheShownPictureWithTheShutterSound() throws Exception {
        // Captures go through a MediaStore provider that keeps files in a temp folder. Media
        // players report a 200 ms duration, and each player created is collected so the shutter
        // sound can be checked.
        MediaStoreHost.folder = Files.createTempDirectory("media").toFile();
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open(1);
        waitForCells(2, COLOR[0], COLOR[1], COLOR[2], COLOR[3]);

        monitor.findViewById(R.id.capture).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast gives the folder and a file name made of the app name and the capture time.
        assertTrue(toast, toast.matches("DVR Capture/MobileCMS__\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        Map.Entry<Uri, ContentValues> row = MediaStoreHost.rows.entrySet().iterator().next();
        assertEquals(toast.substring("DVR Capture/".length()), row.getValue().getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        // The stored row's display name matches the toast and IS_PENDING is 0.
        assertEquals(0, (int) row.getValue().getAsInteger(MediaStore.Images.ImageColumns.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreHost.file(row.getKey()).getPath());
        assertEquals(picture().getWidth(), saved.getWidth());
        // Each of the four cells is sampled at the same point cell() uses, and the summed RGB
        // difference from the palette may be at most 29.
        for (int i = 0; i < 4; i++) {
            int x = (i % 2) * saved.getWidth() / 2 + saved.getWidth() / 8, y = (i / 2) * saved.getHeight() / 2 + saved.getHeight() / 4;
            int pixel = saved.getPixel(x, y);
            assertTrue(Math.abs(Color.red(pixel) - Color.red(COLOR[i])) + Math.abs(Color.green(pixel) - Color.green(COLOR[i]))
                    + Math.abs(Color.blue(pixel) - Color.blue(COLOR[i])) < 30);
        }
    }

    @Test
    public void ptzTurnsStopsAndGoesToAPreset() {
        open(0);
        // PTZ starts from the single view with labels off, and the control panel stays hidden
        // until the ptz button is clicked.
        Rect start = singleView();
        assertEquals(View.GONE, monitor.findViewById(R.id.ptzcontrol).getVisibility());
        monitor.findViewById(R.id.ptz).performClick();
        assertEquals(View.VISIBLE, monitor.findViewById(R.id.ptzcontrol).getVisibility());

        View right = monitor.findViewById(R.id.right);
        // Holding right for a second and then releasing must move the marker more than 20 px right
        // and then stop it, so two samples 600 ms apart must match.
        press(right, true);
        TestSupport.pause(1000);
        press(right, false);
        TestSupport.waitFor("the turn", () -> marker().left > start.left + 20);
        TestSupport.pause(600);
        Rect stopped = marker();
        TestSupport.pause(600);
        assertEquals(stopped, marker());

        // a press that the system cancels stops the camera too
        View left = monitor.findViewById(R.id.left);
        press(left, true);
        TestSupport.pause(1000);
        // An ACTION_CANCEL in place of the up event must stop the left turn the same way.
        touch(left, MotionEvent.ACTION_CANCEL, 5, 5, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        TestSupport.waitFor("the turn back", () -> marker().left < stopped.left - 20);
        TestSupport.pause(600);
        Rect cancelled = marker();
        TestSupport.pause(600);
        assertEquals(cancelled, marker());

        // an empty preset number sends nothing; a number goes to that preset
        for (String number : new String[] {"", "23"}) {
            // The preset button opens a dialog with a number field, and an empty number is
            // expected to move nothing.
            press(monitor.findViewById(R.id.preset), true);
            TestSupport.waitFor("the preset dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
            AlertDialog presetDialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(presetDialog).getView()).setText(number);
            presetDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.pause(1200); // the PTZ limiter takes a new start after about a second
        }
        Bitmap bitmap = picture();
        // The expected point sits at fixed fractions of the picture. With a 320 by 240 picture, x
        // = (int) (0.3667 * 319) = 116 and y = (int) (0.2778 * 239) = 66.
        int x = (int) ((0.1 + 0.8 * 3 / 9) * 319 * bitmap.getWidth() / 320);
        int y = (int) ((0.1 + 0.8 * 2 / 9) * 239 * bitmap.getHeight() / 240);
        TestSupport.waitFor("the preset", () -> marker().contains(x, y));
    }

    @Test
    public void twoWayAudioPushesTheMicrophoneAndPlaysWhatComesBack() {
        List<short[]> played = played();
        // The microphone source fills each read with 0x1234 every 20 ms, so that value can be
        // found in what the speaker plays.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                java.util.Arrays.fill(buffer, offset, offset + size, (short) 0x1234);
                return size;
            }
        });
        open(0);
        View talk = monitor.findViewById(R.id.btn_2wayaudio);
        assertEquals(View.GONE, talk.getVisibility());
        // The talk button starts hidden and appears once the recorder's two-way check answers.
        TestSupport.waitFor("the two-way check", () -> talk.getVisibility() == View.VISIBLE);

        touch(talk, MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
        assertEquals(monitor.getString(R.string.str_talk), ShadowToast.getTextOfLatestToast());
        // The wait ends when a played buffer starts with the microphone value, which shows the
        // sound went out and came back.
        TestSupport.waitFor("the loop-back", () -> {
            synchronized (played) {
                for (short[] samples : played) {
                    if (samples.length > 0 && samples[0] == 0x1234) {
                        return true;
                    }
                }
                return false;
            }
        });
        touch(talk, MotionEvent.ACTION_UP, 5, 5, SystemClock.uptimeMillis());
        assertEquals(monitor.getString(R.string.str_stop), ShadowToast.getTextOfLatestToast());

        // a press that ends in a cancel stops talking too
        touch(talk, MotionEvent.ACTION_DOWN, 5, 5, SystemClock.uptimeMillis());
        touch(talk, MotionEvent.ACTION_CANCEL, 5, 5, SystemClock.uptimeMillis());
        assertEquals(monitor.getString(R.string.str_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveAudioPlaysInSingleViewOnly() {
        List<short[]> played = played();
        // The opening time anchors the later pause, so the final check runs at least 3.6 s after
        // opening.
        long opened = System.currentTimeMillis();
        open(1);
        waitForCells(2, COLOR[0], COLOR[1], COLOR[2], COLOR[3]);
        TestSupport.pause(600);
        // No sound plays in the 2 by 2 view.
        assertTrue(played.isEmpty());

        monitor.findViewById(R.id.fullsize).performClick();
        // In the single view, the recorder's sound must play.
        TestSupport.waitFor("the recorder's sound", () -> !played.isEmpty());
        TestSupport.pause(Math.max(0, opened + 3600 - System.currentTimeMillis()));
        // Device 1's two-way button must still be hidden 3.6 s after opening.
        assertEquals(View.GONE, monitor.findViewById(R.id.btn_2wayaudio).getVisibility());
    }

    @Test
    public void shareSendsTheImageThenCloses() {
        String path = "content://media/external/images/media/1";
        Intent start = new Intent(TestSupport.context(), ShareCapturePopup.class).putExtra("ImagePath", path);
        // Email goes through a chooser that wraps the send intent, while message and the third
        // button target fixed packages; cancel starts nothing and returns result 1.
        int[] buttons = {R.id.share_email, R.id.share_message, R.id.share_cacaotalk, R.id.share_cancel};
        String[] packages = {null, "com.google.android.mms", "com.kakao.talk", null};
        for (int i = 0; i < buttons.length; i++) {
            ShareCapturePopup popup = Robolectric.buildActivity(ShareCapturePopup.class, start).setup().get();
            popup.findViewById(buttons[i]).performClick();
            assertTrue(popup.isFinishing());
            Intent sent = shadowOf(popup).getNextStartedActivity();
            if (buttons[i] == R.id.share_cancel) {
                assertNull(sent);
                assertEquals(1, shadowOf(popup).getResultCode());
                continue;
            }
            // Only the email intent is wrapped, so it is unwrapped before the shared checks.
            if (i == 0) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals("image/jpg", sent.getType());
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.parse(path), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void virtualDeviceShowsEachSlotInItsCell() throws Exception {
        DeviceList devices = new DeviceList(TestSupport.context());
        Device wall = new Device();
        wall.mName = "Wall";
        wall.mVirtualDevice = true;
        wall.mChannelCount = 16;
        devices.insertDevice(wall);
        // Reloaded at index 2 to get the database id the elements point at.
        wall = devices.deviceAtIndex(2);
        // Of the 32 slots only 1 and 3 are filled: slot 1 shows device 0 channel 5 and slot 3
        // shows device 1 channel 2.
        for (int slot = 0; slot < 32; slot++) {
            VirtualDeviceElement element = new VirtualDeviceElement();
            element.mRefVirtualDeviceID = wall.mDevid;
            element.mLayoutChannel = slot;
            if (slot == 1 || slot == 3) {
                element.mRefDeviceID = devices.deviceAtIndex(slot == 1 ? 0 : 1).mDevid;
                element.mDeviceChannel = slot == 1 ? 5 : 2;
            }
            devices.insertVirtualDevice(element);
        }

        open(2);
        assertEquals(MonitorScreenLayout.FourByFour, screen.getLayout());
        TestSupport.waitFor("the slots", () -> cell(1, 4) == COLOR[5] && cell(3, 4) == COLOR[2]);
        // With alpha masked off, each empty slot's cell must be black.
        assertEquals(0, cell(0, 4) & 0xFFFFFF);
        assertEquals(0, cell(2, 4) & 0xFFFFFF);

        // closing releases every slot's monitor, the idle ones too
        close();
        // The private slot monitor array is read by reflection, because every entry must be null
        // after destroy.
        Field slots = DeviceMonitorActivity.class.getDeclaredField("mVirtualDeviceMonitorList");
        slots.setAccessible(true);
        for (Object slot : (Object[]) slots.get(monitor)) {
            assertNull(slot);
        }
    }

    @Test
    public void unreachableRecorderKeepsTryingUntilItAnswers() throws Exception {
        // Device 2 points at port 7999, which the current recorder list does not name, so the
        // try-to-access dialog must stay up.
        TestSupport.store("Gone", "127.0.0.1:7999", 4, "DVR9999");
        open(2);
        AlertDialog tryToAccess = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.pause(1500);
        assertTrue(tryToAccess.isShowing());

        // Once the list names a 4-channel recorder on 7999, the monitor must connect without being
        // reopened: the dialog closes and the 2 by 2 pictures appear.
        TestSupport.rewrite(recorders, TestSupport.RECORDER + "recorder 127.0.0.1:7999\nchannels 4\n");
        TestSupport.waitFor("the connection", () -> !tryToAccess.isShowing());
        waitForCells(2, COLOR[0], COLOR[1], COLOR[2], COLOR[3]);
    }

    @Test
    public void pagingStepsByLayoutAndWraps() {
        open(0);
        // The 3 by 3 layout covers 9 channels (mask 511); on 16 channels the next page starts at
        // 16 - 9 = 7, giving mask 511 << 7, rather than at 9.
        monitor.findViewById(R.id.three_by_three).performClick();
        assertEquals(511, DeviceMonitorActivity.gChannelMask);
        swipe(false);
        assertEquals(511 << 7, DeviceMonitorActivity.gChannelMask);
        assertEquals(7, screen.getBaseChannel());
        // A further swipe wraps to the first page and leaves target channel 2.
        swipe(false);
        assertEquals(511, DeviceMonitorActivity.gChannelMask);
        assertEquals(2, DeviceMonitorActivity.gTargetChannel);
        // Full size shows the target channel alone, and three right swipes step from 2 to 1 to 0
        // and then wrap to 15.
        monitor.findViewById(R.id.fullsize).performClick();
        assertEquals(1 << 2, DeviceMonitorActivity.gChannelMask);
        swipe(true);
        swipe(true);
        swipe(true);
        assertEquals(15, DeviceMonitorActivity.gTargetChannel);
        assertEquals(1 << 15, DeviceMonitorActivity.gChannelMask);
    }

    @Test
    public void rsSerialsPageAcrossThirtyTwoChannels() throws Exception {
        // A 32-channel recorder with serial RS000032 is added and stored as device 2.
        TestSupport.rewrite(recorders, TestSupport.RECORDER + "recorder 127.0.0.1:7032\nserial RS000032\nchannels 32\n");
        TestSupport.store("Hall", "127.0.0.1:7032", 32, "RS000032");
        open(2);
        assertEquals(MonitorScreenLayout.FourByFour, screen.getLayout());
        assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);
        // A left swipe from 4 by 4 moves to channels 16 to 31, the upper 16 mask bits.
        swipe(false);
        assertEquals(16, screen.getBaseChannel());
        assertEquals(0xFFFF0000, DeviceMonitorActivity.gChannelMask);
        // Channels 16 and 17 are expected in COLOR[0] and COLOR[1] with each colour channel halved
        // and full alpha.
        waitForCells(4, 0xFF000000 | ((COLOR[0] >> 1) & 0x7F7F7F), 0xFF000000 | ((COLOR[1] >> 1) & 0x7F7F7F));
        // Another swipe wraps back to the first page.
        swipe(false);
        assertEquals(0xFFFF, DeviceMonitorActivity.gChannelMask);

        monitor.findViewById(R.id.two_by_two).performClick();
        // In 2 by 2, a right swipe from channel 0 wraps to the last page, channels 28 to 31.
        swipe(true);
        assertEquals(28, screen.getBaseChannel());
        assertEquals(0xF0000000, DeviceMonitorActivity.gChannelMask);

        // a one-letter serial pages like any other
        close();
        // Serial R on the 4-channel recorder gives a single 2 by 2 page, so the swipe lands back
        // on mask 0xF.
        TestSupport.store("Solo", "127.0.0.1:7001", 4, "R");
        open(3);
        monitor.findViewById(R.id.two_by_two).performClick();
        swipe(false);
        assertEquals(0xF, DeviceMonitorActivity.gChannelMask);
    }
}
