/*
 * Shows the saved devices in a list, opens a live monitor for a tapped row, and offers add, edit,
 * delete and push-notification screens through the options and context menus. The rows come from a
 * DeviceList that the adapter reads. Child screens started with DeviceInfoCode trigger an adapter
 * refresh when they return with any result other than RESULT_CANCELED. At creation, a background
 * QueryUpnpThread walks the list one device at a time. For each device it asks an
 * EasyConnectionWorker for the device's current external address, and a handler writes any change
 * back into the list. Lite builds may show an advertisement image that opens a market page.
 */
package com.branotro.MobileCMSLib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.GCM.GCMItemListActivity;
import com.branotro.MobileCMSLib.VirtualDeviceInfo.VirtualDeviceInfoActivity;

import java.util.Locale;

public class DeviceListActivity extends ListActivity implements View.OnClickListener {
	private DeviceListAdapter mAdapter;
	private DeviceList mDeviceList;
	
	/**
	 * Started last in onCreate. OnDestroy checks whether it is still alive before ending.
	 */
	public QueryUpnpThread mUnpnThread = null;
 
	private ImageView mAdvertisementImageView;
	private String mPackageName;
	/**
	 * Request code shared by every child screen whose return may change the list. onActivityResult
	 * refreshes only for this code.
	 */
	private static final int DeviceInfoCode = 100;
	
	/**
	 * Any message delivered here closes the activity, whatever it carries.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};	
	
	/**
	 * While the lookup thread is alive, this only shows a toast and returns without reaching
	 * super.onDestroy.
	 */
	public void OnDestroy() {
		if(mUnpnThread.isAlive()){
			Toast.makeText(getApplicationContext(), R.string.str_please_wait_util_all_information_is_uploaded, Toast.LENGTH_SHORT).show();	
			return;
		}
		else{
			Log.e("NDKIM","Device List is Ended");
			super.onDestroy();		
		}		
	}
	/**
	 * Only screens started with DeviceInfoCode refresh the list. A result of RESULT_CANCELED
	 * leaves the list as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == DeviceInfoCode)
		{
			if(resultCode != RESULT_CANCELED)
				mAdapter.notifyDataSetChanged();			
		}
	}
	@Override
	public void onClick(View view) {
		// Clicks do nothing when Build.DEVICE equals "GENERIC", compared without regard to case.
		if(android.os.Build.DEVICE.equalsIgnoreCase("GENERIC") == false) {
			switch (view.getId()) {
				case R.id.advertisement:
				{
					// mPackageName is set in onCreate only for some lite app names. The image is
					// enabled only when an ad image was chosen there too.
					Uri uri = Uri.parse("market://details?id=" + mPackageName);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				break;
			}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is passed straight to deviceAtIndex, so it indexes the list's unsorted
		// order. The device is kept in mEditDevice because the delete dialog's listener runs after
		// this method has returned.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		Device currentDevice = mDeviceList.deviceAtIndex(info.position);	
		mEditDevice = currentDevice;
		mThisForEdit = this;
		switch (item.getItemId()) {
			// Item ids match those added in onCreateContextMenu. Virtual devices open
			// VirtualDeviceInfoActivity and others open DeviceInfoActivity, both receiving the
			// position as "DeviceIndex".
			case 1:
				// Show device info
				Intent intent = mDeviceList.deviceAtIndex(info.position).mVirtualDevice ?
												new Intent(DeviceListActivity.this, VirtualDeviceInfoActivity.class) :
												new Intent(DeviceListActivity.this, DeviceInfoActivity.class);
				intent.putExtra("DeviceIndex", info.position);
				startActivityForResult(intent, DeviceInfoCode);
				break;
				
			case 2:
				new AlertDialog.Builder(DeviceListActivity.this)
				.setTitle("Remove Device")
				.setMessage("Please confire that all related GCM Information on equipment is deleted, Before Delete Device. Or You will continue to recieve Google Gloud Message")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						// Deletes the device stored in the field when the menu was opened, not one
						// looked up again at click time.
						mDeviceList.deleteDevice(mEditDevice);
						mAdapter.notifyDataSetChanged();	
					}
					
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0,
							int arg1) {
						;
					}
					
				})
				.show();
				break;
			case 10:
				// Push notification list of the device
				mDeitDeviceIndex = info.position;
				Device equip = mDeviceList.deviceAtIndex(mDeitDeviceIndex);
				String str = GCM.gGCMDeviceID;
				// Without push support, a toast picks its message from the registration ID. An ID
				// of 10 or more characters says the device lacks push support. A null or shorter
				// ID, for example null, says the phone is not registered.
				if(!equip.mSupport.fgPushNoti)
				{
					Toast.makeText(
							this,
							(str != null && str.length() >= 10)? 
							  R.string.str_this_device_is_not_support_push_alarm : 
							  R.string.str_phone_is_not_registered_in_google_server,
							Toast.LENGTH_SHORT
							).show();

				}
				else
				{
					new AlertDialog.Builder(this)
					.setTitle(R.string.str_gcm)
					.setMessage(R.string.str_gcm_info)
					.setPositiveButton(
							R.string.str_confirm,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) {
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// Uses mDeitDeviceIndex, saved before the dialog
											// opened. It is started with DeviceInfoCode, so a
											// non-cancelled return refreshes the list.
											Intent intent = new Intent(DeviceListActivity.this.mThisForEdit, GCMItemListActivity.class);
											intent.putExtra("DeviceIndex", mDeitDeviceIndex);
											startActivityForResult(intent, DeviceInfoCode);
										}
									});
								}
							}
							)
					.setNegativeButton(
							R.string.str_cancel, 
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) {
								}
							})
					.show();
				}
				break;
			default:
				// Unhandled ids return false so normal menu processing continues.
				return false;
		}
		return true;
	}
	/**
	 * These hold the row chosen in onContextItemSelected until the dialog listeners, which run
	 * later, read them.
	 */
	private Device mEditDevice = null;
	private int mDeitDeviceIndex = 0;
	public DeviceListActivity mThisForEdit = null;
	
