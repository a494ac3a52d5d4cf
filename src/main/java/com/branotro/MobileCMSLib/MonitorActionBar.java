/*
 * Toolbar for the monitor screen that inflates its button layout, turns button presses into
 * MonitorAction values for one registered listener, and shows or hides buttons to suit the current
 * device. setDevice must run before set2WayAudioEnable, because the latter does nothing while no
 * device is set and setDevice always hides the two-way audio button. Presses are ignored while no
 * listener is set.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorActionBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * TwowayAudio_Start and TwowayAudio_Stop come from touch events; the other values come from
	 * clicks.
	 */
	public enum MonitorAction {
		Search,
		Capture,
		Ptz,
		Osd,
		Control,
		FullScreen,
		TwowayAudio_Start,
		TwowayAudio_Stop,
	}
	
	public interface OnActionListener {
		public void onMonitorActionDispatch(MonitorAction action);
	}
	
	public MonitorActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflate content view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.monitor_action_bar, this);

		// Link buttons
		ImageButton button = null;
		button = (ImageButton) findViewById(R.id.capture);
		button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.ptz);
		button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.osd);
		button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.search);
		button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.control);
		button.setOnClickListener(this);
		// The two-way audio button gets a touch listener instead of a click listener, so pressing
		// and releasing it can dispatch separate start and stop actions.
		button = (ImageButton) findViewById(R.id.btn_2wayaudio);
		button.setOnTouchListener(this);
		button = (ImageButton) findViewById(R.id.fullscreen);
		button.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks on any view other than the six wired buttons dispatch nothing.
		if(view.getId() == R.id.search) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.Search);
		} else if(view.getId() == R.id.capture) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.Capture);			
		} else if(view.getId() == R.id.ptz) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.Ptz);			
		} else if(view.getId() == R.id.osd) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.Osd);			
		} else if(view.getId() == R.id.control) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.Control);			
		} else if(view.getId() == R.id.fullscreen) {
			if(mActionListener != null)
				mActionListener.onMonitorActionDispatch(MonitorAction.FullScreen);			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.btn_2wayaudio) {
			if(mActionListener != null)	{
				// Down dispatches start, and up or cancel dispatches stop. Other actions dispatch
				// nothing. Returning false lets the button still handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Start);
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					mActionListener.onMonitorActionDispatch(MonitorAction.TwowayAudio_Stop);	
				else
					return false;
			}
		}
		return false;
		
	}

	public void set2WayAudioEnable(boolean enable) {
		// Acts only for a non-virtual device set through setDevice. Disabling the button also
		// removes it from the layout with GONE.
		if(mDevice != null && !mDevice.mVirtualDevice) {
			ImageButton button = (ImageButton) findViewById(R.id.btn_2wayaudio);	
			if(button != null)  {
				button.setEnabled(enable);
				if(enable)
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Steps run in order, and later ones override earlier ones. For example, a non-virtual device
	 * with the PTZ privilege in custom mode EMW4 ends with PTZ hidden. The device must be
	 * non-null, and for a non-virtual device its privilege record is read too.
	 */
	public void setDevice(Device device) {
		mDevice = device;
		
		if(mDevice.mVirtualDevice) {
			ImageButton button = null;
			button = (ImageButton) findViewById(R.id.ptz);
			button.setEnabled(false);			
			button.setVisibility(View.GONE);
			button = (ImageButton) findViewById(R.id.search);
			button.setEnabled(false);
			button.setVisibility(View.GONE);
			button = (ImageButton) findViewById(R.id.control);
			button.setEnabled(false);			
			button.setVisibility(View.GONE);
		} else {
			ImageButton button = null;
			button = (ImageButton) findViewById(R.id.ptz);
			// Each button is shown but enabled only if the matching privilege is granted. Control
			// needs any one of the record, schedule or alarm stop rights.
			button.setEnabled(mDevice.mPrivilege.fgPTZ);
			button.setVisibility(View.VISIBLE);
			button = (ImageButton) findViewById(R.id.search);
			button.setEnabled(mDevice.mPrivilege.fgPB);
			button.setVisibility(View.VISIBLE);
			button = (ImageButton) findViewById(R.id.control);
			button.setEnabled(mDevice.mPrivilege.fgRecordStop || mDevice.mPrivilege.fgScheduleStop || mDevice.mPrivilege.fgAlarmStop);
			button.setVisibility(View.VISIBLE);
			
			// When the global app name contains this string, search, PTZ and control are hidden
			// regardless of privileges.
			if(MobileCMSLib.gAppName.contains("MobileACMS"))
			{
				button = (ImageButton) findViewById(R.id.search);
				button.setEnabled(false);
				button.setVisibility(View.GONE);
				
				button = (ImageButton) findViewById(R.id.ptz);
				button.setEnabled(false);
				button.setVisibility(View.GONE);
				
				button = (ImageButton) findViewById(R.id.control);
				button.setEnabled(false);
				button.setVisibility(View.GONE);
			}
			
		}
		
		// Two-way audio is hidden on every device change and comes back only through
		// set2WayAudioEnable(true).
		ImageButton button = null;
		button = (ImageButton) findViewById(R.id.btn_2wayaudio);	
		if(button != null)  {
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
		
		if(mDevice.mCustomMode == Device.CUSTOM_MODE_EMW8 || mDevice.mCustomMode == Device.CUSTOM_MODE_EMW4) {
			button = (ImageButton) findViewById(R.id.ptz);
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
		// A serial starting with "RS" hides the control button whatever the privileges.
		if(mDevice.mSerial.startsWith("RS")) {
			button = (ImageButton) findViewById(R.id.control);
			button.setEnabled(false);
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null stops all dispatching.
	 */
	public void setOnActionListner(OnActionListener l) {
		mActionListener = l;
	}
	
	public Device mDevice = null;
	private OnActionListener mActionListener = null;
}
