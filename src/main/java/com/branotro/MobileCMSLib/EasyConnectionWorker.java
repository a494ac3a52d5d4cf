/*
 * Runs a one-shot device lookup on its own thread and reports the outcome to a Handler as a
 * Message whose what is QueryResult and whose arg1 is 1 on success or 0 otherwise. Callers set the
 * ID, the UPnP-only flag and the Handler before start(), because run reads those fields when the
 * thread runs. On success the message's obj is an EasyData holding the external host and port that
 * the device client reported for that ID.
 */
package com.branotro.MobileCMSLib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class EasyConnectionWorker extends Thread {
	
	public static final int QueryResult = 100;
	public static final String UPNPServer = "http://upnp.service.example:8080/GetUpnpInfo.jsp?";

	public EasyConnectionWorker() {
		
	}
	
	// engine
	public void run() {
		
		message.what =QueryResult;
		message.arg1 = 0;		
		// Rejects a missing ID, or one whose trimmed length falls outside 3 to 10 characters, such
		// as "AB" or "ABCDEFGHIJK". Failure is reported at once, with arg1 still 0.
		if((mUniqueID==null) || mUniqueID.isEmpty() || ((mUniqueID.trim().length() < 3 || mUniqueID.trim().length() > 10))) {
			if(mHandler!=null)
				mHandler.sendMessage(message);
			
			return;
		}
		
		EasyData res = new EasyData();		
		
		// A fresh EasyData always starts as CONNECTIONTYPE_MANUAL, so only the UPnP-only flag
		// decides whether the query runs. With that flag set, the message goes out with arg1 at 0.
		if((res.mConnectionType!=Device.CONNECTIONTYPE_UPNP) && (mfgUpnpOnly == false)) {
			
			try {
				Device device = new Device();
				device.mHost = " ";
				device.mHostname = " ";
				device.mUsername = " ";
				device.mPassword = " ";
				// The upper-cased ID fills both the easy-connection key and the serial.
				device.mEasyConnection = device.mSerial = mUniqueID;
				device.mConnectionType = Device.CONNECTIONTYPE_HOLE;
				
				DeviceClient client = new DeviceClient();
				client.initialize();
				client.setDevice(device);
				
				DeviceInfo deviceinfo = new DeviceInfo();		// declare query result
				
				int queryRet = client.queryInfo(deviceinfo);	// query... 
				
				Log.d("easy2c", "queryInfo return : " + queryRet);
				
				// A return other than NoError counts as failure only while the client status code
				// is 0.
				if((queryRet != DeviceClient.NoError) && (client.getStatusCode() ==0)) {
					// fail...
				} else {
					res.mDeviID = mUniqueID;
					res.mExternalHost = deviceinfo.mHolePunchingLastExternIP;
					res.mExternalPort = deviceinfo.mHolePunchingLastExternPort;		
					res.mConnectionType = device.mConnectionType;
					
					message.obj = res;								
					Log.d("easy2c", "Device Unique ID : " + res.mDeviID);
					Log.d("easy2c", "Device Query IP : " + res.mExternalHost);
					Log.d("easy2c", "Device Query PORT : " + res.mExternalPort);
					Log.d("easy2c", "Device Query Connect Type : " + res.mConnectionType);
					message.arg1 = 1;
				}
				
				client.terminate();		
			} 
			catch(Exception e) {
				;
			} 
		}
				
		if(mHandler!=null) {
			Log.d("easy2c", "sendMessage!!!! ");
			mHandler.sendMessage(message);
		}
		
		return;
	}
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void setOem(String OemString) {
		this.mOem = OemString.toLowerCase();
	}
	
	/**
	 * Result record carried in the message's obj; run fills only the ID, the external host and
	 * port, and the connection type.
	 */
	public class EasyData {
		public String mUser;
		public String mPassword;
		public String mExternalHost;
		public int mExternalPort;
		public String mInternalHost;
		public int mInteernlaPort;
		
		public String mDeviID;
		public int mConnectionType;				// connection type 
		// temporary for upnp query
		public String myHost;
		public String myIP;
		public String extra;
		
		public EasyData() {
			mConnectionType = Device.CONNECTIONTYPE_MANUAL;		// default connectiontype 
		}
	}
	
	/**
	 * Upper-cases the ID before storing it, so a null argument throws NullPointerException.
	 */
	public void setUniqueID(String UniqueID) {
		mUniqueID = UniqueID.toUpperCase();
	}
	
	public void setUpnpOnly(boolean upnpOnly) {
		mfgUpnpOnly = upnpOnly;
	}
	
	public DeviceInfo deviceInfo = new DeviceInfo();

	public Message message = new Message();
	public Handler mHandler = null;	
	public String mUniqueID = "";
	public String mOem = "syvalin";
	public boolean mfgUpnpOnly = false;
	
	public int result = 0;

}
