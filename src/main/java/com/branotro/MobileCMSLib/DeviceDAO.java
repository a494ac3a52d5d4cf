/*
 * Stores device records in a SQLite table named Device and virtual-device element rows in a table
 * named VDET, both reached through one DatabaseHelper. Construction first probes the Device
 * table's columns, adds any of ten optional columns that are missing, and records which ones exist
 * in boolean flags; it then creates VDET when sqlite_master does not list it. Every read, insert
 * and update of Device builds its column list from those flags, so the SQL text, the bind array
 * and the cursor index walk must all follow the same fixed column order. Each public method holds
 * the helper's monitor, opens a database handle, closes it on the paths shown, and reports failure
 * as 0, null or false.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Each instance keeps its own record of which optional Device columns exist; a second instance
 * repeats the probe and finds the columns the first one added, so it skips their ALTER statements.
 */
public class DeviceDAO {
	/**
	 * Serves both as the source of database handles and as the lock every method synchronizes on,
	 * so the methods of one instance touch the database one at a time.
	 */
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * These flags, with the three declared after the constructor, are true only when the matching
	 * column was seen in the Device table or added by addNewColumn; every query builder reads
	 * them, so they must be settled before any public method runs.
	 */
	private boolean m_bColumn_PRIVILEGE;
	private boolean m_bColumn_USERNOTI;
	private boolean m_bColumn_SUPPORT;
	private boolean m_bColumn_LEVELOFINFORMATION;
	private boolean m_bColumn_ALARMINCOUNT;
	private boolean m_bColumn_ALARMOUTCOUNT;
	private boolean m_bColumn_EASYCONNECTION;
	/**
	 * Order matters: flags are cleared first, the helper is created, addNewColumn fills the flags,
	 * and only then is VDET checked and created. m_bColumn_CONNECTIONTYPE is not reset here but
	 * starts false as a Java field default.
	 */
	public DeviceDAO(Context context) {
		
		m_bColumn_PRIVILEGE = false;
		m_bColumn_USERNOTI = false;
		m_bColumn_SUPPORT = false;
		m_bColumn_LEVELOFINFORMATION = false;
		m_bColumn_ALARMINCOUNT = false;
		m_bColumn_ALARMOUTCOUNT = false;
		m_bColumn_EASYCONNECTION = false;
		
		m_bColumn_VIRTUALDEVICE = false;
		m_bColumn_CUSTOMMODE = false;
		
		mDatabaseHelper = new DatabaseHelper(context);
	
		// After this call the flags describe the Device table's optional columns; if an ALTER
		// failed, the flag for that column and for any later column that was still missing stays
		// false.
		addNewColumn();	
		
		// A false result also comes from a failed lookup; createVirtualDeviceElementTable logs and
		// swallows its own errors, such as a table that already exists, so construction continues
		// either way.
		if ( isExitVirtualDeviceElementTable().booleanValue() == false )
		{
			createVirtualDeviceElementTable();			
		}	
		
		addNewColoumToVirtualDeviceElementTable();
	}
	
	/**
	 * Declared after the constructor but, like the fields above, written by addNewColumn before
	 * any query uses them.
	 */
	private boolean m_bColumn_VIRTUALDEVICE;
	private boolean m_bColumn_CUSTOMMODE;
	private boolean m_bColumn_CONNECTIONTYPE;
	
	private void addNewColoumToVirtualDeviceElementTable()
	{
		
	}
	
