/*
 * Wraps a PopupWindow built from the caller's content view, size and focus flag, and exposes only
 * placing it relative to a parent view.
 */
package com.branotro.MobileCMSLib;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window holding the car device list view.
 */
public class CarDeviceSelectPopup {
	private final PopupWindow mWindow;

	public CarDeviceSelectPopup(View contentView, int width, int height, boolean focusable) {
		mWindow = new PopupWindow(contentView, width, height, focusable);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}
}
