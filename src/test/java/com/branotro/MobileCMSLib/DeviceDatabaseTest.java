/*
 * Exercises DeviceList storage against the Robolectric SQLite database. A device saved with
 * insertDevice is read back field by field, and updateDevice must rewrite its row in place.
 * deleteDevice must drop a virtual device together with its element rows. A row written with only
 * the earliest columns must gain the later columns once a DeviceList is built. Each test stores
 * rows through TestSupport or a DeviceList and reads them back through a DeviceList.
 */
package com.branotro.MobileCMSLib;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The database layer that the list, editor and monitor jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDatabaseTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own list on the context
     * TestSupport hands out.
     */
    private final DeviceList list = new DeviceList(TestSupport.context());

    @Test
    public void insertRanksAfterLastRowAndKeepsEveryFlag() {
        // A first row is stored so that the new device must rank after it: rank 2, read back at
        // index 1.
        TestSupport.store("first", "10.0.0.1:7000", 4, "S1");
        Device device = new Device();
        device.mName = "second";
        device.setHost("10.0.0.2:8000");
        device.mSerial = "G123";
        device.mEasyConnection = "EASY";
        device.mConnectionType = 2;
        device.mCustomMode = 30;
        device.mAlarmInCount = 3;
        device.mAlarmOutCount = 2;
        device.mVirtualDevice = true;
        device.mSupport.fgPushNoti = false;
        device.mSupport.fgPushEventVLoss = true;
        device.mPrivilege.fgPTZ = false;
        device.mPrivilege.fgPushNoti = true;
        device.mUserNoti.fgNewFreature_More = false;
        assertTrue(list.insertDevice(device));
        assertEquals(2, device.mRank);

        Device read = list.deviceAtIndex(1);
        assertEquals("second", read.mName);
        assertEquals("10.0.0.2", read.mHostname);
        assertEquals(8000, read.mPort);
        assertEquals("G123", read.mSerial);
        assertEquals("EASY", read.mEasyConnection);
        assertEquals(2, read.mConnectionType);
        assertEquals(30, read.mCustomMode);
        assertEquals(3, read.mAlarmInCount);
        assertEquals(2, read.mAlarmOutCount);
        assertTrue(read.mVirtualDevice);
        assertFalse(read.mSupport.fgPushNoti);
        assertTrue(read.mSupport.fgPushEventVLoss);
        // Flags this test never set must come back with their defaults: motion push off, and the
        // menu privilege and push-service notice on.
        assertFalse(read.mSupport.fgPushEventMotion);
        assertFalse(read.mPrivilege.fgPTZ);
        assertTrue(read.mPrivilege.fgPushNoti);
        assertTrue(read.mPrivilege.fgMenu);
        assertFalse(read.mUserNoti.fgNewFreature_More);
        assertTrue(read.mUserNoti.fgNewFeaturePushService);
    }

    @Test
    public void updateRewritesTheSameRow() {
        Device stored = TestSupport.store("dvr", "10.0.0.1:7000", 4, "S1");
        // The row is read back so that the device carries the database id that updateDevice and
        // deviceWithID key on.
        Device device = list.deviceAtIndex(0);
        device.mName = "renamed";
        device.setHost("10.0.0.9:9000");
        device.mChannelCount = 8;
        assertTrue(list.updateDevice(device));

        assertEquals(1, list.count());
        Device read = list.deviceWithID(device.mDevid);
        assertEquals("renamed", read.mName);
        assertEquals("10.0.0.9:9000", read.mHost);
        assertEquals(8, read.mChannelCount);
        // An update keeps the rank the row was given when it was stored.
        assertEquals(stored.mRank, read.mRank);
    }

    @Test
    public void deleteRemovesTheVirtualElementsFirst() {
        TestSupport.store("real", "10.0.0.1:7000", 4, "S1");
        // The virtual device has no host, 16 channels and a one-space serial, and the next line
        // reloads it to get its database id.
        Device virtual = TestSupport.store("virtual", "", 16, " ");
        virtual = list.deviceAtIndex(1);
        // Three elements tie layout channels 0 to 2 of the virtual device to the same channels of
        // the real device.
        for (int i = 0; i < 3; i++) {
            VirtualDeviceElement element = new VirtualDeviceElement();
            element.mRefVirtualDeviceID = virtual.mDevid;
            element.mRefDeviceID = list.deviceAtIndex(0).mDevid;
            element.mDeviceChannel = i;
            element.mLayoutChannel = i;
            assertTrue(list.insertVirtualDevice(element));
        }
        assertEquals(2, list.virtualDeviceAtIndex(virtual.mDevid, 2).mDeviceChannel);

        assertTrue(list.deleteDevice(virtual));
        assertEquals(1, list.count());
        // Once the elements are gone, the lookup returns an element with id -1 rather than null.
        assertEquals(-1, list.virtualDeviceAtIndex(virtual.mDevid, 0).mVirtualDeviceElementID);
        assertNull(list.deviceWithID(virtual.mDevid));
        assertEquals("real", list.deviceAtIndex(0).mName);
        // An index past the last row gives null.
        assertNull(list.deviceAtIndex(1));
    }

    @Test
    public void firstSchemaGetsTheLaterColumns() {
        // The insert names only the earliest columns, so every later column takes whatever default
        // the schema gives it.
        SQLiteDatabase database = new DatabaseHelper(TestSupport.context()).getWritableDatabase();
        database.execSQL("INSERT INTO Device (name, host, username, password, nchannels, rank, hostname) "
                + "VALUES ('old', '10.0.0.5:7000', 'admin', '1234', 9, 1, 'S9')");
        database.close();

        // The test expects the later columns to be present after a DeviceList is built on top of
        // the raw insert.
        DeviceList migrated = new DeviceList(TestSupport.context());
        SQLiteDatabase check = new DatabaseHelper(TestSupport.context()).getReadableDatabase();
        Set<String> columns = new HashSet<>();
        Cursor cursor = check.rawQuery("PRAGMA table_info(Device)", null);
        while (cursor.moveToNext()) {
            columns.add(cursor.getString(1));
        }
        cursor.close();
        check.close();
        for (String column : new String[] {"SUPPORT", "USERNOTI", "PRIVILEGE", "LEVELOFINFORMATION", "ALARMINCOUNT",
                "ALARMOUTCOUNT", "EASYCONNECTION", "VIRTUALDEVICE", "CUSTOMMODE", "CONNECTIONTYPE"}) {
            assertTrue(column, columns.contains(column));
        }

        Device old = migrated.deviceAtIndex(0);
        assertEquals("old", old.mName);
        assertEquals(9, old.mChannelCount);
        assertEquals("", old.mEasyConnection);
        assertEquals(0, old.mConnectionType);
        assertFalse(old.mVirtualDevice);
        // An information level of 0 is expected to mark the device as needing its details fetched
        // again.
        assertEquals(0, old.mLevelOfDeviceInformation);
        assertTrue(old.needToUpdateDBWithInfoCGI());
    }
}
