package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.GCM.GCMInfo;
import com.branotro.MobileCMSLib.GCM.GCMItemEditActivity;
import com.branotro.MobileCMSLib.GCM.GCMItemEditDialog;
import com.branotro.MobileCMSLib.GCM.GCMItemListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Jobs 17 and 18: device control and push settings. */
@RunWith(RobolectricTestRunner.class)
public class ControlPushJobsTest {
    /**
     * Extra recorders placed after the main one: 7002 has four channels, no alarm outputs and no
     * schedule support, while 7003, 7004 and 7005 refuse with codes 403, 503 and 400.
     */
    private static final String OTHERS = "recorder 127.0.0.1:7002\nchannels 4\nalarm-out 0\nunsupported schedule\n"
            + "recorder 127.0.0.1:7003\nrefuse 403\nrecorder 127.0.0.1:7004\nrefuse 503\nrecorder 127.0.0.1:7005\nrefuse 400\n";
    /**
     * Script file of the fake recorders, kept so that a test can rewrite it midway.
     */
    private File recorders;

    @Before
    public void setUp() {
        // Two push entries on the main recorder: one for another phone, and one still holding the
        // "Simulator" placeholder, which the list shows as unregistered.
        recorders = TestSupport.recorders(TestSupport.RECORDER
                + "push-entry OTHERPHONE1 3600 7200 3e 5 ffff 3 ffff\npush-entry Simulator 0 86400 7f ffff 0 0 1\n" + OTHERS);
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        // Every test runs as a registered phone with this token; tests that need the unregistered
        // case set "Simulator" themselves.
        GCM.gGCMDeviceID = "THISPHONE01";
    }

    /** Another client of the same recorder, to see what the app changed there. */
    private static DeviceClient client(int index) {
        // The device is read fresh from a new DeviceList at call time, so edits stored earlier in
        // the test are picked up.
        DeviceClient client = new DeviceClient();
        client.initialize();
        client.setDevice(new DeviceList(TestSupport.context()).deviceAtIndex(index));
        return client;
    }

    /**
     * Counts the shown dialogs before building, so the first new one is the access dialog; waiting
     * until it closes means the initial status query has finished.
     */
    private static DeviceControlActivity control(int index) {
        Intent intent = new Intent().putExtra("DeviceIndex", index);
        int shown = ShadowDialog.getShownDialogs().size();
        DeviceControlActivity control = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup().get();
        Dialog tryToAccess = ShadowDialog.getShownDialogs().get(shown);
        TestSupport.waitFor("the state query", () -> !tryToAccess.isShowing());
        return control;
    }

    /**
     * A control counts as on when a pixel of its bitmap background is the green #2E7D32; any other
     * colour means off.
     */
    private static boolean dialOn(View button) {
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(1, 1) == Color.parseColor("#2E7D32");
    }

    @Test
    public void controlReadsAndTogglesRecordScheduleAndAlarm() {
        // Opening from the monitor checks that its control button passes the device index; the
        // monitor is torn down before the control screen is built.
        ActivityController<DeviceMonitorActivity> monitor = TestSupport.openMonitor(0);
        monitor.get().findViewById(R.id.control).performClick();
        Intent intent = shadowOf(monitor.get()).getNextStartedActivity();
        monitor.pause().stop().destroy();
        assertEquals(DeviceControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("DeviceIndex", -1));

        DeviceControlActivity control = control(0);
        View record = control.findViewById(R.id.record);
        View schedule = control.findViewById(R.id.schedule);
        View alarm = control.findViewById(R.id.alarm);
        // The main recorder starts with recording, schedule and alarm all off.
        assertFalse(dialOn(record));
        assertFalse(dialOn(schedule));
        assertFalse(dialOn(alarm));

        record.performClick();
        schedule.performClick();
        alarm.performClick();
        assertTrue(dialOn(record));
        assertTrue(dialOn(schedule));
        assertTrue(dialOn(alarm));
        ControlStatus status = new ControlStatus();
        AlarmState state = new AlarmState();
        // A second client confirms that each click reached the recorder, not just the button
        // colour.
        DeviceClient other = client(0);
        assertEquals(DeviceClient.NoError, other.getControlStatus(status));
        other.getAlarmState(state);
        assertTrue(status.mRecordOn && status.mScheduleOn && state.alarmIsActive());

        record.performClick();
        assertFalse(dialOn(record));
        other.getControlStatus(status);
        assertFalse(status.mRecordOn);

        // another client turns recording on; asking for it again answers 304, which shows nothing
        assertEquals(DeviceClient.NoError, other.startRecord());
        // Counting toasts before and after shows the click raised none; the dial is still expected
        // to read off.
        int toasts = ShadowToast.shownToastCount();
        record.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(dialOn(record));
    }

