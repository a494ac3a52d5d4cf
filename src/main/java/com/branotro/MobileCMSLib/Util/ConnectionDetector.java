/*
 * Checks connectivity on demand through the ConnectivityManager of the context given at
 * construction, and holds no other state.
 */
package com.branotro.MobileCMSLib.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone has a network connection.
 */
public class ConnectionDetector {
	private Context mContext;

	public ConnectionDetector(Context context) {
		mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no connection rather than an error.
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, yields false.
		return info != null && info.isConnected();
	}
}
