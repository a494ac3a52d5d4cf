/*
 * Wraps DeviceDAO to store devices and their virtual device elements, turning each failed DAO call
 * into a false return. On top of the DAO it ranks new devices last, shifts the ranks in between
 * when a device is moved, and deletes a device's elements before the device itself. An optional
 * alphabetical view is driven by nStateSort: setSortState cycles it, and GetSortDevice rebuilds
 * listSort from the DAO on every call.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class DeviceList {
	private DeviceDAO mDeviceDAO;
	public ArrayList<Device> listSort = new ArrayList<Device>(); // sorted device list filled by GetSortDevice
	public int nStateSort; // State Sort is none (value 0 ==> no sort) 
	// or sort small capital ( value =1 ==> sort small capital)
	// or sort big capital ( value = 2 => sort big capital)

	public DeviceList(Context context) {
		mDeviceDAO = new DeviceDAO(context);
		nStateSort = 0;
		listSort.clear();
	}
	
	/**
	 * Returns null while sorting is off. Otherwise it reloads every device from the DAO, sorts
	 * them with Device.ALPHA_COMPARATOR, reverses the list for state 2 and returns the entry at
	 * index. An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
	 */
	public Device GetSortDevice(int index)
	{
		if (nStateSort==0)
		{
			return null;
		}
		else
		{
			listSort.clear();
			for (int i=0; i<count(); ++i)
			{
				deviceAtIndex(i);
				this.listSort.add(this.deviceAtIndex(i));
			}
		}
		Collections.sort( listSort, Device.ALPHA_COMPARATOR );
		if (nStateSort == 2)
			Collections.reverse(listSort);
		return this.listSort.get(index);
	}

	

	public ArrayList<Device> all() {
		ArrayList<Device> devices = new ArrayList<Device>();
		for (int i = 0; i < count(); ++i)
			devices.add(deviceAtIndex(i));
		return devices;

	}

	/**
	 * Shifts the ranks lying between the two positions. Moving up, from a larger to a smaller
	 * index, passes endRank to startRank-1 to rankUp; for example ranks 4 and 2 give rankUp(2, 3).
	 * Moving down passes startRank+1 to endRank to rankDown.
	 */
	public boolean changeRank(int start, int end) {
		Device startDevice = mDeviceDAO.deviceAtIndex(start);
		Device endDevice = mDeviceDAO.deviceAtIndex(end);

		if (start > end) {
			if (mDeviceDAO.rankUp(endDevice.mRank, startDevice.mRank - 1) == false)
				return false;
		} else {
			if (mDeviceDAO.rankDown(startDevice.mRank + 1, endDevice.mRank) == false)
				return false;
		}

		return true;
	}

	public int count() {
		return mDeviceDAO.count();
	}

	public boolean deleteDevice(Device device) {
		VirtualDeviceElement virtualDeviceElement;

		// Keeps deleting element 0 of this device until the DAO returns one with ID -1, so the
		// elements are removed before the device row.
		for (virtualDeviceElement = mDeviceDAO.virtualDeviceElementAtIndex(
				device.mDevid, 0);
				virtualDeviceElement.mVirtualDeviceElementID != -1; 
				virtualDeviceElement = mDeviceDAO.virtualDeviceElementAtIndex(device.mDevid, 0))
			mDeviceDAO.deleteVirtualDeviceElement(virtualDeviceElement);

		if (mDeviceDAO.deleteDevice(device) == false)
			return false;

		return true;
	}

	public boolean deleteVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		if (mDeviceDAO.deleteVirtualDeviceElement(virtualDeviceElement) == false)
			return false;

		return true;
	}

	public Device deviceAtIndex(int index) {
		return mDeviceDAO.deviceAtIndex(index);
	}

	public Device deviceWithID(int devid) {
		return mDeviceDAO.deviceWithID(devid);
	}

	public boolean insertDevice(Device device) {
		// A new device is ranked after the existing rows; for example a maxRowid of 7 gives rank
		// 8.
		device.mRank = mDeviceDAO.maxRowid() + 1;

		if (mDeviceDAO.insertDevice(device) == false)
			return false;

		return true;
	}

	public boolean insertVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		if (mDeviceDAO.insertDeviceToVirtualDeviceElement(virtualDeviceElement) == false)
			return false;

		return true;
	}

  /**
   * The next state depends only on nStateSort: 0 goes to 1, 1 to 2 and 2 back to 1, so it never
   * returns to unsorted. The return value is always 0.
   */
  public int setSortState(int nState){
    if (nStateSort==0)
    {
      nStateSort = 1;
    }
    else
    {
    	if (nStateSort==1)
    	{
    		nStateSort = 2;
    	}
    	else 
    	{
    		if (nStateSort==2)
       		{
    			nStateSort = 1;
       		}
    	}
    }
    
    return 0;
  }


	public boolean updateDevice(Device device) {
		if (mDeviceDAO.updateDevice(device) == false)
			return false;

		return true;
	}

	public boolean updateVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		if (mDeviceDAO.updateVirtualDeviceElement(virtualDeviceElement) == false)
			return false;

		return true;
	}

	public VirtualDeviceElement virtualDeviceAtIndex(int virtualDeviceID, int index) {
		return mDeviceDAO.virtualDeviceElementAtIndex(virtualDeviceID, index);
	}
}
