/*
 * A list row for one layout slot of a virtual device. It shows the referenced device name and its
 * channel, and a toggle that is checked when the slot is assigned. Checking the toggle opens a
 * device picker and then a channel picker, which build mNewVirtualDeviceElement and report it
 * through onSelectAdd. Unchecking it reports onSelectRemove. setInfo must run before the toggle is
 * used, because the pickers read the mDeviceList and mPosition it sets. A reused row reports
 * whichever slot it was last bound to.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;
import com.branotro.MobileCMSLib.VirtualDeviceElement;

public class VirtualDeviceInfoItem extends LinearLayout
{
    /**
     * Self reference so the anonymous listeners can pass this row to the callbacks.
     */
    private VirtualDeviceInfoItem mThis                  = null;
    private VirtualDeviceElement   mVirtualDeviceElement  = null;
    private DeviceList            mDeviceList            = null;
    /**
     * Slot index given by setInfo, and -1 until then.
     */
    private int                   mPosition              = -1;
    private Context               mContext               = null;
    private AlertDialog.Builder   mDeviceSelectBuilder   = null;
    private AlertDialog.Builder   mChannelSelectBuilder  = null;

    /**
     * Scratch element for the pick in progress, replaced at the start of each device pick.
     */
    public VirtualDeviceElement   mNewVirtualDeviceElement  = new VirtualDeviceElement();

    /**
     * Callbacks raised by the row: add carries the chosen element, and remove carries only the
     * slot position.
     */
    public interface VirtualDeviceInfoItemListener {
        void onSelectAdd(VirtualDeviceInfoItem item, int position, VirtualDeviceElement ve);
        void onSelectRemove(VirtualDeviceInfoItem item, int position);
    }

    /**
     * While this is null, picks and removals are dropped silently.
     */
    public VirtualDeviceInfoItemListener  mListner = null;


    /**
     * Inflates the row layout into this view and wires the add/remove toggle.
     */
    public VirtualDeviceInfoItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mThis    = this;
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_virtual_device_info_item, this);

        ToggleButton toggle = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton b = (ToggleButton)v;
                // The toggle has already flipped when the click listener runs, so checked means
                // the user just turned the slot on.
                if(b.isChecked() == true)
                    onSelectDevice();
                else {
                    VirtualDeviceInfoItemListener listener = mListner;
                    if(listener != null) {
                        listener.onSelectRemove(mThis, mPosition);
                    }
                }
            }
        });
    }

    /**
     * Lists the channels as "CH1" to "CHn" and stores the zero-based index of the pick. For
     * example, with 4 channels, picking "CH3" stores mDeviceChannel 2.
     */
    private void onSelectChannel(Device device)
    {
        mChannelSelectBuilder = new AlertDialog.Builder(mContext);
        // A device with no channels gets no dialog, so no add is reported.
        if(device.mChannelCount <= 0)
            return;

        // The layout channel is this row's slot, and the reference is the chosen device's id.
        mNewVirtualDeviceElement.mLayoutChannel = mPosition;
        mNewVirtualDeviceElement.mRefDeviceID   = device.mDevid;

        String[] list = new String[device.mChannelCount];

        for(int i = 0; i < device.mChannelCount; i++) {
            StringBuilder b = new StringBuilder();
            b.append("CH").append(Integer.toString(i+1));
            list[i] = b.toString();
        }

        mChannelSelectBuilder.setCancelable(false);
        mChannelSelectBuilder.setTitle("Choose the Channel");
        mChannelSelectBuilder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int channel) {
                // The channel is stored only when a listener exists, and the add is reported right
                // after.
                VirtualDeviceInfoItemListener listener = mListner;
                if(listener != null) {
                    mNewVirtualDeviceElement.mDeviceChannel = channel;
                    listener.onSelectAdd(mThis, mPosition, mNewVirtualDeviceElement);
                }
            }
        });

        mChannelSelectBuilder.create().show();
    }

    /**
     * Builds the device picker from every entry in mDeviceList in list order, so the dialog index
     * maps directly to deviceAtIndex.
     */
    private void onSelectDevice()
    {
        // A fresh element keeps values from an earlier pick out of this one.
        mNewVirtualDeviceElement     = new VirtualDeviceElement();
        mDeviceSelectBuilder = new AlertDialog.Builder(mContext);
        int count            = mDeviceList.count();
        String[] devices     = new String[count];
        for(int i = 0; i < count; i++) {
            Device device = mDeviceList.deviceAtIndex(i);
            if(device.mVirtualDevice == false) {
                devices[i] = device.mName;
            }
            else {
                // Virtual devices are shown with a localized suffix in parentheses.
                devices[i] = device.mName + "(" + this.getResources().getString(R.string.str_virtual_device) + ")";
            }
        }

        mDeviceSelectBuilder.setCancelable(false);
        mDeviceSelectBuilder.setTitle("Choose the Device");
        mDeviceSelectBuilder.setItems(devices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Device selectedDevice = mDeviceList.deviceAtIndex(id);
                // Only a real device leads to the channel picker.
                if(selectedDevice.mVirtualDevice == false) {
                    onSelectChannel(selectedDevice);
                }
                else {
                    // A virtual device can't be referenced. A toast is shown after 1000 ms, and
                    // the add is still reported with mDeviceChannel -1 and mRefDeviceID left at
                    // the fresh element's default.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Get a Toast instance and set the message
                            Toast toast = Toast.makeText(mContext, R.string.str_virtual_device_is_not_valid, Toast.LENGTH_SHORT );
                            toast.show();
                        }
                    }, 1000 );

                    VirtualDeviceInfoItemListener listener = mListner;
                    if(listener != null) {
                        mNewVirtualDeviceElement.mDeviceChannel = -1;
                        listener.onSelectAdd(mThis, mPosition, mNewVirtualDeviceElement);
                    }
                }
            }
        });

        mDeviceSelectBuilder.create().show();
    }

    public VirtualDeviceElement getVirtualDeviceElement()
    {
        return mVirtualDeviceElement;
    }

    /**
     * Binds the row to slot position and element te. The device name and a 1-based channel are
     * shown only when the referenced device is found with an id of 0 or more. For example,
     * mDeviceChannel 0 shows "CH 1".
     */
    public void setInfo(VirtualDeviceElement te, DeviceList deviceList, int position)
    {
        mVirtualDeviceElement = te;
        mDeviceList  = deviceList;
        mPosition    = position;

        Device device = null;
        if(deviceList != null && te != null) {
            device = mDeviceList.deviceWithID(mVirtualDeviceElement.mRefDeviceID);
            if(device != null && device.mDevid >= 0) {
                TextView tv = (TextView)findViewById(R.id.virtual_device_info_item_title_device);
                tv.setText(device.mName);

                tv = (TextView)findViewById(R.id.virtual_device_info_item_title_channel);
                StringBuilder b = new StringBuilder();
                b.append("CH ").append(Integer.toString(te.mDeviceChannel+1));
                tv.setText(b.toString());

                ToggleButton toggle = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
                toggle.setChecked(true);
                // The return skips the clearing below.
                return;
            }
        }

        // Reached when the list or element is null, or no valid referenced device is found. The
        // row is cleared so a reused view shows none of its old slot.
        TextView tv = (TextView)findViewById(R.id.virtual_device_info_item_title_device);
        tv.setText("");

        tv = (TextView)findViewById(R.id.virtual_device_info_item_title_channel);
        tv.setText("");

        ToggleButton toggle = (ToggleButton)findViewById(R.id.view_virtual_device_info_item_add_or_remove);
        toggle.setChecked(false);
    }

    public void setOnVirutalDeviceInfoItemListern(VirtualDeviceInfoItemListener listener)
    {
        mListner = listener;
    }
}
