package com.branotro.MobileCMSLib;

/**
 * Screen layouts of the monitor. The ordinal travels in the intent extra "ScreenLayout", so the
 * order must stay as it is.
 */
public enum MonitorScreenLayout {
	Full,
	TwoByTwo,
	ThreeByThree,
	FourByFour,
}
