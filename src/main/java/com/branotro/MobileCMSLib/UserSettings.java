/*
 * Reads the app's video overlay, audio and network choices from the default shared preferences;
 * each getter reads its key on every call and falls back to a default when the key is missing.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserSettings {
	private SharedPreferences mSharedPref;

	public UserSettings(Context context) {
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	}


	public boolean shouldChannelDisplay() {
		return mSharedPref.getBoolean("osdChannel", true);
	}
	public boolean shouldTimeDisplay() {
		return mSharedPref.getBoolean("osdTime", true);
	}
	public boolean shouldStatusDisplay() {
		return mSharedPref.getBoolean("osdStatus", true);
	}
	public boolean shouldTitleDisplay() {
		return mSharedPref.getBoolean("osdTitle", true);
	}
	public boolean isCellularNetworkAllowed() {
		// The network option is a string; only exactly "3G" allows cellular, and a missing key
		// counts as "3G".
		return mSharedPref.getString("allowNetwork", "3G").equals("3G");
	}
	public boolean isAudioOutputOn() {
		return mSharedPref.getBoolean("audioOutput", true);
	}
}
