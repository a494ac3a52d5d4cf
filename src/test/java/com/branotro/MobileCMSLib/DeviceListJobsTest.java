/*
 * Drives the device list, device editor, easy connection screen and virtual device editor as
 * Robolectric activities, using the recorders that TestSupport.recorders describes. Each test then
 * checks both the screens and the rows DeviceList holds. An editor save queries a recorder on
 * another thread, so tests poll with TestSupport.waitFor until the activity finishes or an alert
 * shows. Opening the list starts an address refresh thread, and openList waits that thread out
 * before any test reads rows. Dialog buttons run their work through the main looper, which click
 * idles after each press.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branotro.MobileCMSLib.VirtualDeviceInfo.VirtualDeviceInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2 to 8: device list, add, edit, delete, easy connection, address refresh, virtual editor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    /**
     * This uses the same database as the activities, so tests can seed rows and check what a
     * screen stored.
     */
    private final DeviceList devices = new DeviceList(TestSupport.context());

    @Before
    public void setUp() {
        // The lite version flag and package name set here decide whether the list shows its
        // advertisement and which store link it opens.
        MobileCMSLib.gLiteVersion = MobileCMSLib.LITE_VERSION;
        MobileCMSLib.gAppName = "MobileCMS";
        MobileCMSLib.gPackageName = "com.branotro.MobileCMS";
        // Adds a recorder on port 7010 whose model line marks it as a front end that answers with
        // a list of cars, each given as an id and a name.
        TestSupport.recorders(TestSupport.RECORDER + "recorder 127.0.0.1:7010\nmodel FRONTEND-HTTP\nserial FE01\n"
                + "car BUS7 Bus seven\ncar BUS9 Bus nine\n");
    }

    private DeviceListActivity openList() {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // Waiting for the address refresh thread to end keeps it from rewriting rows while a test
        // reads or changes them.
        TestSupport.waitFor("address refresh", () -> !list.mUnpnThread.isAlive());
        return list;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String lastAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown since the last reset, so the comparisons below
        // fail instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the work posted by the button's listener run before the test
        // checks the database.
        shadowOf(Looper.getMainLooper()).idle();
    }
    /**
     * Builds the editor from the given intent and fills every field; the user name is always
     * admin.
     */
    private DeviceInfoActivity editor(Intent intent, String name, String host, String port, String password) {
        DeviceInfoActivity editor = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        type(editor, R.id.device_info_name, name);
        type(editor, R.id.device_info_host, host);
        type(editor, R.id.device_info_port, port);
        type(editor, R.id.device_info_username, "admin");
        type(editor, R.id.device_info_password, password);
        return editor;
    }

    @Test
    public void listShowsDevicesVersionAndTheLiteAd() {
        // Yard is stored through TestSupport, and its title is expected to carry the push suffix;
        // Shop and Wall have push support turned off.
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        Device plain = new Device();
        plain.mName = "Shop";
        plain.mSerial = "SHOP01";
        plain.mSupport.fgPushNoti = false;
        devices.insertDevice(plain);
        Device virtual = new Device();
        virtual.mName = "Wall";
        virtual.mVirtualDevice = true;
        virtual.mSupport.fgPushNoti = false;
        devices.insertDevice(virtual);

        DeviceListActivity list = openList();
        ListView listView = list.findViewById(android.R.id.list);
        View yard = listView.getAdapter().getView(0, null, listView);
        assertEquals("Yard(push)", TestSupport.text(yard, R.id.device_list_title));
        assertEquals("127.0.0.1:7000", TestSupport.text(yard, R.id.device_list_detail));
        // Shop has no host, so its detail line is expected to fall back to its serial.
        View shop = listView.getAdapter().getView(1, null, listView);
        assertEquals("Shop", TestSupport.text(shop, R.id.device_list_title));
        assertEquals("SHOP01", TestSupport.text(shop, R.id.device_list_detail));
        assertEquals("Wall(virtual)", TestSupport.text(listView.getAdapter().getView(2, null, listView), R.id.device_list_title));
        assertEquals("6.4.4", TestSupport.text(list.getWindow().getDecorView(), R.id.id_app_version));

        // With the lite version flag set, the advertisement shows and opens the store page of the
        // package name plus .pro.
        View ad = list.findViewById(R.id.advertisement);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.branotro.MobileCMS.pro", store.getDataString());
    }

    @Test
    public void addQueriesStoresAndRefreshesTheList() {
        DeviceListActivity list = openList();
        // Menu item 1 is expected to start the editor for a result.
        assertTrue(shadowOf(list).clickMenuItem(1));
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DeviceInfoActivity.class.getName(), started.intent.getComponent().getClassName());

        DeviceInfoActivity editor = editor(started.intent, "Yard", "127.0.0.1", "7000", "1234");
        editor.findViewById(R.id.done).performClick();
        // Saving queries the recorder on another thread, and the editor finishes with result code
        // 1 only after the reply is stored.
        TestSupport.waitFor("the query", editor::isFinishing);
        assertEquals(1, shadowOf(editor).getResultCode());

        // Channel count, serial, alarm outputs and the support and privilege flags come from the
        // recorder's reply, not from the typed fields.
        Device stored = devices.deviceAtIndex(0);
        assertEquals("Yard", stored.mName);
        assertEquals(16, stored.mChannelCount);
        assertEquals("DVR0001", stored.mSerial);
        assertEquals(1, stored.mAlarmOutCount);
        assertTrue(stored.mSupport.fgPushNoti);
        assertTrue(stored.mSupport.fgPushEventAlarmIn);
        assertTrue(stored.mPrivilege.fgPTZ);

        // Passing the result to the list is expected to reload its adapter from the database.
        shadowOf(list).receiveResult(started.intent, 1, null);
        ListView listView = list.findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void addRefusesEmptyFieldsAndAlertsFailedQueries() {
        // The checks run in a fixed order (name, host, user name, password), each with its own
        // alert, and each step fills in only the field the last alert named.
        DeviceInfoActivity editor = editor(new Intent(), "", "", "7000", "");
        View done = editor.findViewById(R.id.done);
        done.performClick();
        assertEquals(editor.getString(R.string.str_empty_device_name), lastAlert());
        type(editor, R.id.device_info_name, "Yard");
        done.performClick();
        assertEquals(editor.getString(R.string.str_empty_host), lastAlert());
        type(editor, R.id.device_info_host, "127.0.0.1");
        type(editor, R.id.device_info_username, "");
        done.performClick();
        assertEquals(editor.getString(R.string.str_empty_username), lastAlert());
        type(editor, R.id.device_info_username, "admin");
        done.performClick();
        assertEquals(editor.getString(R.string.str_empty_password), lastAlert());

        // A wrong password must bring the authentication alert and port 7999 the access failed
        // alert; neither case finishes the editor or stores a row.
        type(editor, R.id.device_info_password, "wrong");
        done.performClick();
        TestSupport.waitFor("the 401", () -> editor.getString(R.string.str_authentication_error).equals(lastAlert()));
        type(editor, R.id.device_info_port, "7999");
        type(editor, R.id.device_info_password, "1234");
        done.performClick();
        TestSupport.waitFor("the failure", () -> editor.getString(R.string.str_access_failed).equals(lastAlert()));
        assertFalse(editor.isFinishing());
        assertEquals(0, devices.count());
    }

    @Test
    public void frontendRecorderGoesThroughTheCarList() {
        DeviceInfoActivity editor = editor(new Intent(), "Depot", "127.0.0.1", "7010", "1234");
        editor.findViewById(R.id.done).performClick();
        // The front end recorder answers with its cars in a list dialog, so the wait ends only
        // once that dialog has a list view.
        TestSupport.waitFor("the car list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ShadowAlertDialog cars = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Each car item reads as its id and name joined by a comma, and choosing the second item
        // stores its id as the serial.
        assertEquals("BUS9,Bus nine", cars.getItems()[1].toString());
        cars.clickOnItem(1);
        TestSupport.waitFor("the car query", editor::isFinishing);
        assertEquals("BUS9", devices.deviceAtIndex(0).mSerial);
    }

    @Test
    public void editUpdatesTheStoredRow() {
        Device stored = TestSupport.store("Yard", "127.0.0.1:7000", 4, "OLD");
        DeviceListActivity list = openList();
        // Context item 1 on position 0 is expected to open the editor for that device, passing its
        // index as DeviceIndex.
        assertTrue(list.onContextItemSelected(TestSupport.contextItem(1, 0)));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(0, intent.getIntExtra("DeviceIndex", -1));

        DeviceInfoActivity editor = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        // The editor fills its fields from the stored row, with the port shown apart from the
        // host.
        assertEquals("Yard", ((EditText) editor.findViewById(R.id.device_info_name)).getText().toString());
        assertEquals("7000", ((EditText) editor.findViewById(R.id.device_info_port)).getText().toString());
        type(editor, R.id.device_info_name, "Front yard");
        editor.findViewById(R.id.done).performClick();
        TestSupport.waitFor("the update", editor::isFinishing);

        assertEquals(1, devices.count());
        Device updated = devices.deviceAtIndex(0);
        // The rank is kept, while the recorder's reply replaces serial OLD and 4 channels with
        // DVR0001 and 16.
        assertEquals(stored.mRank, updated.mRank);
        assertEquals("Front yard", updated.mName);
        assertEquals("DVR0001", updated.mSerial);
        assertEquals(16, updated.mChannelCount);
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnConfirm() {
        TestSupport.store("Yard", "127.0.0.1:7000", 4, "S1");
        // The second row is a virtual device with one element pointing at the first, so deleting
        // it must also clear that element.
        TestSupport.store("Wall", "", 16, " ");
        Device wall = devices.deviceAtIndex(1);
        VirtualDeviceElement element = new VirtualDeviceElement();
        element.mRefVirtualDeviceID = wall.mDevid;
        element.mRefDeviceID = devices.deviceAtIndex(0).mDevid;
        devices.insertVirtualDevice(element);
        DeviceListActivity list = openList();

        // Context item 2 on position 1 asks for confirmation, and the negative button must leave
        // both rows.
        list.onContextItemSelected(TestSupport.contextItem(2, 1));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, devices.count());

        list.onContextItemSelected(TestSupport.contextItem(2, 1));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, devices.count());
        assertEquals("Yard", devices.deviceAtIndex(0).mName);
        assertEquals(-1, devices.virtualDeviceAtIndex(wall.mDevid, 0).mVirtualDeviceElementID);
    }

    @Test
    public void easyConnectionFillsTheEditorAndRefusesUnknownIds() {
        DeviceInfoActivity editor = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        editor.findViewById(R.id.device_info_easy_connection).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The easy connection screen is started for a result under request code 1001.
        assertEquals(1001, started.requestCode);
        assertEquals(SimpleConnectorActivity.class.getName(), started.intent.getComponent().getClassName());

        SimpleConnectorActivity connector = Robolectric.buildActivity(SimpleConnectorActivity.class, started.intent).setup().get();
        EditText id = connector.findViewById(R.id.easy_connection_uniqueid);
        // The ids AB and NOSUCH must each bring the try-to-access alert and leave the screen open;
        // resetting the shadow alerts makes the next pass wait for a fresh alert.
        for (String bad : new String[] {"AB", "NOSUCH"}) {
            id.setText(bad);
            connector.findViewById(R.id.easy_connection_done).performClick();
            TestSupport.waitFor("the refusal", () -> connector.getString(R.string.str_try_to_access).equals(lastAlert()));
            assertFalse(connector.isFinishing());
            ShadowAlertDialog.reset();
        }
        // a refusal that comes after cancel alerts nothing
        SimpleConnectorActivity cancelled = Robolectric.buildActivity(SimpleConnectorActivity.class, started.intent).setup().get();
        ((EditText) cancelled.findViewById(R.id.easy_connection_uniqueid)).setText("AB");
        // The cancel follows the done click at once, so the refusal arrives after the screen was
        // cancelled; the pause gives it time to arrive.
        cancelled.findViewById(R.id.easy_connection_done).performClick();
        cancelled.findViewById(R.id.easy_connection_cancel).performClick();
        TestSupport.pause(300);
        assertNull(lastAlert());
        // The first screen, still open, is reused, and the id typed in lower case comes back in
        // upper case.
        id.setText("easy16");
        connector.findViewById(R.id.easy_connection_done).performClick();
        TestSupport.waitFor("the lookup", connector::isFinishing);
        assertEquals(1, shadowOf(connector).getResultCode());

        shadowOf(editor).receiveResult(started.intent, 1, shadowOf(connector).getResultIntent());
        assertEquals("EASY16", ((EditText) editor.findViewById(R.id.easy_connection_id)).getText().toString());
        // Once an easy connection id is set, the host and port fields are hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.device_info_host_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.device_info_port_layout).getVisibility());

        type(editor, R.id.device_info_name, "Yard");
        type(editor, R.id.device_info_username, "admin");
        type(editor, R.id.device_info_password, "1234");
        editor.findViewById(R.id.done).performClick();
        TestSupport.waitFor("the query", editor::isFinishing);
        Device stored = devices.deviceAtIndex(0);
        // The save resolves the id to the recorder's address and stores it with the hole
        // connection type and the id.
        assertEquals(Device.CONNECTIONTYPE_HOLE, stored.mConnectionType);
        assertEquals("EASY16", stored.mEasyConnection);
        assertEquals("127.0.0.1:7000", stored.mHost);
        assertEquals(16, stored.mChannelCount);
    }

    @Test
    public void openingTheListRefreshesEasyConnectionAddresses() {
        // Only the device with an easy connection id and the hole type is expected to have its
        // address replaced when the list opens.
        Device device = new Device();
        device.mName = "Moved";
        device.setHost("127.0.0.1:6000");
        device.mEasyConnection = "EASY16";
        device.mConnectionType = Device.CONNECTIONTYPE_HOLE;
        devices.insertDevice(device);
        TestSupport.store("Plain", "127.0.0.1:6001", 4, "S1");

        openList();
        Device moved = devices.deviceAtIndex(0);
        // The refresh rewrites both the host string and the port, 6000 becoming 7000, while the
        // plain device keeps its 6001 address.
        assertEquals("127.0.0.1:7000", moved.mHost);
        assertEquals(7000, moved.mPort);
        assertEquals("127.0.0.1:6001", devices.deviceAtIndex(1).mHost);
    }

    @Test
    public void virtualEditorStoresSlotsAndRefusesEmptyOnes() {
        TestSupport.store("Yard", "127.0.0.1:7000", 16, "DVR0001");
        VirtualDeviceInfoActivity editor = Robolectric.buildActivity(VirtualDeviceInfoActivity.class).setup().get();
        ListView slots = editor.findViewById(R.id.virtual_device_info_list);
        View done = editor.findViewById(R.id.virtual_device_info_done);

        // With no slot filled, done shows a toast instead of saving, and idling 600 ms lets the
        // toast appear.
        done.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(editor.getString(R.string.str_no_more_virtual_device_ch), ShadowToast.getTextOfLatestToast());

        // Slot 2's add button opens a device chooser, where item 0 is Yard, and then a channel
        // chooser whose fourth item is CH4.
        View slot = slots.getAdapter().getView(2, null, slots);
        slot.findViewById(R.id.view_virtual_device_info_item_add_or_remove).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CH4", shadowOf(channels).getItems()[3].toString());
        shadowOf(channels).clickOnItem(3);

        // A filled slot without a name brings the empty name toast and keeps the editor open.
        done.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(editor.getString(R.string.str_virtual_device_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, R.id.viritual_device_info_list_title, "Wall");
        // Once a name is typed, done saves and finishes with no wait.
        done.performClick();
        assertTrue(editor.isFinishing());
        // The virtual device is stored after Yard, at index 1.
        Device wall = devices.deviceAtIndex(1);
        assertTrue(wall.mVirtualDevice);
        assertEquals("Wall", wall.mName);

        // Reopening with DeviceIndex 1 loads the stored slots: slot 2 shows Yard and CH 4, and the
        // empty slot 0 shows no device.
        Intent reopen = new Intent().putExtra("DeviceIndex", 1);
        VirtualDeviceInfoActivity again = Robolectric.buildActivity(VirtualDeviceInfoActivity.class, reopen).setup().get();
        ListView list = again.findViewById(R.id.virtual_device_info_list);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Yard", TestSupport.text(row, R.id.virtual_device_info_item_title_device));
        assertEquals("CH 4", TestSupport.text(row, R.id.virtual_device_info_item_title_channel));
        assertEquals("", TestSupport.text(list.getAdapter().getView(0, null, list), R.id.virtual_device_info_item_title_device));
        // Drains the work the reopened editor posted, so that it runs within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
