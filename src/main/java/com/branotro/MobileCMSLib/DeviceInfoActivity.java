/*
 * Edits one device's connection settings: a new device when no DeviceIndex extra is passed,
 * otherwise one loaded from DeviceList. Pressing done validates the form, copies it into mDevice
 * and starts a QueryThread, which calls DeviceClient.queryInfo off the UI thread and posts the
 * result to one of two handlers. mHandler copies the returned info into mDevice, stores it and
 * finishes with result 1. mCarHandler is used when the model is FRONTEND-HTTP: it lists the car
 * devices and, once one is picked, sets its serial and queries again. mTryToAccessAlert is shown
 * before each query and hidden when the result arrives.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DeviceInfoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Created once in onCreate and reused: shown before each query starts, hidden by whichever
	 * handler receives the result, and dismissed in onDestroy.
	 */
	private AlertDialog mTryToAccessAlert;

	private DeviceList mDeviceList;
	private DeviceClient mDeviceClient;
	public Device mDevice;

	
	/**
	 * message.what value that QueryThread sends to both mCarHandler and mHandler.
	 */
	private static final int QueryResult = 100;

	
	private AlertDialog.Builder mCarListDialogBuilder;	

	/**
	 * Written by QueryThread just before it posts to mCarHandler; the chooser's click listener
	 * indexes it by row position, so its order must match the item labels.
	 */
	private String[] mCarDeviceListSerial;
	

	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity, which is
	 * the main thread, so handleMessage can touch views.
	 */
	public Handler mCarHandler = new Handler()
	{
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case QueryResult:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// hide rather than dismiss keeps the dialog so it can be shown again for
						// the next query.
						mTryToAccessAlert.hide();
					}
				});
				// arg1 carries the queryInfo return value and any value but NoError is a failure.
				// The message is picked from the status code still held by mDeviceClient.
				DeviceInfo deviceInfo = (DeviceInfo)(message.obj);
				if (message.arg1 != DeviceClient.NoError)
				{
					int messageResID;
					
					if (mDeviceClient.getStatusCode() == 401)
						messageResID = R.string.str_authentication_error;
					else if (mDeviceClient.getStatusCode() == 403)
						messageResID = R.string.str_forbidden;
					else if (mDeviceClient.getStatusCode() == 503)
						messageResID = R.string.str_exeed_connection_limit;
					else
						messageResID = R.string.str_access_failed;
					alertMessage(getString(messageResID));
				}
				
				else
				{
					// Each row is the serial plus a comma, then the name; for example serial A1
					// and name Van give "A1,Van", an empty serial gives "Van" and both empty give
					// "". mCarDeviceListName is read at the same indexes, so it must be at least
					// as long as the serial array.
					String[] items = new String[deviceInfo.mCarDeviceListSerial.length];
					
					for(int i = 0 ; i < deviceInfo.mCarDeviceListSerial.length; i++)
					{
						items[i] = "";
						if(deviceInfo.mCarDeviceListSerial[i].length() > 0)
						{
							items[i] = deviceInfo.mCarDeviceListSerial[i] + ",";
						}
						
						if(deviceInfo.mCarDeviceListName[i].length() > 0)
						{
							items[i] += deviceInfo.mCarDeviceListName[i];
						}
					}
								
					// The same builder is reused for every result; setTitle and setItems replace
					// whatever the previous result set.
					mCarListDialogBuilder.setTitle("Choose the Device");
					mCarListDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) 
					    {
						    // item is the chosen row's position, so it maps straight to the serial
						    // array that QueryThread saved.
						    mDevice.mSerial = mCarDeviceListSerial[item];
	
							runOnUiThread(new Runnable() {
							public void run()
							{							
								mTryToAccessAlert.show();
							}});
							// The query runs again with the chosen serial, and its result goes
							// back through the handler that matches the returned model.
							QueryThread queryThread = new QueryThread();
							queryThread.start();			   
					    }
					});
					
					mCarListDialogBuilder.create().show();
					
				}
				
				break;
			}
		}
	};
	private CarDeviceSelectPopup cPW;
	


	/**
	 * Handles results for devices whose model is not FRONTEND-HTTP; on success it saves the device
	 * and closes the activity.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			
			case QueryResult: {
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTryToAccessAlert.hide();
					}
				});
				// arg1 carries the queryInfo return value and any value but NoError is a failure.
				// The message is picked from the status code still held by mDeviceClient.
				DeviceInfo deviceInfo = (DeviceInfo)(message.obj);
				if (message.arg1 != DeviceClient.NoError)
				{
					int messageResID;
					
					if (mDeviceClient.getStatusCode() == 401)
						messageResID = R.string.str_authentication_error;
					else if (mDeviceClient.getStatusCode() == 403)
						messageResID = R.string.str_forbidden;
					else if (mDeviceClient.getStatusCode() == 503)
						messageResID = R.string.str_exeed_connection_limit;
					else
						messageResID = R.string.str_access_failed;
					alertMessage(getString(messageResID));
				}
				else
				{
					mDevice.mChannelCount = deviceInfo.mChannelCount;
					mDevice.mSerial = deviceInfo.mSerial;
					mDevice.mModel = deviceInfo.mModel;
					
					mDevice.mPrivilege.fgMenu = deviceInfo.fgPrivilegeMenu;
					mDevice.mPrivilege.fgPB = deviceInfo.fgPrivilegePB;
					mDevice.mPrivilege.fgBackup = deviceInfo.fgPrivilegeBackup;
					mDevice.mPrivilege.fgPTZ = deviceInfo.fgPrivilegePTZ;
					mDevice.mPrivilege.fgRecordStop = deviceInfo.fgPrivilegeRecordStop;
					mDevice.mPrivilege.fgAlarmStop = deviceInfo.fgPrivilegeAlarmStop;
					mDevice.mPrivilege.fgScheduleStop = deviceInfo.fgPrivilegeScheduleStop;
					mDevice.mPrivilege.fgSystem = deviceInfo.fgPrivilegeSystem;
					mDevice.mPrivilege.fgPushNoti = deviceInfo.fgPrivilegePushNoti;

					mDevice.mSupport.fgPeerSDK = deviceInfo.fgDeviceSupportPeerSDK;
					mDevice.mSupport.fgPushNoti = deviceInfo.fgDeviceSupportPushNoti;
					mDevice.mSupport.fgPushEventMotion = deviceInfo.fgDeviceSupportPushEventMotion;
					mDevice.mSupport.fgPushEventVLoss = deviceInfo.fgDeviceSupportPushEventVLoss;
					mDevice.mSupport.fgPushEventAlarmIn = deviceInfo.fgDeviceSupportPushEventAlarmIn;
					mDevice.mSupport.fgPushEventSystem = deviceInfo.fgDeviceSupportPushEventSystem;
					
					mDevice.mAlarmInCount = deviceInfo.mAlarmInCount;
					mDevice.mAlarmOutCount = deviceInfo.mAlarmOutCount;
					mDevice.mCustomMode = deviceInfo.mCustomMode;
					// Records that mDevice now holds the full set of queried details, not only the
					// form fields.
					mDevice.mLevelOfDeviceInformation = Device.CONFIG_DEVICE_INFO_LEVEL;
					
					// A negative mDevid selects insertion, which also gives the device a new rank.
					// Any other value updates the stored row.
					if(mDevice.mDevid < 0) {
						mDeviceList.insertDevice(mDevice);
					}
					else
					{
						mDeviceList.updateDevice(mDevice);
					}
					
					// Result code 1 tells the caller the device was saved; cancel returns
					// RESULT_CANCELED instead.
					setResult(1);
					finish();
					
				}
				
				break;
				}
			}
		}  
	};	
	
	/**
	 * Inflates car_device_list_popup into a CarDeviceSelectPopup and shows it centred over the
	 * device_info view.
	 */
	private void initCarDeviceListPopup()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.car_device_list_popup, null, false);
		
		cPW = new CarDeviceSelectPopup(view, 100, 100, true);

		cPW.showAtLocation(this.findViewById(R.id.device_info), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * One-button dialog used for every validation and query error message.
	 */
	private void alertMessage(String message)
	{
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}
	
	/**
	 * Copies the trimmed form text into device and does nothing when device is null. The host is
	 * written only for manual connections, joined as host:port; for example host h and port 8000
	 * give "h:8000". The manual check reads mDevice rather than the argument. The serial field is
	 * read only in MobileACMS builds, whose layout has that field.
	 */
	private void saveFields(Device device)
	{
		if (device == null)
			return;
		
		device.mName = ((EditText)findViewById(R.id.device_info_name)).getText().toString().trim();
		device.mEasyConnection = ((EditText)findViewById(R.id.easy_connection_id)).getText().toString().trim();
		if (mDevice.mConnectionType == Device.CONNECTIONTYPE_MANUAL) 
		{
			device.setHost(((EditText)findViewById(R.id.device_info_host)).getText().toString().trim() + ":" + ((EditText)findViewById(R.id.device_info_port)).getText().toString().trim());
		}
		device.mUsername = ((EditText)findViewById(R.id.device_info_username)).getText().toString().trim();
		device.mPassword = ((EditText)findViewById(R.id.device_info_password)).getText().toString().trim();
		
		if(MobileCMSLib.gAppName.contains("MobileACMS"))
		{
			device.mSerial = ((EditText)findViewById(R.id.device_info_deviceid)).getText().toString().trim();
		}
	}
	
	/**
	 * Fills the form from device, the inverse of saveFields. A device with no easy connection ID,
	 * or a manual one, counts as direct: its host and port rows are shown and filled. Otherwise
	 * those rows are hidden and the ID is drawn in red.
	 */
	private void updateFields(Device device)
	{
		if (device == null)
			return;
		
		((EditText)findViewById(R.id.device_info_name)).setText(device.mName);
		//check host format
		boolean directConnection = false;
		if(device.mEasyConnection==null || device.mConnectionType == Device.CONNECTIONTYPE_MANUAL)
		{
			//check ip and port
			directConnection = true;
		}else
		{
			//check ID Type
			directConnection = false;
		}
		EditText easyConnectionText = (EditText)findViewById(R.id.easy_connection_id);
		easyConnectionText.setText(device.mEasyConnection);
		easyConnectionText.setTextColor(directConnection?Color.WHITE:Color.RED);
		
		((LinearLayout)findViewById(R.id.device_info_host_layout)).setVisibility(directConnection?View.VISIBLE:View.GONE);
		if (directConnection) 
		{
			((EditText)findViewById(R.id.device_info_host)).setText(device.mHostname);
		}
		((LinearLayout)findViewById(R.id.device_info_port_layout)).setVisibility(directConnection?View.VISIBLE:View.GONE);
		if (directConnection) 
		{
			((EditText)findViewById(R.id.device_info_port)).setText(String.valueOf(device.mPort));
		}
		((EditText)findViewById(R.id.device_info_username)).setText(device.mUsername);
		((EditText)findViewById(R.id.device_info_password)).setText(device.mPassword);
		
		
		if(MobileCMSLib.gAppName.contains("MobileACMS"))
		{
			((EditText)findViewById(R.id.device_info_deviceid)).setText(device.mSerial.trim());
		}
	}
	
	/**
	 * Checks the fields in a fixed order against the raw, untrimmed text and reports only the
	 * first empty one. It returns true only when every check passes.
	 */
	private boolean validateFields()
	{
		String message;
		
		if (((EditText)findViewById(R.id.device_info_name)).getText().toString().equals(""))
			message = getString(R.string.str_empty_device_name);
		else if (mDevice.mConnectionType == Device.CONNECTIONTYPE_MANUAL 
				&& (((EditText)findViewById(R.id.device_info_host)).getText().toString().equals("")
					|| ((EditText)findViewById(R.id.device_info_port)).getText().toString().equals("")))
			message = getString(R.string.str_empty_host);
		else if (MobileCMSLib.gAppName.contains("MobileACMS") && ((EditText)findViewById(R.id.device_info_deviceid)).getText().toString().equals(""))
			message = getString(R.string.str_empty_device_deviceid);
		else if (((EditText)findViewById(R.id.device_info_username)).getText().toString().equals(""))
			message = getString(R.string.str_empty_username);
		else if (((EditText)findViewById(R.id.device_info_password)).getText().toString().equals(""))
			message = getString(R.string.str_empty_password);
		else return true; 
		
		alertMessage(message);
		return false;
	}
	
	/**
	 * Runs the blocking queryInfo call off the UI thread. The return code goes in arg1 and the
	 * filled DeviceInfo in obj.
	 */
	public class QueryThread extends Thread
	{
		public void run() 
		{
			DeviceInfo deviceInfo = new DeviceInfo();
			Message message = new Message();
			
			// The client must get mDevice first so the query uses the values saveFields or the car
			// chooser just set.
			mDeviceClient.setDevice(mDevice);
			int result = mDeviceClient.queryInfo(deviceInfo);

			// In MobileACMS builds, a returned serial containing ACMS is replaced by the user's
			// serial in upper case.
			if(MobileCMSLib.gAppName.contains("MobileACMS") && deviceInfo.mSerial.contains("ACMS"))
			{
				deviceInfo.mSerial = mDevice.mSerial.toUpperCase(); 
			}
						
			// The model, compared ignoring case, decides which handler receives the result.
			boolean IsCarDevice = deviceInfo.mModel.equalsIgnoreCase("FRONTEND-HTTP") ? true : false;
			
			message.what = QueryResult;
			message.arg1 = result;
			message.obj = deviceInfo;
			
			if(IsCarDevice)
			{
				// Stored before the message is sent, so the chooser's listener can read the
				// serials.
				mCarDeviceListSerial = deviceInfo.mCarDeviceListSerial;
				mCarHandler.sendMessage(message);				
			}
			else
			{		
				mHandler.sendMessage(message);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    // Only result code 1 from SimpleConnectorActivity applies the looked-up values.
	    if (requestCode == SimpleConnectorActivity.ActivityID) 
	    {
	        if (resultCode == 1) 
	        {
	        	// The ID is upper-cased, and mHost is rebuilt from the returned hostname and port;
	        	// for example h and 8000 give "h:8000". A missing port becomes 0 and a missing
	        	// connection type becomes manual.
	        	mDevice.mEasyConnection = intent.getStringExtra("Unique_ID").toUpperCase();
	        	mDevice.mHostname = intent.getStringExtra("Unique_hostname");
	        	mDevice.mPort = intent.getIntExtra("Unique_port", 0);
	        	mDevice.mHost = mDevice.mHostname+":"+mDevice.mPort;
	        	mDevice.mConnectionType = intent.getIntExtra("mConnectionType", Device.CONNECTIONTYPE_MANUAL);
	        	updateFields(mDevice);
	        }
	    }
	}	
	
	/**
	 * Dispatches on the view id for done, cancel and the easy connection button.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.done) 
		{
			// Nothing is saved or queried unless validation passes; validateFields shows its own
			// message when it fails.
			if(validateFields())
			{
				saveFields(mDevice);			
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mTryToAccessAlert.show();
					}
				});
				// Every valid done press starts a separate query thread.
				QueryThread queryThread = new QueryThread();
				queryThread.start();
			}			
		}
		else if (v.getId() == R.id.cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v.getId() == R.id.device_info_easy_connection)
		{
			// The soft keyboard is closed before the easy connection screen opens.
			View view = this.getCurrentFocus();        	
	        if(view != null)
	        {  
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        }
	        
			// Passes the current ID, hostname and port; the lookup's values come back through
			// onActivityResult under the same ActivityID.
			Intent intent = new Intent(this, SimpleConnectorActivity.class);	
			intent.putExtra("Unique_ID", mDevice.mEasyConnection);
			intent.putExtra("Unique_hostname", mDevice.mHostname);
			intent.putExtra("Unique_port", mDevice.mPort);
			startActivityForResult(intent, SimpleConnectorActivity.ActivityID);
	        
		}

	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The MobileACMS layout is the one that holds device_info_deviceid, which saveFields,
		// updateFields and validateFields read in those builds.
		setContentView(MobileCMSLib.gAppName.contains("MobileACMS") ? R.layout.device_info_acms_activity : R.layout.device_info_activity);
		

		Intent intent = getIntent();
		// -1 is the default when no index is passed, and it selects a new Device.
		int deviceIndex = intent.getIntExtra("DeviceIndex", -1);

		mDeviceList = new DeviceList(this);
		
		mDevice = deviceIndex < 0 ? new Device() : mDeviceList.deviceAtIndex(deviceIndex);
		updateFields(mDevice);

		mDeviceClient = new DeviceClient();
		// Paired with terminate in onDestroy.
		mDeviceClient.initialize();
		
		((Button)findViewById(R.id.done)).setOnClickListener(this);
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
		
		mTryToAccessAlert = new AlertDialog.Builder(this).setMessage(getString(R.string.str_try_to_access)).create();
		
		
		Log.d("check connect","DeviceInfoActivity Created");
		mCarListDialogBuilder = new AlertDialog.Builder(this);

		Button easyConnectionButton = (Button)findViewById(R.id.device_info_easy_connection);
		// findViewById returns null when the current layout lacks this button, so it is wired up
		// only when present.
		if(easyConnectionButton != null)
		{
			easyConnectionButton.setVisibility(View.VISIBLE);
			easyConnectionButton.setOnClickListener(this);
		}
		
		// Rejects any input containing whitespace
		InputFilter mFilter = new InputFilter () {
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, 
	                                   Spanned dest, int dstart, int dend)
	        {
	            // Returning "" drops the whole inserted span when any of its characters is a
	            // space, tab, newline, form feed or carriage return; for example pasting "ab c"
	            // inserts nothing. Returning null keeps the input unchanged.
	            for (int i = start; i < end; i++) {
	                if (Character.isSpace(source.charAt(i)))
	                {
	                    return "";
	                }
	            }
	            return null;
	        }
	    };

	    // Device Name
	    EditText editText = (EditText)findViewById(R.id.device_info_name);
	    // The name field gets no whitespace filter, so names may contain spaces.
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));
	    
	    editText = (EditText)findViewById(R.id.easy_connection_id);
	    editText.setFilters(new InputFilter[] { mFilter });
	    // Disabled so the ID can only come from the easy connection result in onActivityResult.
	    editText.setEnabled(false);
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));
	    
	    editText = (EditText)findViewById(R.id.device_info_host);
	    editText.setFilters(new InputFilter[] { mFilter });
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));

	    editText = (EditText)findViewById(R.id.device_info_port);
	    editText.setFilters(new InputFilter[] { mFilter });
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));

	    editText = (EditText)findViewById(R.id.device_info_username);
	    editText.setFilters(new InputFilter[] { mFilter });
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));

	    editText = (EditText)findViewById(R.id.device_info_password);
	    editText.setFilters(new InputFilter[] { mFilter });
	    editText.setHintTextColor(Color.rgb(125, 125, 125));
	    editText.setTextColor(Color.rgb(255, 255, 255));
	    
	    if(MobileCMSLib.gAppName.contains("MobileACMS"))
	    {
	    	editText = (EditText)findViewById(R.id.device_info_deviceid);
	    }
	}
	
	@Override
	public void onDestroy() {
		// Releases the client set up by initialize in onCreate, and the access dialog's window.
		mDeviceClient.terminate();
		// Dismissing here frees the dialog's window along with the activity.
		mTryToAccessAlert.dismiss();
		super.onDestroy();
	}
}
