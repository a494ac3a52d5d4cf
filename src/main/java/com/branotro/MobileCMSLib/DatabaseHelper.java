package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the device database. Only the first Device columns are created here; DeviceDAO adds the
 * later ones (SUPPORT to CONNECTIONTYPE) and the VDET table itself. The hostname column holds the
 * device serial.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "devices.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE Device (devid INTEGER PRIMARY KEY, name TEXT, host TEXT, username TEXT, password TEXT, nchannels INTEGER, rank INTEGER, hostname TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
