package com.branotro.MobileCMSLib;

/**
 * One slot of a virtual device: a channel of a real device shown at a layout channel. A field is
 * -1 while unset, and an element ID of -1 means the element is not stored.
 */
public class VirtualDeviceElement {
	public int mVirtualDeviceElementID = -1;
	public int mRefVirtualDeviceID = -1;
	public int mRefDeviceID = -1;
	public int mDeviceChannel = -1;
	public int mLayoutChannel = -1;
}
