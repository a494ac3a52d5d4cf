/*
 * Edits one virtual device, which is built new with fixed defaults when no "DeviceIndex" extra is
 * passed, or else read from a freshly built DeviceList at that index. The device and list go to
 * VirtualDeviceInfoListAdapter, which shows one row per layout slot, and the device name fills the
 * editable title. Cancel ends with RESULT_CANCELED. Done first requires at least one assigned slot
 * and a non-empty name, then has the adapter save under the typed name and ends with
 * RESULT_FIRST_USER.
 */
package com.branotro.MobileCMSLib.VirtualDeviceInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

public class VirtualDeviceInfoActivity extends Activity
{
    private Context               mContext    = null;
    private DeviceList            mDeviceList = null;
    private Device                mDevice     = null;
    private VirtualDeviceInfoListAdapter mAdapter    = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtal_device_info);

        mContext    = this;
        mDeviceList = new DeviceList(this);

        // -1 is the default when the extra is absent, and it selects the branch that creates a new
        // device instead of loading one.
        int deviceIndex = getIntent().getIntExtra("DeviceIndex", -1);
        if(deviceIndex == -1) {
            // A new virtual device starts with 16 channels, no alarm inputs or outputs, push
            // notification support off and every listed privilege off.
            mDevice              = new Device();
            mDevice.mVirtualDevice = true;
            mDevice.mAlarmInCount  = 0;
            mDevice.mAlarmOutCount = 0;
            mDevice.mChannelCount  = 16;
            mDevice.mSupport.fgPushNoti = false;
            mDevice.mPrivilege.fgMenu          = false;
            mDevice.mPrivilege.fgPB            = false;
            mDevice.mPrivilege.fgRecordStop    = false;
            mDevice.mPrivilege.fgAlarmStop     = false;
            mDevice.mPrivilege.fgScheduleStop  = false;
            mDevice.mPrivilege.fgSystem        = false;
            mDevice.mPrivilege.fgPushNoti      = false;
            mDevice.mCustomMode = Device.CUSTOM_MODE_SYVALIN;
        }
        else {
            mDevice = mDeviceList.deviceAtIndex(deviceIndex);
        }

        // The adapter is built only after mDevice is set, because its constructor reads
        // mDevice.mDevid to load the stored slot elements.
        mAdapter = new VirtualDeviceInfoListAdapter(this, mDeviceList, mDevice);

        ListView virtualDeviceInfoListView = (ListView)findViewById(R.id.virtual_device_info_list);
        virtualDeviceInfoListView.setAdapter(mAdapter);

        EditText titleText = (EditText)findViewById(R.id.viritual_device_info_list_title);
        titleText.setText(mDevice.mName);

        Button cancelButton = (Button)findViewById(R.id.virtual_device_info_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Button doneButton = (Button)findViewById(R.id.virtual_device_info_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText titleText = (EditText)VirtualDeviceInfoActivity.this.findViewById(R.id.viritual_device_info_list_title);
                if(titleText != null) {
                    // count() counts the slots that reference a device, so zero means nothing is
                    // assigned and saving is refused while the screen stays open.
                    if(mAdapter.count() == 0) {
                        // The toast is posted to show after 500 ms, and the return skips the save.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Get a Toast instance and set the message
                                Toast toast = Toast.makeText(mContext, R.string.str_no_more_virtual_device_ch, Toast.LENGTH_LONG );
                                toast.show();
                            }
                        }, 500 );
                        return;
                    }

                    // An empty name is rejected the same way, after the slot check.
                    if(titleText.getText() == null ||  titleText.getText().length() <= 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //Get a Toast instance and set the message
                                Toast toast = Toast.makeText(mContext, R.string.str_virtual_device_name_is_empty, Toast.LENGTH_LONG );
                                toast.show();
                            }
                        }, 500 );
                        return;
                    }
                }

                // The name is read again from the view. save writes the device and all 32 slot
                // elements before the activity finishes.
                mAdapter.save(((EditText)VirtualDeviceInfoActivity.this.findViewById(R.id.viritual_device_info_list_title)).getText().toString());
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