    @Test
    public void controlRefusalsToastAsTheCodeSays() throws Exception {
        // Shop is stored second, at index 1, on the recorder with no alarm outputs and no schedule
        // support.
        TestSupport.store("Shop", "127.0.0.1:7002", 4, "DVR0004");
        DeviceControlActivity control = control(1);
        control.findViewById(R.id.alarm).performClick();
        assertEquals(control.getString(R.string.str_alarm_out_can_not_be_controlled), ShadowToast.getTextOfLatestToast());
        control.findViewById(R.id.schedule).performClick();
        assertEquals(control.getString(R.string.str_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(dialOn(control.findViewById(R.id.schedule)));

        // Rewriting the script to the main recorder alone drops 7002, so the next record click is
        // expected to toast the control-failed text.
        TestSupport.rewrite(recorders, TestSupport.RECORDER);
        control.findViewById(R.id.record).performClick();
        assertEquals(control.getString(R.string.str_control_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialOn(control.findViewById(R.id.record)));
    }

    @Test
    public void failedFirstQueryAlertsAndCloses() {
        // A device on the main recorder with a wrong password, stored at index 1 after Yard.
        Device wrong = new Device();
        wrong.mName = "Wrong";
        wrong.setHost("127.0.0.1:7000");
        wrong.mUsername = "admin";
        wrong.mPassword = "bad";
        new DeviceList(TestSupport.context()).insertDevice(wrong);
        TestSupport.store("Forbidden", "127.0.0.1:7003", 4, "S3");
        TestSupport.store("Busy", "127.0.0.1:7004", 4, "S4");
        // Nothing is described at port 7999, so this device cannot be reached at all.
        TestSupport.store("Gone", "127.0.0.1:7999", 4, "S5");
        TestSupport.store("Old", "127.0.0.1:7005", 4, "S6");
        // Expected alerts for indexes 1 to 5 in storage order: wrong password, 403, 503,
        // unreachable, 400.
        int[] messages = {R.string.str_authentication_error, R.string.str_forbidden, R.string.str_exeed_connection_limit,
            R.string.str_access_failed, R.string.str_not_support};
        for (int i = 0; i < 5; i++) {
            int shown = ShadowDialog.getShownDialogs().size();
            DeviceControlActivity control = control(i + 1);
            // one alert over the access dialog, and the screen stays until it is read
            assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(control.getString(messages[i]), shadowOf(alert).getMessage().toString());
            assertFalse(control.isFinishing());
            // Only pressing OK closes the screen; the looper must idle so the click's work runs
            // before isFinishing is read.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(control.isFinishing());
        }
    }

    @Test
    public void pushListReadsEditsAndWritesTheRecordersEntries() {
        DeviceList devices = new DeviceList(TestSupport.context());
        Device yard = devices.deviceAtIndex(0);
        // Yard gets motion push support, while Shop is stored at index 1 without push support so
        // that it hits the refusal toast.
        yard.mSupport.fgPushEventMotion = true;
        devices.updateDevice(yard);
        Device shop = new Device();
        shop.mName = "Shop";
        shop.mSupport.fgPushNoti = false;
        devices.insertDevice(shop);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Context item 10 at position 1 asks for Shop's push settings. With a registered token it
        // is refused for lacking support; with the placeholder token the unregistered-phone
        // refusal comes instead.
        list.onContextItemSelected(TestSupport.contextItem(10, 1));
        assertEquals(list.getString(R.string.str_this_device_is_not_support_push_alarm), ShadowToast.getTextOfLatestToast());
        GCM.gGCMDeviceID = "Simulator";
        list.onContextItemSelected(TestSupport.contextItem(10, 1));
        assertEquals(list.getString(R.string.str_phone_is_not_registered_in_google_server), ShadowToast.getTextOfLatestToast());
        GCM.gGCMDeviceID = "THISPHONE01";

        // Position 0 opens Yard's push settings only after a confirming alert is accepted.
        list.onContextItemSelected(TestSupport.contextItem(10, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(GCMItemListActivity.class.getName(), intent.getComponent().getClassName());

        GCMItemListActivity push = Robolectric.buildActivity(GCMItemListActivity.class, intent).setup().get();
        ListView entries = push.findViewById(R.id.gcmitem_list_view);
        // Entries load in the background; waiting for both the count and the first row's text
        // avoids reading rows before they are filled.
        TestSupport.waitFor("the entries", () -> entries.getAdapter().getCount() == 2
                && TestSupport.text(entries.getAdapter().getView(0, null, entries), R.id.gcmitem_cell_to_whom).equals("To Other Phone"));
        View first = entries.getAdapter().getView(0, null, entries);
        // 3600 and 7200 seconds show as 01:00 ~ 02:00, the repeat mask 3e gives Monday to Friday,
        // and the motion mask 5 gives channels 01 and 03.
        assertEquals("01:00 ~ 02:00", TestSupport.text(first, R.id.gcmitem_cell_when));
        assertEquals("Mon  Tue Wed Thu Fri ", TestSupport.text(first, R.id.gcmitem_cell_repeat));
        assertTrue(TestSupport.text(first, R.id.gcmitem_cell_motion).startsWith("Motion: 01   03 "));
        assertEquals("To UnRegistered Device", TestSupport.text(entries.getAdapter().getView(1, null, entries), R.id.gcmitem_cell_to_whom));

        push.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        Intent add = shadowOf(push).getNextStartedActivityForResult().intent;
        // GCMIndex -1 marks a new entry rather than an edit.
        assertEquals(-1, add.getIntExtra("GCMIndex", 0));
        GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, add).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.gcm_id_edit_motion_layer).getVisibility());
        edit.findViewById(R.id.gcm_id_edit_motion_button).performClick();
        GCMItemEditDialog dialog = (GCMItemEditDialog) ShadowDialog.getLatestDialog();
        // The channel dialog offers buttons 0 to 15 and hides the seventeenth.
        assertEquals(View.GONE, dialog.findViewById(R.id.gcm_id_dia_button_16).getVisibility());
        // Checking only button 1 selects channel 02, mask 0x2, which the motion label then shows.
        for (int i = 0; i < 16; i++) {
            int id = edit.getResources().getIdentifier("gcm_id_dia_button_" + i, "id", edit.getPackageName());
            ((CheckBox) dialog.findViewById(id)).setChecked(i == 1);
        }
        dialog.findViewById(R.id.gcm_id_dia_ok).performClick();
        assertTrue(TestSupport.text(edit.getWindow().getDecorView(), R.id.gcm_id_edit_motion_label).startsWith("Motion:   02 "));
        edit.findViewById(R.id.gcmitem_edit_done).performClick();
        // Result code 1 from the editor makes the list take the entry; the test passes the
        // editor's result intent back by hand.
        assertEquals(1, shadowOf(edit).getResultCode());
        shadowOf(push).receiveResult(add, 1, shadowOf(edit).getResultIntent());
        assertEquals(3, entries.getAdapter().getCount());

        // Context item 1 at position 0 edits the first entry, and its intent carries that entry's
        // index and phone ID.
        push.onContextItemSelected(TestSupport.contextItem(1, 0));
        Intent change = shadowOf(push).getNextStartedActivityForResult().intent;
        assertEquals(0, change.getIntExtra("GCMIndex", -1));
        assertEquals("OTHERPHONE1", change.getStringExtra("DeviceID"));
        edit = Robolectric.buildActivity(GCMItemEditActivity.class, change).setup().get();
        assertTrue(TestSupport.text(edit.getWindow().getDecorView(), R.id.gcm_id_edit_motion_label).startsWith("Motion: 01   03 "));
        edit.findViewById(R.id.gcmitem_edit_done).performClick();
        shadowOf(push).receiveResult(change, 1, shadowOf(edit).getResultIntent());
        push.onContextItemSelected(TestSupport.contextItem(2, 0));
        assertEquals(2, entries.getAdapter().getCount());

        push.findViewById(R.id.gcmitem_list_button_done).performClick();
        // Done uploads the list in the background; the test waits for the activity to finish
        // before reading the recorder back.
        TestSupport.waitFor("the upload", push::isFinishing);
        assertEquals(1, shadowOf(push).getResultCode());
        // The recorder is expected to hold this phone's new entry first and the edited OTHERPHONE1
        // entry second, with its start time and mask unchanged.
        ArrayList<GCMInfo> stored = new ArrayList<>();
        client(0).getGCMInfo(stored);
        assertEquals(2, stored.size());
        assertEquals("THISPHONE01", stored.get(0).mDeviceID);
        assertEquals(0x2, stored.get(0).mVChListForMotion);
        assertEquals(0xFFFF, stored.get(0).mVChListForVLoss);
        assertEquals("OTHERPHONE1", stored.get(1).mDeviceID);
        assertEquals(3600, stored.get(1).mStartTime);
        assertEquals(0x5, stored.get(1).mVChListForMotion);
    }
    @Test
    public void pushListCancelKeepsTheRecorderAndRefusesAnEleventhEntry() {
        // Eleven entries fill the recorder, so adding is refused with a toast and no editor opens.
        StringBuilder many = new StringBuilder(TestSupport.RECORDER);
        for (int i = 0; i < 11; i++) {
            many.append("push-entry PHONE").append(i).append("0000 0 60 7f 1 1 1 1\n");
        }
        TestSupport.recorders(many.toString());
        Intent intent = new Intent().putExtra("DeviceIndex", 0);
        GCMItemListActivity push = Robolectric.buildActivity(GCMItemListActivity.class, intent).setup().get();
        ListView entries = push.findViewById(R.id.gcmitem_list_view);
        TestSupport.waitFor("the entries", () -> entries.getAdapter().getCount() == 11);
        push.findViewById(R.id.gcmitem_list_button_addnew).performClick();
        assertEquals(push.getString(R.string.str_no_more_push), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(push).getNextStartedActivityForResult());

        // A deletion followed by Cancel must not reach the recorder, which still holds all eleven
        // entries.
        push.onContextItemSelected(TestSupport.contextItem(2, 0));
        push.findViewById(R.id.gcmitem_list_button_cancel).performClick();
        assertTrue(push.isFinishing());
        ArrayList<GCMInfo> stored = new ArrayList<>();
        client(0).getGCMInfo(stored);
        assertEquals(11, stored.size());
    }

    @Test
    public void editorShowsSupportedKindsAndKeepsStartBeforeEnd() {
        Device limited = new Device();
        limited.mName = "Limited";
        limited.mSupport.fgPushEventMotion = true;
        new DeviceList(TestSupport.context()).insertDevice(limited);
        // Edits entry 0 of Limited, at index 1, with a start of 36000 and an end of 43200 seconds,
        // that is 10:00 to 12:00.
        Intent intent = new Intent().putExtra("DeviceIndex", 1).putExtra("GCMIndex", 0)
                .putExtra("GCM_START_TIME", 36000).putExtra("GCM_END_TIME", 43200);
        GCMItemEditActivity edit = Robolectric.buildActivity(GCMItemEditActivity.class, intent).setup().get();
        // Limited supports only motion, so the other three kinds are INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.gcm_id_edit_motion_layer).getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.gcm_id_edit_vloss_layer).getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.gcm_id_edit_alarm_in_layer).getVisibility());
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.gcm_id_edit_system_layer).getVisibility());
        TextView start = edit.findViewById(R.id.gcmitem_edit_starttime);
        TextView end = edit.findViewById(R.id.gcmitem_edit_endtime);

        // The pickers keep start before end. A start of 13:30 pushes the end to 13:31, and an end
        // of 09:00 pulls the start to 08:59. An end of 00:00 is raised to 00:01 with the start at
        // 00:00, and a start of 23:59 gives an end of 24:00.
        pick(edit, start, 13, 30);
        assertEquals("13:30 ", start.getText().toString());
        assertEquals("13:31 ", end.getText().toString());
        pick(edit, end, 9, 0);
        assertEquals("08:59 ", start.getText().toString());
        pick(edit, end, 0, 0);
        assertEquals("00:00 ", start.getText().toString());
        assertEquals("00:01 ", end.getText().toString());
        pick(edit, start, 23, 59);
        assertEquals("24:00 ", end.getText().toString());

        // The weekly dialog reuses the same buttons, with index 6 labelled Saturday and the rest
        // from 7 hidden; Cancel leaves the mask at 0x7F.
        edit.findViewById(R.id.gcm_id_edit_repeat_button).performClick();
        GCMItemEditDialog week = (GCMItemEditDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.str_gcm_sat), ((CheckBox) week.findViewById(R.id.gcm_id_dia_button_6)).getText().toString());
        assertEquals(View.GONE, week.findViewById(R.id.gcm_id_dia_button_7).getVisibility());
        week.findViewById(R.id.gcm_id_dia_cancel).performClick();
        edit.findViewById(R.id.gcmitem_edit_done).performClick();
        Intent result = shadowOf(edit).getResultIntent();
        // Times travel as seconds of the day: 23:59 is 86340 and 24:00 is 86400.
        assertEquals(86340, result.getIntExtra("GCM_START_TIME", 0));
        assertEquals(86400, result.getIntExtra("GCM_END_TIME", 0));
        assertEquals(0x7F, result.getIntExtra("GCM_REPEAT_WEEK", 0));
    }

    /** Opens a time button's picker, sets a time and presses its OK button. */
    private static void pick(GCMItemEditActivity edit, View button, int hour, int minute) {
        // Idling after OK runs any work posted by the button before the labels are read.
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushEntryTextsFollowTheMasks() {
        // Channel and alarm-in counts of 4 and 2 set the default masks to 0xF and 0x3, with every
        // weekday (0x7F) and the current token.
        Device device = new Device();
        device.mName = "Yard";
        device.mChannelCount = 4;
        device.mAlarmInCount = 2;
        GCMInfo info = new GCMInfo(device);
        assertEquals(0xF, info.mVChListForMotion);
        assertEquals(0x3, info.mChListForAlarmIn);
        assertEquals(0x7F, info.mRepeatListForWeek);
        assertEquals("THISPHONE01", info.mDeviceID);
        // The extra key is expected to end with the device name in brackets.
        assertTrue(info.mExtraKey.endsWith(" DeviceName[Yard]"));
        assertEquals("To This Phone", info.getToWhom());
        assertEquals("Motion: 01 02 03 04 ", info.getMotionString());
        assertEquals("Sun Mon  Tue Wed Thu Fri Sat ", info.getRepeatString());
        assertEquals("System: YES", info.getSystemString());

        // Worked masks: motion 0x5 lists 01 and 03 with gaps for 02 and 04. Weekday 0x41 sets bits
        // 0 and 6, Sunday and Saturday. 3725 s shows as 01:02 because seconds are dropped, and a
        // negative end shows 00:00.
        info.mVChListForMotion = 0x5;
        info.mVChListForVLoss = 0x2;
        info.mChListForAlarmIn = 0x2;
        info.mFlagListForSystem = 0x10000;
        info.mRepeatListForWeek = 0x41;
        info.mStartTime = 3725;
        info.mEndTime = -5;
        info.mDeviceID = "Simulator";
        assertEquals("Motion: 01   03   ", info.getMotionString());
        assertEquals("VLoss:  02   ", info.getVLossString());
        assertEquals("Alarm In:  02 ", info.getAlarmInString());
        assertEquals("System: NO", info.getSystemString());
        assertEquals("Sun Sat ", info.getRepeatString());
        assertEquals("01:02 ~ 00:00", info.getToWhenString());
        // "Simulator" reads as unregistered, this phone's token as this phone, and any other ID as
        // another phone.
        assertEquals("To UnRegistered Device", info.getToWhom());
        info.mDeviceID = "SOMEONEELSE";
        assertEquals("To Other Phone", info.getToWhom());
    }
}
