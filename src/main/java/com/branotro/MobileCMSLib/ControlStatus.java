package com.branotro.MobileCMSLib;

/**
 * Record and schedule state of a device, as reported by DeviceClient.getControlStatus.
 */
public class ControlStatus {
	public boolean mRecordOn = false;
	public boolean mScheduleOn = false;
}
