package com.branotro.MobileCMSLib;

/**
 * What DeviceClient.queryInfo reports about a device. The strings and lists start empty, not null,
 * because callers read them even after a failed query.
 */
public class DeviceInfo {
	public int mChannelCount = 0;
	public int mAlarmInCount = 0;
	public int mAlarmOutCount = 0;
	public int mCustomMode = 0;
	public String mSerial = "";
	public String mModel = "";

	public boolean fgPrivilegeMenu;
	public boolean fgPrivilegePB;
	public boolean fgPrivilegeBackup;
	public boolean fgPrivilegePTZ;
	public boolean fgPrivilegeRecordStop;
	public boolean fgPrivilegeAlarmStop;
	public boolean fgPrivilegeScheduleStop;
	public boolean fgPrivilegeSystem;
	public boolean fgPrivilegePushNoti;

	public boolean fgDeviceSupportPeerSDK;
	public boolean fgDeviceSupportPushNoti;
	public boolean fgDeviceSupportPushEventMotion;
	public boolean fgDeviceSupportPushEventVLoss;
	public boolean fgDeviceSupportPushEventAlarmIn;
	public boolean fgDeviceSupportPushEventSystem;

	/** Address under which the device was last reached. */
	public String mHolePunchingLastExternIP = "";
	public int mHolePunchingLastExternPort = 0;

	/** Cars behind a FRONTEND-HTTP device: serials and names, index for index. */
	public String[] mCarDeviceListSerial = new String[0];
	public String[] mCarDeviceListName = new String[0];
}