	@Override
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Initialize and release the native client once
		DeviceClient initial = new DeviceClient();
		initial.initialize();
		initial.terminate();
		
		// A view already found under the layout id is set directly. Otherwise the layout resource
		// is inflated.
		int layout = R.layout.device_list_activity;
		View contentView = findViewById(layout);
		if (contentView != null)
			setContentView(contentView);
		else
			setContentView(layout);
		
		mAdvertisementImageView = (ImageView) findViewById(R.id.advertisement);
		mAdvertisementImageView.setOnClickListener(this);
		// The advertisement starts black, hidden and disabled. Only the lite branch below can show
		// it.
		mAdvertisementImageView.setBackgroundColor(0xff000000);	
		mAdvertisementImageView.setEnabled(false);
		mAdvertisementImageView.setVisibility(View.INVISIBLE);	

		mDeviceList = new DeviceList(this);
		mAdapter = new DeviceListAdapter(this, mDeviceList);
		ListView deviceListView = (ListView) findViewById(android.R.id.list);
		deviceListView.setAdapter(mAdapter);
		registerForContextMenu(deviceListView);

		if(MobileCMSLib.gLiteVersion == 1)
		{
			int adResId = -1;
			// Upper-casing with Locale.US keeps the matching independent of the device locale, so
			// "TouchCMS" becomes "TOUCHCMS" and matches the first branch. DLIVE or CNM names set
			// nothing. MOBILEACMS sets only the package name, so adResId stays -1 and the image
			// stays hidden.
			String appName = MobileCMSLib.gAppName.toUpperCase(Locale.US);
			if (appName.contains("TOUCHCMS") || appName.contains( "MOBILECMSPRO2" ) || appName.contains( "MOBILECMS" ))
			{
				mPackageName = "com.branotro.MobileCMS.pro";
								
				adResId = R.drawable.ad_mobilecms_android;
			}
			else if (appName.contains("DLIVE") || appName.contains("CNM"));
			else if (appName.contains("MOBILEACMS"))
			{
				mPackageName = "com.branotro.MobileACMS";
			}

			// A value of -1 means no advertisement image was chosen.
			if (adResId != -1) {
				mAdvertisementImageView.setVisibility(View.VISIBLE);
				mAdvertisementImageView.setImageResource(adResId);
				mAdvertisementImageView.setEnabled(true);
			}
		}
		
		// Application version info.
		TextView appVersionView = (TextView) findViewById(R.id.id_app_version);
		if (appVersionView != null) {
			// Starts from the built-in version string and switches to the installed package's
			// versionName when the package manager finds gPackageName. NameNotFoundException keeps
			// the built-in string.
			String version = MobileCMSLib.gVersionString;
			try {
				PackageInfo i = getPackageManager().getPackageInfo(MobileCMSLib.gPackageName, 0);
				version = i.versionName;
			} catch(PackageManager.NameNotFoundException nnf) {
			}
			appVersionView.setText(version);
		}
		
