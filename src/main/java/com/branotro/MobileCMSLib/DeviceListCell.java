/*
 * One device row: the constructor inflates device_list_cell into this layout, and setDevice fills
 * in its thumbnail, title and detail views.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DeviceListCell extends LinearLayout {
	public DeviceListCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.device_list_cell, this);
	}

	public void setDevice(Device device) {
		ImageView imageView = (ImageView) findViewById(R.id.device_list_thumbnail);
		
		imageView.setImageResource(R.drawable.no_thumbnail);

		TextView textView = (TextView) findViewById(R.id.device_list_title);
		// Virtual devices get the virtual-device label in parentheses, and push-capable ones get
		// the push label. Virtual takes precedence. Devices with neither show the bare name.
		String type = "(";
		if(device.mVirtualDevice)
		{
			type += getResources().getString(R.string.str_virtual_device);
		}
		else if(device.mSupport.fgPushNoti == true)
		{
			type += getResources().getString(R.string.str_gcm);
		}
		
		type += 	")";
		
		
		textView.setText((!device.mVirtualDevice && device.mSupport.fgPushNoti == false) ? device.mName :  device.mName + type);
		
		textView = (TextView) findViewById(R.id.device_list_detail);
		textView.setText((device.mHost.isEmpty() == true || device.mHost.contains(":0") == true) ? device.mSerial : device.mHost);

		
		// This check is case-sensitive. A match replaces the detail with the host and serial
		// joined by " , ".
		if(MobileCMSLib.gAppName.contains("MobileACMS") == true)
		{
			textView.setText(device.mHost +" , " + device.mSerial);
		}
	}
}
