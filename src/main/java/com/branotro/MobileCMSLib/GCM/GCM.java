package com.branotro.MobileCMSLib.GCM;

/**
 * Push registration of this phone, shared by the app. gGCMDeviceID stays "Simulator" until a
 * registration token arrives, the value GCMInfo.getToWhom reads as an unregistered phone.
 */
public class GCM {
	public static String gGCMDeviceID = "Simulator";
	public static String gGCMExtraKey = "";
	public static String gGCMPackageName = "";
}
