/*
 * Keeps a fixed array of 32 slot elements for one virtual device and shows each slot as a
 * VirtualDeviceInfoItem row. Blank elements are created first, then the elements the DeviceList
 * returns for this device are placed by their layout channel. Rows call back into onSelectAdd and
 * onSelectRemove, which change slots in place. count() reports the assigned slots, and save writes
 * the device and then all 32 elements.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoListAdapter extends BaseAdapter implements VirtualDeviceInfoItem.VirtualDeviceInfoItemListener
{
    private static final String TAG         = "VirtualDeviceInfoListAdapter";
    private Context             mContext    = null;
    private DeviceList          mDeviceList = null;
    private Device              mVirtualDevice = null;
    /**
     * Indexed by layout channel. The size 32 matches getCount and every bound check in this class.
     */
    private VirtualDeviceElement[]  mVirtualDeviceElement = new VirtualDeviceElement[32];

    public VirtualDeviceInfoListAdapter(Context context, DeviceList deviceList, Device virtualDevice)
    {
        mContext    = context;
        mDeviceList = deviceList;
        mVirtualDevice = virtualDevice;
        // Blanks go in first, so slots with no stored element are still non-null.
        for(int i = 0; i < 32; i++) {
            mVirtualDeviceElement[i] = new VirtualDeviceElement();
        }

        VirtualDeviceElement te = null;
        // Asks for indices 0 to 31. An element whose layout channel is outside 0 to 31 is ignored,
        // and a later element with the same layout channel replaces an earlier one.
        for(int i = 0; i < 32; i++) {
            te = mDeviceList.virtualDeviceAtIndex(mVirtualDevice.mDevid, i);
            if(te.mLayoutChannel >= 0 && te.mLayoutChannel < 32) {
                mVirtualDeviceElement[te.mLayoutChannel] = te;
            }
        }
    }

    /**
     * Unlike getCount, which is always 32, this counts only the slots whose mRefDeviceID is not
     * -1.
     */
    public int count()
    {
        int     c  = 0;
        for(int i = 0; i < 32; i++) {
            if(mVirtualDeviceElement[i] != null && mVirtualDeviceElement[i].mRefDeviceID != -1)
                c++;
        }

        return c;
    }

    public int getCount()
    {
        return 32;
    }

    public Object getItem(int position)
    {
        return  null;
    }

    public long getItemId(int position)
    {
        return  position;
    }

    /**
     * Reuses the recycled row when one is given. Each call rebinds the slot and registers this
     * adapter as the row's listener again.
     */
    public View getView(int position, View v, ViewGroup parent)
    {
        VirtualDeviceInfoItem title = (VirtualDeviceInfoItem)v;
        if(title == null) {
            title = new VirtualDeviceInfoItem(mContext, null);
        }

        if(position >= 0 && position < 32) {
            title.setInfo(mVirtualDeviceElement[position], mDeviceList, position);
            title.setOnVirutalDeviceInfoItemListern(this);
        }

        return title;
    }

    // VirtualDeviceInfoItem.VirtualDeviceInfoItemListener
    @Override
    public void onSelectAdd(VirtualDeviceInfoItem item, int position, VirtualDeviceElement te)
    {
        // Copies the picked values into the existing slot object instead of replacing it. The slot
        // keeps its mVirtualDeviceElementID, which save uses to choose between update and insert.
        if(position >= 0 && position < 32) {
            mVirtualDeviceElement[position].mDeviceChannel        = te.mDeviceChannel;
            mVirtualDeviceElement[position].mLayoutChannel        = position;
            mVirtualDeviceElement[position].mRefDeviceID          = te.mRefDeviceID;
            mVirtualDeviceElement[position].mRefVirtualDeviceID   = mVirtualDevice.mDevid;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onSelectRemove(VirtualDeviceInfoItem item, int position)
    {
        // Removal clears only the references. The element keeps its id, so save updates the stored
        // row.
        if(position >= 0 && position < 32) {
            mVirtualDeviceElement[position].mDeviceChannel      = -1;
            mVirtualDeviceElement[position].mRefDeviceID        = -1;
        }

        notifyDataSetChanged();
    }

    public void save(String name)
    {
        // A device with mDevid -1 is new. It is inserted, and the last list entry is then taken as
        // that device so its assigned mDevid can be used for the elements.
        mVirtualDevice.mName = name;
        if(mVirtualDevice.mDevid == -1) {
            mDeviceList.insertDevice(mVirtualDevice);
            int index      = mDeviceList.count();
            mVirtualDevice = mDeviceList.deviceAtIndex(index-1);
        }
        else {
            mDeviceList.updateDevice(mVirtualDevice);
        }

        // Every slot is written, including empty ones. Stored elements are updated, and new ones
        // get this device's id and their slot as layout channel before they are inserted.
        for(int i = 0; i < 32; i++) {
            if(mVirtualDeviceElement[i].mVirtualDeviceElementID != -1) {
                mDeviceList.updateVirtualDevice(mVirtualDeviceElement[i]);
            }
            else {
                mVirtualDeviceElement[i].mRefVirtualDeviceID = mVirtualDevice.mDevid;
                mVirtualDeviceElement[i].mLayoutChannel      = i;
                mDeviceList.insertVirtualDevice(mVirtualDeviceElement[i]);
            }
        }
    }
}