	private void addNewColumn()
	{
		synchronized(mDatabaseHelper)
		{
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			// A null handle leaves every flag false, so later queries use only the base columns.
			if (database == null) {
				return;
			}
	        Cursor result ; 
			
			//If a column is not exist then add a new column;
			
			try
			{
				// Names match with equalsIgnoreCase because SQLite treats column names
				// case-insensitively; names not in the list are ignored.
				result = database.rawQuery("PRAGMA table_info(Device)", null);
				if(result.moveToFirst())
				{
					do
					{
						Log.v("NDKIM", result.getString(1));
						
						if(result.getString(1).equalsIgnoreCase("PRIVILEGE"))
						{
							m_bColumn_PRIVILEGE = true;
						}
						else if(result.getString(1).equalsIgnoreCase("USERNOTI"))
						{
							m_bColumn_USERNOTI = true;
						}
						else if(result.getString(1).equalsIgnoreCase("SUPPORT"))
						{
							m_bColumn_SUPPORT = true;
						}
						else if(result.getString(1).equalsIgnoreCase("LEVELOFINFORMATION"))
						{
							m_bColumn_LEVELOFINFORMATION = true;
						}
						else if(result.getString(1).equalsIgnoreCase("ALARMINCOUNT"))
						{
							m_bColumn_ALARMINCOUNT = true;
						}
						else if(result.getString(1).equalsIgnoreCase("ALARMOUTCOUNT"))
						{
							m_bColumn_ALARMOUTCOUNT = true;
						}
						else if(result.getString(1).equalsIgnoreCase("EASYCONNECTION"))
						{
							m_bColumn_EASYCONNECTION = true;
						}
						else if(result.getString(1).equalsIgnoreCase("VIRTUALDEVICE"))
						{
							m_bColumn_VIRTUALDEVICE = true;
						}
						else if(result.getString(1).equalsIgnoreCase("CUSTOMMODE"))
						{
							m_bColumn_CUSTOMMODE = true;
						}
						else if(result.getString(1).equalsIgnoreCase("CONNECTIONTYPE"))
						{
							m_bColumn_CONNECTIONTYPE = true;
						}

						
					}while(result.moveToNext());
				}
				result.close();
				
			}
			catch(Exception e)
			{
				
			}
			
			// The ALTERs run in a fixed order, and the first SQLException closes the handle and
			// returns at once, so later missing columns are neither added nor flagged for this
			// instance.
			if(m_bColumn_SUPPORT == false)
			{
				try {
					String query="ALTER TABLE Device ADD SUPPORT INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				// The flag is set only after execSQL succeeds, which keeps it in step with the
				// real schema.
				m_bColumn_SUPPORT = true;
			}
			
			if(m_bColumn_USERNOTI == false)
			{
				try {
					String query="ALTER TABLE Device ADD USERNOTI INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_USERNOTI = true;
			}
			
			if(m_bColumn_PRIVILEGE == false)
			{
				try {
					String query="ALTER TABLE Device ADD PRIVILEGE INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_PRIVILEGE = true;
			}
			
			if(m_bColumn_LEVELOFINFORMATION == false)
			{
				try {
					String query="ALTER TABLE Device ADD LEVELOFINFORMATION INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_LEVELOFINFORMATION = true;
			}
			
			if(m_bColumn_ALARMINCOUNT == false)
			{
				try {
					String query="ALTER TABLE Device ADD ALARMINCOUNT INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_ALARMINCOUNT = true;
			}
			
			if(m_bColumn_ALARMOUTCOUNT == false)
			{
				try {
					String query="ALTER TABLE Device ADD ALARMOUTCOUNT INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_ALARMOUTCOUNT = true;
			}
			
			if(m_bColumn_EASYCONNECTION == false)
			{
				try {
					// EASYCONNECTION is the only text column added here; the other nine are
					// integers.
					String query="ALTER TABLE Device ADD EASYCONNECTION VARCHAR(1024) DEFAULT ''";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_EASYCONNECTION = true;
			}
			
			if(m_bColumn_VIRTUALDEVICE == false)
			{
				try {
					String query="ALTER TABLE Device ADD VIRTUALDEVICE INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_VIRTUALDEVICE = true;
			}
			
			if(m_bColumn_CUSTOMMODE == false)
			{
				try {
					String query="ALTER TABLE Device ADD CUSTOMMODE INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_CUSTOMMODE = true;
			}

			
			if(m_bColumn_CONNECTIONTYPE == false)
			{
				try {
					String query="ALTER TABLE Device ADD CONNECTIONTYPE INTEGER DEFAULT 0";
					database.execSQL(query);

				} catch (SQLException  exception) {
					database.close();
					return ;
				}
				
				m_bColumn_CONNECTIONTYPE = true;
			}
			
		}
	}
	
	/**
	 * Creates VDET with an integer primary key VDE_ID, which SQLite assigns on insert when
	 * omitted, plus four integer columns that default to -1 when an insert leaves them out. Any
	 * failure, including an existing table, is logged and swallowed.
	 */
	private void createVirtualDeviceElementTable()
	{
		synchronized (mDatabaseHelper) {

			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			try
			{
				String query="create table VDET( " +
						" VDE_ID integer primary key ,REF_VD_ID integer default -1 ,REF_D_ID integer default -1 ,D_CH_LIST integer default -1 ,LAY_CH_LIST integer default -1" +
						");";
				
				database.execSQL(query);
							
			}
			catch(Exception e)
			{
				Log.e("DB", "VirtualTable "+e);
				
			}
		}
	}
	
	/**
	 * Returns true only when sqlite_master lists a table named VDET; a null handle, a thrown query
	 * or zero rows all give false.
	 */
	private Boolean isExitVirtualDeviceElementTable()
	{
		synchronized(mDatabaseHelper)
		{
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return false;
			}

	        Cursor result = null;
			
	        try
	        {
		        result = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'VDET'", null);
		        
		        if(result != null)
		        {
		        	// DISTINCT folds the table row and any index rows that share tbl_name into
		        	// one, and any count above zero means VDET exists.
		        	if(result.getCount() > 0)
		        	{
		        		result.close();
		        		return true;
		        	}
		        	result.close();
		        }
	        }
	        catch(Exception e)
	        {
	        	Log.e("DB", "VirtualTable "+e);
	        }
	        
		}
		return false;
	}
	
	/**
	 * Returns the number of Device rows, or 0 when the handle is null or the query throws, so a 0
	 * result cannot tell an empty table from a failure.
	 */
	public int count() {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return 0;
			}

			int count;

			try {
				String query="SELECT COUNT(*) FROM Device";
				Cursor result = database.rawQuery(query, null);

				result.moveToFirst();

				count = result.getInt(0);
				result.close();		

			} catch (Exception e) {
				database.close();
				return 0;
			}

			database.close();
			return count;
		}
	}
	
	/**
	 * Deletes by devid only; the other fields of the argument are ignored. Returns true whenever
	 * the statement runs, including when no row had that devid, since execSQL reports no row
	 * count. VDET rows that refer to the device are not touched here.
	 */
	public boolean deleteDevice(Device device) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}

			String[] bindings={Integer.toString(device.mDevid)};
			try {
				database.execSQL("DELETE FROM Device WHERE devid = ?", bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
	
	/**
	 * Deletes by VDE_ID only and, like deleteDevice, returns true even when no row matched.
	 */
	public boolean deleteVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}

			String[] bindings={Integer.toString(virtualDeviceElement.mVirtualDeviceElementID)};
			try {
				database.execSQL("DELETE FROM VDET WHERE VDE_ID = ?", bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
	
	/**
	 * Returns the device at a zero-based position in rank order: LIMIT ?, 1 skips index rows and
	 * takes one, so index 0 is the device with the lowest rank. A null handle or a failed query
	 * also gives null.
	 */
	public Device deviceAtIndex(int index) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return null;
			}

			Device device = new Device();
			int size;
			// The column list is built in a fixed order (eight base columns, then SUPPORT,
			// USERNOTI, PRIVILEGE, LEVELOFINFORMATION, ALARMINCOUNT, ALARMOUTCOUNT,
			// EASYCONNECTION, VIRTUALDEVICE, CUSTOMMODE, CONNECTIONTYPE), each only if its flag is
			// set; the reads below must follow the same order.
			String query="select devid, name, host, username, password, nchannels, rank , hostname ";
			// SUPPORT replaces the whole base string rather than being appended, which puts it
			// directly after hostname, at the same position an append would give.
			if(m_bColumn_SUPPORT)
			{
				query="select devid, name, host, username, password, nchannels, rank , hostname , SUPPORT ";
			}
			
			if(m_bColumn_USERNOTI)
			{
				query += ", USERNOTI ";
			}
			
			if(m_bColumn_PRIVILEGE)
			{
				query += ", PRIVILEGE ";
			}
			
			if(m_bColumn_LEVELOFINFORMATION)
			{
				query += ", LEVELOFINFORMATION ";
			}
			
			if(m_bColumn_ALARMINCOUNT)
			{
				query += ", ALARMINCOUNT ";
			}
			
			if(m_bColumn_ALARMOUTCOUNT)
			{
				query += ", ALARMOUTCOUNT ";
			}
			
			if(m_bColumn_EASYCONNECTION)
			{
				query += ", EASYCONNECTION ";
			}
			
			if(m_bColumn_VIRTUALDEVICE)
			{
				query += ", VIRTUALDEVICE ";
			}
			
			if(m_bColumn_CUSTOMMODE)
			{
				query += ", CUSTOMMODE ";
			}
			
			if(m_bColumn_CONNECTIONTYPE)
			{
				query += ", CONNECTIONTYPE ";
			}
			
			query += "from Device ORDER BY rank LIMIT ?, 1";
			
			String[] bindings={Integer.toString(index)};
			Cursor result;

			try {
				result = database.rawQuery(query, bindings);

			} catch (Exception e) {
				database.close();
				return null;
			}

			// An index past the last stored device gives null.
			if(!result.moveToFirst())
			{
				result.close();
				database.close();
				return null;
			}

			device.mDevid = result.getInt(0);
			device.mName = result.getString(1);
			device.setHost(result.getString(2));
			device.mUsername = result.getString(3);
			device.mPassword = result.getString(4);
			device.mChannelCount = result.getInt(5);
			device.mRank = result.getInt(6);
			// The hostname column is read into mSerial, and the prefix check below depends on it.
			device.mSerial = result.getString(7);
			
			// size is the next cursor column to read, starting after the base columns at 0 to 7
			// and advancing once per present optional column. Example: with only SUPPORT and
			// PRIVILEGE present, SUPPORT is read at 8 and PRIVILEGE at 9; with USERNOTI also
			// present, PRIVILEGE moves to 10.
			size = 8;
			if(m_bColumn_SUPPORT)
			{
				// Each SUPPORT bit drives one flag: 0x01 fgPushNoti, 0x02 fgPeerSDK, 0x04
				// fgPushEventMotion, 0x08 fgPushEventVLoss, 0x10 fgPushEventAlarmIn, 0x20
				// fgPushEventSystem. Example: 0x05 sets fgPushNoti and fgPushEventMotion and
				// clears the other four.
				int uSupport = result.getInt(size++);
				device.mSupport.fgPushNoti =((uSupport & 0x01) != 0)?true:false;
				device.mSupport.fgPeerSDK=((uSupport & 0x02) != 0)?true:false;					
				device.mSupport.fgPushEventMotion=((uSupport & 0x04) != 0)?true:false;
				device.mSupport.fgPushEventVLoss=((uSupport & 0x08) != 0)?true:false;
				device.mSupport.fgPushEventAlarmIn=((uSupport & 0x010) != 0)?true:false;
				device.mSupport.fgPushEventSystem=((uSupport & 0x20) != 0)?true:false;
			}
			if(m_bColumn_USERNOTI)
			{
				// Bit 0x01 maps to fgNewFeaturePushService and 0x02 to fgNewFreature_More; higher
				// bits are ignored.
				int uUserNoti=result.getInt(size++);
				device.mUserNoti.fgNewFeaturePushService = ((uUserNoti & 0x01) != 0)?true:false;
				device.mUserNoti.fgNewFreature_More = ((uUserNoti& 0x02) != 0)?true:false;
			}
			
			// Devices whose serial does not start with 'G' get every privilege by default.
			if(!device.mSerial.startsWith("G"))
			{
				device.mPrivilege.fgAlarmStop=true;
				device.mPrivilege.fgBackup=true;
				device.mPrivilege.fgMenu=true;
				device.mPrivilege.fgPB=true;
				device.mPrivilege.fgPTZ=true;
				device.mPrivilege.fgRecordStop=true;
				device.mPrivilege.fgScheduleStop=true;
				device.mPrivilege.fgSystem=true;
			}
			
			// When the column exists its bitmask overwrites every privilege flag, including the
			// all-true defaults set just above, so those defaults survive only when PRIVILEGE is
			// absent. Bits run 0x01 fgMenu, 0x02 fgPB, 0x04 fgBackup, 0x08 fgPTZ, 0x10
			// fgRecordStop, 0x20 fgAlarmStop, 0x40 fgScheduleStop, 0x80 fgSystem, 0x100
			// fgPushNoti; for example 0x183 makes fgMenu, fgPB, fgSystem and fgPushNoti true and
			// the other five false.
			if(m_bColumn_PRIVILEGE)
			{
				int uPriv=result.getInt(size++);
				device.mPrivilege.fgMenu=((uPriv & 0x01) != 0)?true:false;
				device.mPrivilege.fgPB=((uPriv & 0x02) != 0)?true:false;
				device.mPrivilege.fgBackup=((uPriv & 0x04) != 0)?true:false;
				device.mPrivilege.fgPTZ=((uPriv & 0x08) != 0)?true:false;
				device.mPrivilege.fgRecordStop=((uPriv & 0x010) != 0)?true:false;
				device.mPrivilege.fgAlarmStop=((uPriv & 0x20) != 0)?true:false;
				device.mPrivilege.fgScheduleStop=((uPriv & 0x40) != 0)?true:false;
				device.mPrivilege.fgSystem=((uPriv & 0x80) != 0)?true:false;
				device.mPrivilege.fgPushNoti=((uPriv & 0x0100) != 0)?true:false;
			}
			
			if(m_bColumn_LEVELOFINFORMATION)
			{
				device.mLevelOfDeviceInformation = result.getInt(size++);
			}
			
			if(m_bColumn_ALARMINCOUNT)
			{
				device.mAlarmInCount = result.getInt(size++);
			}

			if(m_bColumn_ALARMOUTCOUNT)
			{
				device.mAlarmOutCount = result.getInt(size++);
			}
			
			if(m_bColumn_EASYCONNECTION)
			{
				device.mEasyConnection = result.getString(size++);
			}
			
			if(m_bColumn_VIRTUALDEVICE)
			{
				// Only a stored 1 counts as true; 0 or any other value reads as false.
				device.mVirtualDevice = (result.getInt(size++) == 1) ? true:false;
			}
			
			if(m_bColumn_CUSTOMMODE)
			{
				device.mCustomMode = result.getInt(size++);
			}
			
			if(m_bColumn_CONNECTIONTYPE)
			{
				// As the last optional column it is read at size without advancing.
				device.mConnectionType = result.getInt(size);
			}

			result.close();

			database.close();
			return device;
		}
	}
	
	/**
	 * Uses the same column layout and decoding as deviceAtIndex, but selects the row whose devid
	 * matches; returns null for a null handle, a failed query or no match.
	 */
	public Device deviceWithID(int devid) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return null;
			}

			Device device = new Device();
			int size;
			String query="select devid, name, host, username, password, nchannels, rank , hostname ";
			if(m_bColumn_SUPPORT)
			{
				query="select devid, name, host, username, password, nchannels, rank , hostname , SUPPORT ";
			}
			
			if(m_bColumn_USERNOTI)
			{
				query += ", USERNOTI ";
			}
			
			if(m_bColumn_PRIVILEGE)
			{
				query += ", PRIVILEGE ";
			}
			
			if(m_bColumn_LEVELOFINFORMATION)
			{
				query += ", LEVELOFINFORMATION ";
			}
			
			if(m_bColumn_ALARMINCOUNT)
			{
				query += ", ALARMINCOUNT ";
			}
			
			if(m_bColumn_ALARMOUTCOUNT)
			{
				query += ", ALARMOUTCOUNT ";
			}
			
			if(m_bColumn_EASYCONNECTION)
			{
				query += ", EASYCONNECTION ";
			}
			
			if(m_bColumn_VIRTUALDEVICE)
			{
				query += ", VIRTUALDEVICE ";
			}
			
			if(m_bColumn_CUSTOMMODE)
			{
				query += ", CUSTOMMODE ";
			}
			
			if(m_bColumn_CONNECTIONTYPE)
			{
				query += ", CONNECTIONTYPE ";
			}
			
			query += "from Device where devid = ?";
			
			String[] bindings={Integer.toString(devid)};
			Cursor result;

			try {
				result = database.rawQuery(query, bindings);

			} catch (Exception e) {
				database.close();
				return null;
			}

			// The row count is checked before moveToFirst, so an unknown devid returns null
			// instead of reading from an empty cursor.
			if(result.getCount() <= 0)
			{
				result.close();
				database.close();
				return null;
			}

			result.moveToFirst();

			device.mDevid = result.getInt(0);
			device.mName = result.getString(1);
			device.setHost(result.getString(2));
			device.mUsername = result.getString(3);
			device.mPassword = result.getString(4);
			device.mChannelCount = result.getInt(5);
			device.mRank = result.getInt(6);
			device.mSerial = result.getString(7);
			
			size = 8;
			if(m_bColumn_SUPPORT)
			{
				int uSupport = result.getInt(size++);
				device.mSupport.fgPushNoti =((uSupport & 0x01) != 0)?true:false;
				device.mSupport.fgPeerSDK=((uSupport & 0x02) != 0)?true:false;					
				device.mSupport.fgPushEventMotion=((uSupport & 0x04) != 0)?true:false;
				device.mSupport.fgPushEventVLoss=((uSupport & 0x08) != 0)?true:false;
				device.mSupport.fgPushEventAlarmIn=((uSupport & 0x010) != 0)?true:false;
				device.mSupport.fgPushEventSystem=((uSupport & 0x20) != 0)?true:false;
			}
			if(m_bColumn_USERNOTI)
			{
				int uUserNoti=result.getInt(size++);
				device.mUserNoti.fgNewFeaturePushService = ((uUserNoti & 0x01) != 0)?true:false;
				device.mUserNoti.fgNewFreature_More = ((uUserNoti& 0x02) != 0)?true:false;
			}
			
			// Devices whose serial does not start with 'G' get every privilege by default.
			if(!device.mSerial.startsWith("G"))
			{
				device.mPrivilege.fgAlarmStop=true;
				device.mPrivilege.fgBackup=true;
				device.mPrivilege.fgMenu=true;
				device.mPrivilege.fgPB=true;
				device.mPrivilege.fgPTZ=true;
				device.mPrivilege.fgRecordStop=true;
				device.mPrivilege.fgScheduleStop=true;
				device.mPrivilege.fgSystem=true;
			}
			
			if(m_bColumn_PRIVILEGE)
			{
				int uPriv=result.getInt(size++);
				device.mPrivilege.fgMenu=((uPriv & 0x01) != 0)?true:false;
				device.mPrivilege.fgPB=((uPriv & 0x02) != 0)?true:false;
				device.mPrivilege.fgBackup=((uPriv & 0x04) != 0)?true:false;
				device.mPrivilege.fgPTZ=((uPriv & 0x08) != 0)?true:false;
				device.mPrivilege.fgRecordStop=((uPriv & 0x010) != 0)?true:false;
				device.mPrivilege.fgAlarmStop=((uPriv & 0x20) != 0)?true:false;
				device.mPrivilege.fgScheduleStop=((uPriv & 0x40) != 0)?true:false;
				device.mPrivilege.fgSystem=((uPriv & 0x80) != 0)?true:false;
				device.mPrivilege.fgPushNoti=((uPriv & 0x0100) != 0)?true:false;
			}
			
			if(m_bColumn_LEVELOFINFORMATION)
			{
				device.mLevelOfDeviceInformation = result.getInt(size++);
			}
			
			if(m_bColumn_ALARMINCOUNT)
			{
				device.mAlarmInCount = result.getInt(size++);
			}

			if(m_bColumn_ALARMOUTCOUNT)
			{
				device.mAlarmOutCount = result.getInt(size++);
			}
			
			if(m_bColumn_EASYCONNECTION)
			{
				device.mEasyConnection = result.getString(size++);
			}
			
			if(m_bColumn_VIRTUALDEVICE)
			{
				device.mVirtualDevice = (result.getInt(size++) == 1) ? true:false;
			}
			
			if(m_bColumn_CUSTOMMODE)
			{
				device.mCustomMode = result.getInt(size++);
			}
			
			if(m_bColumn_CONNECTIONTYPE)
			{
				device.mConnectionType = result.getInt(size);
			}

			result.close();

			database.close();
			return device;
		}
	}
	
	/**
	 * Returns the element at a zero-based position among VDET rows whose REF_VD_ID equals vd_id,
	 * ordered by VDE_ID. Unlike the device lookups, a position past the end still returns the
	 * element built above with whatever values its constructor gave it; null comes only from a
	 * null handle or a failed query.
	 */
	public VirtualDeviceElement virtualDeviceElementAtIndex(int vd_id, int index) {
		VirtualDeviceElement virtualDeviceElement = new VirtualDeviceElement();
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return null;
			}
			String query="select VDE_ID, REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST from VDET" +
						" WHERE REF_VD_ID = ?" +
						" ORDER BY VDE_ID LIMIT ?, 1";		
			
			String[] bindings={Integer.toString(vd_id),Integer.toString(index)};
			Cursor result;

			try {
				result = database.rawQuery(query, bindings);

			} catch (Exception e) {
				database.close();
				return null;
			}

			result.moveToFirst();
			
			// The result of moveToFirst is not used; the row count alone decides whether fields
			// are copied.
			if(result.getCount() >= 1)
			{
				virtualDeviceElement.mVirtualDeviceElementID = result.getInt(0);
				virtualDeviceElement.mRefVirtualDeviceID = result.getInt(1);
				virtualDeviceElement.mRefDeviceID = result.getInt(2);
				virtualDeviceElement.mDeviceChannel = result.getInt(3);
				virtualDeviceElement.mLayoutChannel = result.getInt(4);
			}

			result.close();

			database.close();
			return virtualDeviceElement;
		}
	}
	
