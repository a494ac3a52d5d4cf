/*
 * Shared constants and mutable global settings: return codes, edition identifiers with their
 * device and GCM limits, and the app's package name, version, edition, name and OEM string.
 */
package com.branotro.MobileCMSLib;

public class MobileCMSLib {

	public static final int RetCodeError 	= -1;
	public static final int RetCodeCancel 	= 0;
	public static final int RetCodeOk 		= 1;
	public static final int LITE_VERSION 	= 1;
	public static final int PRO_VERSION 	= 2;
    public static final int LITE_VERSION_DEVICE_LIMIT = 5;
    public static final int PRO_VERSION_GCM_LIMIT = 10;
    public static final int LITE_VERSION_GCM_LIMIT = 1;

	public static String gPackageName = "com.branotro..MobileCMSLib";
	public static String gVersionString = "5.4.0";
	public static int gLiteVersion = LITE_VERSION;
	public static String gAppName = "MobileCMS";
	public static String gOem = "syvalin";
	
}
