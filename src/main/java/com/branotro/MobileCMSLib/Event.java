package com.branotro.MobileCMSLib;

/**
 * What a DeviceSearch found in one day or hour: which kinds of recording are there.
 */
public class Event {
	public enum EventType { None, Normal, Motion, Alarm };

	public boolean mNormal = false;
	public boolean mMotion = false;
	public boolean mAlarm = false;

	/**
	 * Alarm ranks over Motion, and Motion over Normal.
	 */
	public EventType getHighestType() {
		if (mAlarm)
			return EventType.Alarm;
		if (mMotion)
			return EventType.Motion;
		if (mNormal)
			return EventType.Normal;
		return EventType.None;
	}
}
