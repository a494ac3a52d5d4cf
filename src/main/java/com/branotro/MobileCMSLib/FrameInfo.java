/*
 * Holds the overlay data for one video frame and turns it into display strings: a 1-based channel
 * label, a clock time and a localized status word. mTime is read as seconds since the epoch and
 * shown in GMT, and is24Time picks 24-hour or 12-hour clock output.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.Date;

public class FrameInfo {
	public boolean is24Time = true;
	public int mType;
	public int mChannel;
	public String mTitle;
	public int mTime;
	public long mPts;

	public boolean mLoss, mEvent, mMotion, mRecord, mPlayback;
	public boolean mAlarm, mAudio;
	
	public FrameInfo() {
		this.is24Time = true;
	}
	
	public String getChannelText() {
		// mChannel is zero-based, so channel 0 shows as "1".
		return String.format("%d", mChannel + 1);
	}
	
	public String getDateText() {		
		// Multiplying by 1000L makes the product a long, so large second counts do not overflow
		// int.
		String s = (new Date(1000L*mTime)).toGMTString();
		String delim = " ";
		String[] tokens = s.split(delim);
		
		// token 3 of the GMT string is the time
		if(tokens[3] != null) {
			if(is24Time == true) {
				return tokens[3];
			} else {
				int hh = 0;
				int mm = 0;
				int ss = 0;
				String[] timeseg = tokens[3].split(":");
				
				if(timeseg[0] != null) {
					hh = Integer.parseInt(timeseg[0]);
				}
				
				// Converts the hour to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM and 13
				// becomes 1 PM. For 13:05:09 the result is "01:05:09PM", with no space before the
				// suffix.
				String am_pm = "AM";
				if(hh >= 12) {
					if(hh > 12)
						hh = hh - 12;
					am_pm = "PM";
				} else if(hh == 0) {
					hh = 12;
				}
				
				if(timeseg[1] != null)
					mm = Integer.parseInt(timeseg[1]);
				
				if(timeseg[2] != null)
					ss = Integer.parseInt(timeseg[2]);
				
				return String.format("%02d:%02d:%02d%s", hh, mm, ss, am_pm);
			}
		} else {
			return "-:-:-";
		}
	}
	
	public void set24Time(boolean is24Time) {
		this.is24Time = is24Time;
	}
	
	public String getLabelText() {
		if(mTitle == null || mTitle.length() == 0) {
			return String.format("%d", mChannel + 1);
		} else {
			return String.format("%d:%s", mChannel + 1, mTitle);
		}
	}
	
	public String getStatusText(Context context) {
		// Flags are checked in a fixed priority, so a frame that is both in playback and recording
		// shows only the playback string. A frame with no flag set shows live.
		if(mPlayback) {
			return context.getResources().getString(R.string.str_pb);
		} else if(mEvent) {
			return context.getResources().getString(R.string.str_event);
		} else if(mAlarm) {
			return context.getResources().getString(R.string.str_alarm);
		} else if(mMotion) {
			return context.getResources().getString(R.string.str_motion2);
		} else if(mRecord) {
			return context.getResources().getString(R.string.str_rec);
		} else if(mLoss) {
			return context.getResources().getString(R.string.str_loss);
		} else {
			return context.getResources().getString(R.string.str_live);
		}
	}
	
	public Date getTime() {
		return new Date(1000L*mTime);
	}
	

}