	/**
	 * Inserts one VDET row from the element's four reference and channel fields; VDE_ID is left
	 * out so SQLite assigns it, and the assigned id is not written back to the argument. Returns
	 * false when execSQL throws SQLException.
	 */
	public boolean insertDeviceToVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			String query="INSERT INTO VDET (REF_VD_ID, REF_D_ID, D_CH_LIST, LAY_CH_LIST ) ";
			int size=4;

			query += "VALUES (?, ?, ?, ? ";
			String[] bindings = new String[size];

			bindings[0] = Integer.toString(virtualDeviceElement.mRefVirtualDeviceID);
			bindings[1] = Integer.toString(virtualDeviceElement.mRefDeviceID);
			bindings[2] = Integer.toString(virtualDeviceElement.mDeviceChannel);
			bindings[3] = Integer.toString(virtualDeviceElement.mLayoutChannel);

			query += ")";

			try {
				database.execSQL(query, bindings);

			} catch (SQLException exception) {
				database.close();
				return false;
			}
			
			database.close();
			return true;
		}
	}
	
	/**
	 * Inserts a Device row without devid, so SQLite assigns it and the new id is not returned.
	 * size counts the seven base columns plus one per present optional column and must equal the
	 * number of placeholders and bindings; with all ten flags set it reaches 17.
	 */
	public boolean insertDevice(Device device) {
		synchronized (mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			String query="INSERT INTO Device (name, host, username, password, nchannels, rank, hostname ";
			
			int size=7;
			
			if (m_bColumn_SUPPORT) {
				query += ", SUPPORT "; size++;
			}

			if (m_bColumn_USERNOTI == true) {
				query += ", USERNOTI "; size++;
			}

			if (m_bColumn_PRIVILEGE == true) {
				query += ", PRIVILEGE "; size++;
			}
			
			if (m_bColumn_LEVELOFINFORMATION == true) {
				query += ", LEVELOFINFORMATION "; size++;
			}
			
			if (m_bColumn_ALARMINCOUNT == true) {
				query += ", ALARMINCOUNT "; size++;
			}
			
			if (m_bColumn_ALARMOUTCOUNT == true) {
				query += ", ALARMOUTCOUNT "; size++;
			}
			
			if (m_bColumn_EASYCONNECTION == true) {
				query += ", EASYCONNECTION "; size++;
			}
			
			if (m_bColumn_VIRTUALDEVICE == true) {
				query += ", VIRTUALDEVICE "; size++;
			}
			
			if (m_bColumn_CUSTOMMODE == true) {
				query += ", CUSTOMMODE "; size++;
			}
			
			if (m_bColumn_CONNECTIONTYPE == true) {
				query += ", CONNECTIONTYPE "; size++;
			}

			query += ") ";

			// Placeholders and bindings are appended in the same flag order as the column list
			// above, so a change to one of the three lists must be mirrored in the other two.
			query += "VALUES (?, ?, ?, ?, ?, ?, ? ";
			String[] bindings = new String[size];

			int bSize = 0;
			
			bindings[bSize++] = device.mName;
			bindings[bSize++] = device.mHost;
			bindings[bSize++] = device.mUsername;
			bindings[bSize++] = device.mPassword;
			bindings[bSize++] = Integer.toString(device.mChannelCount);
			bindings[bSize++] = Integer.toString(device.mRank);
			bindings[bSize++] = device.mSerial;
			
			if (m_bColumn_SUPPORT == true) {
				query += ", ? ";

				// Encodes the support flags with the same bit values the readers decode; with
				// fgPushNoti and fgPushEventAlarmIn set, uBit is 0x11 and is bound as "17".
				int uBit = 0x0;
				if(device.mSupport.fgPushNoti)	
				{
					uBit |= 0x01;
				}
				if(device.mSupport.fgPeerSDK)	
				{
					uBit |= 0x02;
				}
				if(device.mSupport.fgPushEventMotion)	
				{
					uBit |= 0x04;
				}
				if(device.mSupport.fgPushEventVLoss)	
				{
					uBit |= 0x08;
				}
				if(device.mSupport.fgPushEventAlarmIn)	
				{
					uBit |= 0x10;
				}
				if(device.mSupport.fgPushEventSystem)	
				{
					uBit |= 0x20;
				}
							
				bindings[bSize++] = Integer.toString(uBit);
			}
			
			if (m_bColumn_USERNOTI == true) {
				query += ", ? ";
				
				int uBit = 0x0;
				if(device.mUserNoti.fgNewFeaturePushService) 
				{
					uBit |= 0x01;
				}
				if(device.mUserNoti.fgNewFreature_More)	
				{
					uBit |= 0x02;
				}
				
				bindings[bSize++] = Integer.toString(uBit);
			}
			if (m_bColumn_PRIVILEGE == true) {
				query += ", ?";
				
				// Same privilege bit layout as the readers; fgMenu plus fgSystem gives 0x81, bound
				// as "129".
				int uBit = 0x0;
				if(device.mPrivilege.fgMenu)			uBit |= 0x01;
				if(device.mPrivilege.fgPB)				uBit |= 0x02;
				if(device.mPrivilege.fgBackup)			uBit |= 0x04;
				if(device.mPrivilege.fgPTZ)				uBit |= 0x08;
				if(device.mPrivilege.fgRecordStop)		uBit |= 0x010;
				if(device.mPrivilege.fgAlarmStop)		uBit |= 0x20;
				if(device.mPrivilege.fgScheduleStop)	uBit |= 0x40;
				if(device.mPrivilege.fgSystem)			uBit |= 0x80;
				if(device.mPrivilege.fgPushNoti)		uBit |= 0x0100;
				
				
				bindings[bSize++] = Integer.toString(uBit);
			}
			
			if (m_bColumn_LEVELOFINFORMATION == true) {
				query += ", ?";
				
				
				bindings[bSize++] = Integer.toString(device.mLevelOfDeviceInformation);
			}
			
			if (m_bColumn_ALARMINCOUNT == true) {
				query += ", ?";
				
				
				bindings[bSize++] = Integer.toString(device.mAlarmInCount);
			}
			
			if (m_bColumn_ALARMOUTCOUNT == true) {
				query += ", ?";
				
				
				bindings[bSize++] = Integer.toString(device.mAlarmOutCount);
			}
			if (m_bColumn_EASYCONNECTION == true) {
				query += ", ?";
				
				
				bindings[bSize++] = device.mEasyConnection;		
			}
			if (m_bColumn_VIRTUALDEVICE == true) {
				query += ", ?";
				
				// Stored as 1 or 0; the readers test for exactly 1.
				bindings[bSize++] = Integer.toString(device.mVirtualDevice?1:0);			
			}
			
			if (m_bColumn_CUSTOMMODE == true) {
				query += ", ?";
				
				
				bindings[bSize++] = Integer.toString(device.mCustomMode);		
			}
			
			if (m_bColumn_CONNECTIONTYPE == true) {
				query += ", ?";
				
				
				bindings[bSize++] = Integer.toString(device.mConnectionType);		
			}

			query += ")";

			try {
				database.execSQL(query, bindings);

			} catch (SQLException exception) {
				database.close();
				return false;
			}
			
			database.close();
			return true;
		}
	}
	
	/**
	 * Returns the largest ROWID in Device, or 0 for a null handle or a failed query; Math.max
	 * keeps the returned value at 0 or above.
	 */
	public int maxRowid() {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

			if (database == null) {
				return 0;
			}

			int rank;
			
			try {
				String query="SELECT MAX(ROWID) FROM Device";
				Cursor result = database.rawQuery(query, null);

				result.moveToFirst();

				rank = result.getInt(0);
				result.close();

			} catch (Exception e) {
				Log.v("NDKIM", "NOT FOUND DB " + e.toString());
				database.close();
				return 0;
			}

			database.close();
			return Math.max(rank, 0);
		}
	}

	/**
	 * Lowers rank by one for every device whose rank lies in the inclusive range from to to.
	 * Example: ranks 0 to 4 with rankDown(2, 4) become 0, 1, 1, 2, 3, so the device that held rank
	 * 1 now shares it until a caller rewrites one of them. Returns true even when no row is in
	 * range.
	 */
	public boolean rankDown(int from, int to) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}

			String[] bindings={Integer.toString(from), Integer.toString(to)};
			try {
				database.execSQL("UPDATE Device SET rank = rank - 1 WHERE rank >= ? AND rank <= ?", bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
	
	/**
	 * Raises rank by one across the inclusive range; ranks 0 to 4 with rankUp(1, 3) become 0, 2,
	 * 3, 4, 4, leaving two devices at rank 4 until a caller rewrites one.
	 */
	public boolean rankUp(int from, int to) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}

			String[] bindings={Integer.toString(from), Integer.toString(to)};
			try {
				database.execSQL("UPDATE Device SET rank = rank + 1 WHERE rank >= ? AND rank <= ?", bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
	
	/**
	 * Overwrites every stored column of the row whose devid matches, rank and optional columns
	 * included, with the argument's values. size starts at 8 for the seven SET columns plus the
	 * devid in WHERE. Example: with only SUPPORT and PRIVILEGE present, size is 10 and the
	 * bindings run name, host, username, password, nchannels, rank, hostname, SUPPORT, PRIVILEGE,
	 * devid. Returns true even when no row has that devid.
	 */
	public boolean updateDevice(Device device) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}
			int size=8;
			String query="UPDATE Device SET name = ?, host = ?, username = ?, password = ?, nchannels = ?, rank = ? , hostname = ? ";
			if(m_bColumn_SUPPORT)
			{
				// As in the readers, SUPPORT is placed right after hostname, so its binding
				// follows the seven base values.
				query = "UPDATE Device SET name = ?, host = ?, username = ?, password = ?, nchannels = ?, rank = ? , hostname = ? , SUPPORT = ? ";
				size++;
			}
			
			if (m_bColumn_USERNOTI == true) 
			{
				query += ", USERNOTI = ? ";
				size++;
			}
			
			if (m_bColumn_PRIVILEGE == true) 
			{
				query += ", PRIVILEGE = ? ";
				size++;
			}
			
			if (m_bColumn_LEVELOFINFORMATION == true) 
			{
				query += ", LEVELOFINFORMATION = ? ";
				size++;
			}
			
			if (m_bColumn_ALARMINCOUNT == true) 
			{
				query += ", ALARMINCOUNT = ? ";
				size++;
			}
			
			if (m_bColumn_ALARMOUTCOUNT == true) 
			{
				query += ", ALARMOUTCOUNT = ? ";
				size++;
			}
			if (m_bColumn_EASYCONNECTION == true) 
			{
				query += ", EASYCONNECTION = ? ";
				size++;
			}
			if (m_bColumn_VIRTUALDEVICE == true) 
			{
				query += ", VIRTUALDEVICE = ? ";
				size++;
			}
			if (m_bColumn_CUSTOMMODE == true) 
			{
				query += ", CUSTOMMODE = ? ";
				size++;
			}
			if (m_bColumn_CONNECTIONTYPE == true) 
			{
				query += ", CONNECTIONTYPE = ? ";
				size++;
			}


			query += "WHERE devid = ?";
			int bSize = 0;
			String[] bindings = new String[size];
			
			bindings[bSize++] = device.mName;
			bindings[bSize++] = device.mHost;
			bindings[bSize++] = device.mUsername;
			bindings[bSize++] = device.mPassword;
			bindings[bSize++] = Integer.toString(device.mChannelCount);
			bindings[bSize++] = Integer.toString(device.mRank);
			bindings[bSize++] = device.mSerial;
			
			// Uses the same support and privilege encodings as insertDevice, so a row written here
			// decodes to the same flags in deviceAtIndex and deviceWithID.
			if(m_bColumn_SUPPORT)
			{

				int uBit = 0x0;
				if(device.mSupport.fgPushNoti)	
				{
					uBit |= 0x01;
				}
				if(device.mSupport.fgPeerSDK)	
				{
					uBit |= 0x02;
				}
				if(device.mSupport.fgPushEventMotion)	
				{
					uBit |= 0x04;
				}
				if(device.mSupport.fgPushEventVLoss)	
				{
					uBit |= 0x08;
				}
				if(device.mSupport.fgPushEventAlarmIn)	
				{
					uBit |= 0x10;
				}
				if(device.mSupport.fgPushEventSystem)	
				{
					uBit |= 0x20;
				}
				
				
				bindings[bSize++] = Integer.toString(uBit);
			}
			
			if (m_bColumn_USERNOTI == true) 
			{
				int uBit = 0x0;
				if(device.mUserNoti.fgNewFeaturePushService) 
				{
					uBit |= 0x01;
				}
				if(device.mUserNoti.fgNewFreature_More)	
				{
					uBit |= 0x02;
				}
				
				bindings[bSize++] = Integer.toString(uBit);				
			}
			
			if (m_bColumn_PRIVILEGE == true) 
			{
				int uBit = 0x0;
				if(device.mPrivilege.fgMenu)			uBit |= 0x01;
				if(device.mPrivilege.fgPB)				uBit |= 0x02;
				if(device.mPrivilege.fgBackup)			uBit |= 0x04;
				if(device.mPrivilege.fgPTZ)				uBit |= 0x08;
				if(device.mPrivilege.fgRecordStop)		uBit |= 0x010;
				if(device.mPrivilege.fgAlarmStop)		uBit |= 0x20;
				if(device.mPrivilege.fgScheduleStop)	uBit |= 0x40;
				if(device.mPrivilege.fgSystem)			uBit |= 0x80;
				if(device.mPrivilege.fgPushNoti)		uBit |= 0x0100;
				
				bindings[bSize++] = Integer.toString(uBit);
			}
			if (m_bColumn_LEVELOFINFORMATION == true) 
			{
				bindings[bSize++] = Integer.toString(device.mLevelOfDeviceInformation);
			}
			
			if (m_bColumn_ALARMINCOUNT == true) 
			{
				bindings[bSize++] = Integer.toString(device.mAlarmInCount);
			}
			
			if (m_bColumn_ALARMOUTCOUNT == true) 
			{
				bindings[bSize++] = Integer.toString(device.mAlarmOutCount);
			}
			
			if (m_bColumn_EASYCONNECTION == true) 
			{
				bindings[bSize++] = device.mEasyConnection;
			}
			
			if (m_bColumn_VIRTUALDEVICE == true) 
			{
				bindings[bSize++] = Integer.toString(device.mVirtualDevice?1:0);
			}
			
			if (m_bColumn_CUSTOMMODE == true) 
			{
				bindings[bSize++] = Integer.toString(device.mCustomMode);
			}

			if (m_bColumn_CONNECTIONTYPE == true) 
			{
				bindings[bSize++] = Integer.toString(device.mConnectionType);
			}

			// The devid binding goes last because WHERE devid = ? is the final placeholder in the
			// text.
			bindings[bSize++] = Integer.toString(device.mDevid);
			try {
				database.execSQL(query, bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
	
	/**
	 * Rewrites the four reference and channel columns of the VDET row matched by VDE_ID, whose
	 * value is bound last to fill the WHERE placeholder. Returns true even if no row matched.
	 */
	public boolean updateVirtualDeviceElement(VirtualDeviceElement virtualDeviceElement) {
		synchronized(mDatabaseHelper) {
			SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();

			if (database == null) {
				return false;
			}

			String query="UPDATE VDET SET REF_VD_ID = ?, REF_D_ID = ?, D_CH_LIST = ?, LAY_CH_LIST = ? WHERE VDE_ID = ?";

			String[] bindings={Integer.toString(virtualDeviceElement.mRefVirtualDeviceID),
							Integer.toString(virtualDeviceElement.mRefDeviceID),
							Integer.toString(virtualDeviceElement.mDeviceChannel),
							Integer.toString(virtualDeviceElement.mLayoutChannel),
							Integer.toString(virtualDeviceElement.mVirtualDeviceElementID)};
							
			try {
				database.execSQL(query, bindings);

			} catch (SQLException  exception) {
				database.close();
				return false;
			}

			database.close();
			return true;
		}
	}
}