		// Started only after mDeviceList exists, because run reads it.
		mUnpnThread = new QueryUpnpThread();			
		mUnpnThread.start();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.device_list_menu);
		// Ids 1, 2 and 10 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, getString(R.string.device_list_edit));
		menu.add(0, 2, 0, getString(R.string.device_list_delete));
		menu.add(0, 10, 0, getString(R.string.gcm_edit_list));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The add item is always present, and gLiteVersion 2 adds the virtual-device item. The 'a'
		// shortcut goes to whichever item was added last.
		MenuItem it = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.device_list_add));
		if (MobileCMSLib.gLiteVersion == 2) {
			it = menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.device_list_virtual_add));
		}
		
		it.setAlphabeticShortcut('a');
		
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Resets the monitor's static begin time, speed and channel before each launch, so the new
		// monitor starts from the defaults.
		DeviceMonitorActivity.gBeginTime = 0;
		DeviceMonitorActivity.gSpeed = 1;
		DeviceMonitorActivity.gTargetChannel = DeviceMonitorActivity.INITIAL_CHANNEL;
		
		Intent intent = new Intent(this, DeviceMonitorActivity.class);
		intent.putExtra("DeviceIndex", position);
		
		CheckBox landscapeCheckBox = (CheckBox) findViewById(R.id.id_landscape);
		// A layout without the landscape checkbox sends false.
		intent.putExtra("LandScapeMode", landscapeCheckBox != null ? landscapeCheckBox.isChecked() : false);
		
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem it) {
		switch (it.getItemId()) {
			case 1:
				if (MobileCMSLib.gLiteVersion == 1 && MobileCMSLib.gAppName.toUpperCase(Locale.US).contains("EVMOBILE"))
				{
				}
				
				startActivityForResult(new Intent(this, DeviceInfoActivity.class), DeviceInfoCode);
				return true;
				
			case 2:
				startActivityForResult(new Intent(this, VirtualDeviceInfoActivity.class), DeviceInfoCode);
				return true;
			case 3:
			{		
				Toast.makeText(getApplicationContext(), "sort", Toast.LENGTH_SHORT).show();
				// Sort state 0 makes the adapter read devices by plain index. Re-setting the
				// adapter redraws the list.
				mDeviceList.setSortState(0);
				
				ListView deviceListView = (ListView) findViewById(android.R.id.list);
				deviceListView.setAdapter(mAdapter);
			}
			return true;
		}
		
		return false;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Runs the easy-connection lookups strictly one device at a time. mDevice and wait are shared
	 * with the handler, which runs on the thread that built this object.
	 */
	public class QueryUpnpThread  extends Thread
	{
		public Device mDevice = null;
		
		public EasyConnectionWorker mChecker = null;
		
		/**
		 * Volatile because the handler clears it on another thread while run polls it.
		 */
		public volatile boolean wait = true;
		
		/**
		 * Created during construction in onCreate, so it is bound to that thread's looper. Every
		 * message, successful or not, clears wait, which lets run move to the next device.
		 */
		public Handler mEasyConnectionHandler = new Handler() {
			public void handleMessage(Message msg) {
				// QueryResult with arg1 1 marks success. The device is updated and saved only when
				// its host or port differs.
				if(msg.what == EasyConnectionWorker.QueryResult && msg.arg1 == 1)
				{
					Log.d("check connect ", "seccess");
//					 여기서 이지커넥션 아이디 갱신
					Device currentDevice = mDevice;
					EasyConnectionWorker.EasyData data = (EasyConnectionWorker.EasyData)msg.obj;
					if(currentDevice.mHostname != data.mExternalHost  || currentDevice.mPort != data.mExternalPort){
						
						currentDevice.mEasyConnection = data.mDeviID;
						currentDevice.mHostname = data.mExternalHost;
						currentDevice.mPort = data.mExternalPort;
						currentDevice.mHost = mDevice.mHostname + ":" + mDevice.mPort;
						currentDevice.mConnectionType = data.mConnectionType;
						try
						{
							mDeviceList.updateDevice(currentDevice);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				wait = false;
			}
		};
		
		public void run()
		{
			// count() is read again on every pass.
			for(int i = 0; i < mDeviceList.count(); i++)
			{
				mDevice = mDeviceList.deviceAtIndex(i);
				// Skips null devices, manual-connection devices, empty IDs and IDs equal to
				// "Unknown" in any case.
				if(mDevice != null && mDevice.mConnectionType != Device.CONNECTIONTYPE_MANUAL && !mDevice.mEasyConnection.isEmpty())
				{
					if(mDevice.mEasyConnection != "" && mDevice.mEasyConnection.compareToIgnoreCase("Unknown") != 0)
					{
						mChecker = new EasyConnectionWorker();
						mChecker.setHandler(mEasyConnectionHandler);
						mChecker.setUniqueID(mDevice.mEasyConnection);
						mChecker.setOem(MobileCMSLib.gOem);
						// Set before start so that a fast reply clearing it is not overwritten
						// afterwards.
						wait = true;
						mChecker.start();
						
						// Polls every 100 ms, first until the worker thread ends and then until
						// the handler clears wait. This keeps mDevice from changing while the
						// handler may still use it. Interrupts are printed and polling continues.
						while(mChecker.isAlive())
						{
							try
							{
								Thread.sleep(100);
							}
							catch(InterruptedException e){
								e.printStackTrace();
							}
						}
						while(wait)
						{
							try
							{
								Thread.sleep(100);
							}
							catch(InterruptedException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
}
