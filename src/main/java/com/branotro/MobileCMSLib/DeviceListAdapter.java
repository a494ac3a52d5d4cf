/*
 * Feeds DeviceList entries into a ListView as DeviceListCell rows, reusing recycled rows. When the
 * list's nStateSort is nonzero, rows come from GetSortDevice; otherwise they come from
 * deviceAtIndex.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private DeviceList mDeviceList;
	
	public DeviceListAdapter(Context context, DeviceList deviceList) {
		mContext = context;
		mDeviceList = deviceList;
	}

	public int getCount() {
		return mDeviceList.count();
	}

	public String getItem(int position) {
		// Always null. Callers identify rows by position through getItemId.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast only holds because this adapter creates every row as a DeviceListCell.
		DeviceListCell cell = (DeviceListCell) convertView;
		if (cell == null) {
			cell = new DeviceListCell(mContext, null);
		}
		
		Device device;
		if(mDeviceList.nStateSort != 0)  
		{
			device = mDeviceList.GetSortDevice(position);
		}
		else
		{
			device = mDeviceList.deviceAtIndex(position);
		}
		// A null device leaves a recycled cell showing its previous device.
		if(device != null)
		{
			cell.setDevice(device);
		}
		return cell;
	}
}
