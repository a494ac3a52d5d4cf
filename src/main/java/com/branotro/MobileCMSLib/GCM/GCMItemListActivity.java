/*
 * Lists the GCMInfo entries kept on one device, lets the user add, edit or delete them locally,
 * and uploads the whole list when Done is pressed. onCreate picks the device from the DeviceIndex
 * extra and starts GetGCMThread, whose result replaces the list through mHandler on the main
 * thread. Adding and editing both open GCMItemEditActivity with the entry's fields packed into
 * extras. onActivityResult reads the same keys back into a new or existing GCMInfo. Edits and
 * deletions stay in mGCMInfoArray until Done starts SetGCMThread, and on success mHandler finishes
 * with result 1.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceClient;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GCMItemListActivity extends Activity implements View.OnClickListener {

    /**
     * The adapter holds this same list by reference, so every change here must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private ArrayList<GCMInfo> mGCMInfoArray;
    private GCMItemListAdapter mListAdapter = null;

    private Device mDevice;
    private DeviceList mDeviceList;
    private DeviceClient mDeviceClient;
    /**
     * Forwarded to GCMItemEditActivity with every add or edit request.
     */
    private int nDeviceIndex = 0;

    /**
     * Message what codes that tell mHandler which worker thread posted.
     */
    private final static int GetResult = 100;
    private final static int SetResult = 101;

    /**
     * Request code for GCMItemEditActivity; onActivityResult ignores results that arrive under any
     * other code.
     */
    private final static int GCMCode = 200;

    private void alertMessage(String msg) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GCMCode) {
            // Only result code 1 applies changes, so any other result code leaves the list as it
            // was.
            if (1 == resultCode) {
                if (data == null) return;

                GCMInfo info = null;
                int nIndex = 0;

                nIndex = data.getIntExtra("GCMIndex", -1);

                // GCMIndex -1 marks a new entry. A valid index takes the existing object out of
                // the list, and it is re-added at the end below once updated. Editing entry 0 of 3
                // therefore leaves it at position 2. An index outside the list yields no entry,
                // and the result is dropped.
                if (nIndex == -1) {
                    info = new GCMInfo(mDevice);
                } else if (nIndex >= 0 && nIndex < mGCMInfoArray.size()) {
                    info = mGCMInfoArray.get(nIndex);
                    mGCMInfoArray.remove(nIndex);
                }

                if (info != null) {
                    info.mPushType = data.getStringExtra("PUSHType");
                    info.mDeviceID = data.getStringExtra("DeviceID");
                    info.mPackageName = data.getStringExtra("AppName");
                    info.mExtraKey = data.getStringExtra("ExtraKey");

                    // Missing extras fall back to 0xFFFF for the channel and system masks, 127
                    // (the seven low bits) for the week mask, and 0 for both times.
                    info.mVChListForMotion = data.getIntExtra("GCM_MOTION_CHANNEL", 0xFFFF);
                    info.mVChListForVLoss = data.getIntExtra("GCM_VLOSS_CHANNEL", 0xFFFF);
                    info.mChListForAlarmIn = data.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xFFFF);
                    info.mFlagListForSystem = data.getIntExtra("GCM_SYSTEM", 0xFFFF);
                    info.mRepeatListForWeek = data.getIntExtra("GCM_REPEAT_WEEK", 127);
                    info.mEndTime = data.getIntExtra("GCM_END_TIME", 0);
                    info.mStartTime = data.getIntExtra("GCM_START_TIME", 0);

                    mGCMInfoArray.add(info);

                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Created on the main thread, so list and UI updates from the worker threads happen there.
     * arg1 NoError means success. Otherwise the client's last HTTP status picks the message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == DeviceClient.NoError) {
                switch (msg.what) {
                    // Replaces the whole list with the fetched entries, each bound to mDevice.
                    // This discards the placeholder added in onCreate and any local changes made
                    // before the fetch returned.
                    case GetResult:
                        mGCMInfoArray.clear();

                        ArrayList<GCMInfo> ginfos = (ArrayList<GCMInfo>)msg.obj;
                        for (int i = 0; i < ginfos.size(); i++) {
                            ginfos.get(i).SetDevice(mDevice);
                            mGCMInfoArray.add(ginfos.get(i));
                        }

                        mListAdapter.notifyDataSetChanged();
                        break;

                    // Reports result 1 to the caller and closes; msg.obj is not read here.
                    case SetResult:
                        setResult(1);
                        finish();
                        break;
                }
            } else {
                // The alert text is chosen from mDeviceClient's status code, read here on the main
                // thread after the worker has posted.
                if (mDeviceClient.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    alertMessage(getString(R.string.str_authentication_error));
                } else if (mDeviceClient.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    alertMessage(getString(R.string.str_forbidden));
                } else if (mDeviceClient.getStatusCode() == 503) {
                    alertMessage(getString(R.string.str_exeed_connection_limit));
                } else {
                    alertMessage(getString(R.string.str_access_failed));
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gcmitem_list);

        Button button = null;

        button = (Button) findViewById(R.id.gcmitem_list_button_addnew);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.gcmitem_list_button_cancel);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.gcmitem_list_button_done);
        button.setOnClickListener(this);

        // A negative index, including a missing extra that defaults to -1, sets RESULT_CANCELED
        // and asks the activity to finish.
        nDeviceIndex = getIntent().getIntExtra("DeviceIndex", -1);

        // get device
        if (nDeviceIndex < 0) { setResult(RESULT_CANCELED); finish(); }

        mDeviceList = new DeviceList(this);
        mDevice = mDeviceList.deviceAtIndex(nDeviceIndex);
        mDeviceClient = new DeviceClient();
        mDeviceClient.initialize();
        mDeviceClient.setDevice(mDevice);

        // The fetch can start before mGCMInfoArray exists because its result is only used in
        // mHandler, which runs on this main thread after onCreate returns.
        new GetGCMThread().start();

        mGCMInfoArray = new ArrayList<GCMInfo>();
        mListAdapter = new GCMItemListAdapter(this, mGCMInfoArray);
        ListView lv = (ListView) findViewById(R.id.gcmitem_list_view);
        if (lv != null) {
            lv.setAdapter(mListAdapter);
            registerForContextMenu(lv);
        } else
            finish();

        // This placeholder entry stays until a successful fetch clears the list; after a failed
        // fetch it remains.
        mGCMInfoArray.add(new GCMInfo(mDevice));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item ids 1 and 2 are the only cases onContextItemSelected handles itself.
        menu.add(0, 1, 0, getString(R.string.edit));
        menu.add(0, 2, 0, getString(R.string.delete));

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int nSelectedIndex = 0;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch(item.getItemId()) {
            case 1:
                // The list position doubles as GCMIndex, so onActivityResult updates this same
                // entry; the extra keys here must match the ones read there.
                nSelectedIndex = info.position;
                GCMInfo ginfo = mGCMInfoArray.get(nSelectedIndex);

                Intent intent = new Intent(this, GCMItemEditActivity.class);

                intent.putExtra("GCMIndex", nSelectedIndex);
                intent.putExtra("PUSHType", ginfo.mPushType);
                intent.putExtra("DeviceID", ginfo.mDeviceID);
                intent.putExtra("AppName", ginfo.mPackageName);
                intent.putExtra("ExtraKey", ginfo.mExtraKey);

                intent.putExtra("GCM_MOTION_CHANNEL", ginfo.mVChListForMotion);
                intent.putExtra("GCM_VLOSS_CHANNEL", ginfo.mVChListForVLoss);
                intent.putExtra("GCM_ALARM_IN_CHANNEL", ginfo.mChListForAlarmIn);
                intent.putExtra("GCM_SYSTEM", ginfo.mFlagListForSystem);
                intent.putExtra("GCM_REPEAT_WEEK", ginfo.mRepeatListForWeek);
                intent.putExtra("GCM_START_TIME", ginfo.mStartTime);
                intent.putExtra("GCM_END_TIME", ginfo.mEndTime);

                intent.putExtra("DeviceIndex", nDeviceIndex);
                startActivityForResult(intent, GCMCode);
                return true;
            case 2:
                nSelectedIndex = info.position;
                // Removes the entry only locally; the device sees the change when Done uploads the
                // list.
                mGCMInfoArray.remove(nSelectedIndex);
                mListAdapter.notifyDataSetChanged();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void onClick(View v) {
        Intent intent;
        GCMInfo ginfo;

        if (v.getId() == R.id.gcmitem_list_button_addnew) {
            // Refuses only when more than 10 entries exist. A list of 10 can still grow to 11, and
            // the next press then shows the toast.
            if (mGCMInfoArray.size() > 10) {
                Toast.makeText(this, R.string.str_no_more_push, Toast.LENGTH_LONG).show();
                return;
            }

            // A fresh GCMInfo supplies the defaults, and index -1 tells onActivityResult to add
            // rather than replace.
            ginfo = new GCMInfo(mDevice);
            intent = new Intent(this, GCMItemEditActivity.class);

            intent.putExtra("GCMIndex", -1);
            intent.putExtra("PUSHType", ginfo.mPushType);
            intent.putExtra("DeviceID", ginfo.mDeviceID);
            intent.putExtra("AppName", ginfo.mPackageName);
            intent.putExtra("ExtraKey", ginfo.mExtraKey);

            intent.putExtra("GCM_MOTION_CHANNEL", ginfo.mVChListForMotion);
            intent.putExtra("GCM_VLOSS_CHANNEL", ginfo.mVChListForVLoss);
            intent.putExtra("GCM_ALARM_IN_CHANNEL", ginfo.mChListForAlarmIn);
            intent.putExtra("GCM_SYSTEM", ginfo.mFlagListForSystem);
            intent.putExtra("GCM_REPEAT_WEEK", ginfo.mRepeatListForWeek);
            intent.putExtra("GCM_START_TIME", ginfo.mStartTime);
            intent.putExtra("GCM_END_TIME", ginfo.mEndTime);

            intent.putExtra("DeviceIndex", nDeviceIndex);
            startActivityForResult(intent, GCMCode);
        } else if (v.getId() == R.id.gcmitem_list_button_done) {
            // On success mHandler finishes with result 1; on failure it shows an alert and the
            // screen stays open.
            new SetGCMThread().start();
        } else if (v.getId() == R.id.gcmitem_list_button_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public class GetGCMThread extends Thread {
        @Override
        public void run() {
            // Runs the fetch off the main thread into a new list and hands that list and the
            // result code to mHandler. The displayed list is therefore changed only on the main
            // thread.
            Message msg = new Message();

            mDeviceClient.setDevice(mDevice);

            ArrayList<GCMInfo> ginfos = new ArrayList<GCMInfo>();

            int nResult = mDeviceClient.getGCMInfo(ginfos);

            msg.what = GetResult;
            msg.arg1 = nResult;
            msg.obj = ginfos;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Uploads a copy of mGCMInfoArray as it stands when Done is pressed.
     */
    public class SetGCMThread extends Thread {
        /**
         * This field initializer runs when Done constructs the thread on the main thread, before
         * start(). The copy is shallow: the list is separate, but the GCMInfo objects are the same
         * ones still shown on screen.
         */
        private final ArrayList<GCMInfo> mInfos = new ArrayList<GCMInfo>(mGCMInfoArray);

        @Override
        public void run() {
            mDeviceClient.setDevice(mDevice);

            int nResult = mDeviceClient.setGCMInfo(mInfos);

            Message msg = new Message();
            msg.what = SetResult;
            msg.arg1 = nResult;
            msg.obj = mInfos;

            mHandler.sendMessage(msg);
        }
    }
}
