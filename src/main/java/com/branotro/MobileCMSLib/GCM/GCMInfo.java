/*
 * Holds one device's push-alarm subscription as bit masks, where bit i marks channel or input i+1
 * and bit 0 of the week mask is Sunday, plus a start and end time in seconds, and turns them into
 * display strings. The Device constructor copies the identity fields from the GCM globals, tags
 * the extra key with the device name, then calls updateInternal to switch every bit on. The no-arg
 * constructor builds a 16-channel, 8-input device and leaves every mask and time at zero. The
 * string methods loop to mDevice's counts, so mDevice must be set first.
 */
package com.branotro.MobileCMSLib.GCM;

import util.StringUtils;

import com.branotro.MobileCMSLib.Device;

public class GCMInfo {
    public int  mChListForAlarmIn;

    public int  mEndTime;
    public int  mFlagListForSystem;
    public int  mRepeatListForWeek;
    public int  mStartTime;
    public int  mVChListForMotion;
    public int  mVChListForVLoss;

	public String mPushType;
	public String mDeviceID;
	public String mExtraKey;
	public String mPackageName;

    public Device   mDevice;

    public GCMInfo() {
        mPushType = "GCM";
        mDeviceID = GCM.gGCMDeviceID;
        mPackageName = GCM.gGCMPackageName;
        mExtraKey = GCM.gGCMExtraKey;
        mDevice = new Device();
        // These counts bound the loops in getMotionString, getVLossString, getAlarmInString and
        // updateInternal.
        mDevice.mChannelCount = 16;
        mDevice.mAlarmInCount = 8;
    }
    
    public GCMInfo(Device dev) {
        mPushType = "GCM";
        mDeviceID = GCM.gGCMDeviceID;
        mPackageName = GCM.gGCMPackageName;
        mExtraKey = GCM.gGCMExtraKey;
        mDevice = dev;
        // dev must not be null: its name is read here, before updateInternal's own null check.
        mExtraKey += " DeviceName[" + mDevice.mName + "]";

        updateInternal();

    }
    
    public int GetHour(int nSecond) {
        if(nSecond < 0){
            nSecond = 0;
        }
        // Seconds to whole hours, rounding down; 3725 gives 1.
        return nSecond/60/60;
    }

    public int GetMin(int nSecond) {
        if(nSecond < 0){
            nSecond = 0;
        }
        // Minutes past the hour; 3725 gives 62 % 60 = 2.
        return nSecond/60%60;
    }

    public void SetDevice(Device dev) {
        mDevice = dev;
    }

    public String getAlarmInString() {
        String sAlarm = "Alarm In:";
        // One entry per alarm input: the two-digit number if its bit is set, else blank padding;
        // with mask 0b101 and three inputs the result is "Alarm In:01   03 ".
        for(int i=0; i<mDevice.mAlarmInCount; i++)
        {
            int n = 0x1 << i;
            if( (n & mChListForAlarmIn) != 0 )
            {
                sAlarm = StringUtils.concat(sAlarm , String.format("%02d ",i+1));
            }
            else
            {
                sAlarm = StringUtils.concat(sAlarm , "  ");
            }
        }
        return sAlarm;
    }

    public String getMotionString() {
        String sAlarm = "Motion: ";
        for(int i=0; i<mDevice.mChannelCount; i++)
        {
            int n = 0x1 << i;
            if( (n & mVChListForMotion) != 0 )
            {
                sAlarm = StringUtils.concat(sAlarm , String.format("%02d ",i+1));
            }
            else
            {
                sAlarm = StringUtils.concat(sAlarm , "  ");
            }
        }
        return sAlarm;
    }

    public String getRepeatString() {
        String sRepeat = "";
        if( (0x01 & mRepeatListForWeek) != 0 )
        {
            sRepeat += "Sun ";
        }
        if( (0x02 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat,"Mon  ");
        }
        if( (0x04 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat, "Tue ");
        }
        if( (0x08 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat, "Wed ");
        }
        if( (0x10 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat, "Thu ");
        }
        if( (0x20 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat, "Fri ");
        }
        if( (0x40 & mRepeatListForWeek) != 0 )
        {
            sRepeat = StringUtils.concat(sRepeat, "Sat ");
        }
        return sRepeat;
    }

    public String getSystemString() {
        String sSystem;
        int i = 0;
        // Only bits 0 to 15 are scanned and the first set one returns, so any of them gives YES.
        for(; i<16; i++)
        {
            int n = 0x1 << i;
            if( (n & mFlagListForSystem) != 0 )
            {
                sSystem = "System: YES";
                return sSystem;
            }
        }
        sSystem = "System: NO";
        return sSystem;
    }

    public String getTimeString(int nSecond) {
        if(nSecond < 0){
            nSecond = 0;
        }
        // Drop the seconds first; 3725 becomes 62 minutes, printed as "01:02 ".
        nSecond /= 60;
        String timeString = String.format("%02d:%02d ",nSecond/60 , nSecond % 60);
        return timeString;
    }

    public String getToWhenString() {
        // Start and end are cut to whole minutes before clamping; 3600 and 5430 give "01:00 ~
        // 01:30".
        int nRawAlarm_emRawTime = mStartTime/60;
        int nRawAlarm_ImRawTime = mEndTime/60;
        if(nRawAlarm_emRawTime < 0){
            nRawAlarm_emRawTime = 0;
        }
        if(nRawAlarm_ImRawTime < 0){
            nRawAlarm_ImRawTime = 0;
        }
        String timeString = String.format("%02d:%02d ~ %02d:%02d",
                nRawAlarm_emRawTime /60, nRawAlarm_emRawTime %60,
                nRawAlarm_ImRawTime /60, nRawAlarm_ImRawTime %60
                );
        return timeString;
    }

    public String getToWhom() {
        String tmp;
        // Matching the current GCM registration id, ignoring case, means the alarms go to this
        // handset; the id "Simulator" is reported as unregistered.
        if(mDeviceID.equalsIgnoreCase(GCM.gGCMDeviceID))
            tmp = "To This Phone";
        else if(mDeviceID.equalsIgnoreCase("Simulator"))
            tmp = "To UnRegistered Device";
        else
            tmp = "To Other Phone";

        return tmp;
    }

    public String getVLossString() {
        String sAlarm = "VLoss: ";
        for(int i=0; i<mDevice.mChannelCount; i++)
        {
            int n = 0x1 << i;
            if( (n & mVChListForVLoss) != 0 )
            {
                sAlarm = StringUtils.concat(sAlarm,  String.format("%02d ",i+1));
            }
            else
            {
                sAlarm = StringUtils.concat(sAlarm,  " ");
            }
        }
        return sAlarm;
    }

    // enables every channel, alarm input, system flag and weekday
    public void updateInternal() {
        // Without a device the counts are unknown, so the masks stay as they are.
        if( mDevice == null ) {
            return;
        }

        int i,n;
        n = 0;
        // Build a mask of the low mChannelCount bits; four channels give 0xF.
        for(i = 0; i < mDevice.mChannelCount; i++) {
            n |= (1 << i);
        }
        mVChListForMotion = n;
        mVChListForVLoss = n;

        n = 0;
        for(i = 0; i < mDevice.mAlarmInCount; i++) {
            n |= (1 << i);
        }
        mChListForAlarmIn = n;

        // 0xFFFF covers the 16 bits getSystemString checks and 0x7F covers Sunday through
        // Saturday.
        mFlagListForSystem = 0xFFFF;
        mRepeatListForWeek = 0x7F;

        // Both zero, so getToWhenString shows "00:00 ~ 00:00".
        mEndTime = 0;
        mStartTime = 0;
    }

}
