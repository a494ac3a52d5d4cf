/*
 * Button bar for choosing the monitor grid: full screen, 2x2, 3x3 or 4x4. It keeps the current
 * MonitorScreenLayout, marks that layout's button as selected, and after each click reports the
 * layout to the listener. setDevice hides the grid buttons that the device's channel count cannot
 * fill.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MonitorLayoutToolBar extends LinearLayout implements View.OnClickListener {
	public interface OnLayoutChangeListener {
		public void onMonitorLayoutChange(MonitorScreenLayout layout);
		public void onMonitorFullScreen(boolean enableFullscreen);
	}
	
	public MonitorLayoutToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Overrides the field's Full initializer, since field initializers run before the
		// constructor body. No button is marked selected until setLayout is first called.
		mLayout = MonitorScreenLayout.FourByFour;
		mLayoutChangeListener = null;
		
		// Inflate content view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.monitor_layout_toolbar, this);
		
		// Link buttons
		mFullsizeButton = (ImageButton) findViewById(R.id.fullsize);
		mFullsizeButton.setOnClickListener(this);
		mTwoByTwoButton = (ImageButton) findViewById(R.id.two_by_two);
		mTwoByTwoButton.setOnClickListener(this);
		mThreeByThreeButton = (ImageButton) findViewById(R.id.three_by_three);
		mThreeByThreeButton.setOnClickListener(this);
		mFourByFourButton = (ImageButton) findViewById(R.id.four_by_four);
		mFourByFourButton.setOnClickListener(this);
	}
	
	private void setHighlightOnButton(MonitorScreenLayout layout) {
		if(layout == MonitorScreenLayout.Full) {
			mFullsizeButton.setSelected(true);
		} else if(layout == MonitorScreenLayout.TwoByTwo) {
			mTwoByTwoButton.setSelected(true);
		} else if(layout == MonitorScreenLayout.ThreeByThree) {
			mThreeByThreeButton.setSelected(true);
		} else if(layout == MonitorScreenLayout.FourByFour) {
			mFourByFourButton.setSelected(true);
		}
	}
	
	private void unsetHighlightOnButton(MonitorScreenLayout layout) {
		if(layout == MonitorScreenLayout.Full) {
			mFullsizeButton.setSelected(false);
		} else if(layout == MonitorScreenLayout.TwoByTwo) {
			mTwoByTwoButton.setSelected(false);
		} else if(layout == MonitorScreenLayout.ThreeByThree) {
			mThreeByThreeButton.setSelected(false);
		} else if(layout == MonitorScreenLayout.FourByFour) {
			mFourByFourButton.setSelected(false);
		}
	}
	
	public MonitorScreenLayout getLayout() {
		return mLayout;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.fullsize) {
			setLayout(MonitorScreenLayout.Full);
		} else if(view.getId() == R.id.two_by_two) {
			setLayout(MonitorScreenLayout.TwoByTwo);
		} else if(view.getId() == R.id.three_by_three) {
			setLayout(MonitorScreenLayout.ThreeByThree);
		} else if(view.getId() == R.id.four_by_four) {
			setLayout(MonitorScreenLayout.FourByFour);
		}

    	// The listener hears every click, including a click on the layout already chosen, and
    	// receives the stored layout.
    	if(mLayoutChangeListener != null)
    		mLayoutChangeListener.onMonitorLayoutChange(mLayout);
	}

	public void setDevice(Device device) {
		mDevice = device;
		// All buttons are first reset to enabled and visible, so switching to a device with more
		// channels brings hidden buttons back. A null device leaves all four shown.
		mFullsizeButton.setEnabled(true);
		mFullsizeButton.setVisibility(VISIBLE);
		mTwoByTwoButton.setEnabled(true);
		mTwoByTwoButton.setVisibility(VISIBLE);
		mThreeByThreeButton.setEnabled(true);
		mThreeByThreeButton.setVisibility(VISIBLE);
		mFourByFourButton.setEnabled(true);
		mFourByFourButton.setVisibility(VISIBLE);
		
		if(mDevice == null)
			return;
		
		// Thresholds are 4, 8 and 16 channels. An 8-channel device keeps full, 2x2 and 3x3 and
		// loses 4x4, while a 3-channel device keeps only full. INVISIBLE keeps the hidden buttons'
		// space, so the others do not shift.
		if (mDevice.mChannelCount < 4) {
			mTwoByTwoButton.setEnabled(false);
			mTwoByTwoButton.setVisibility(INVISIBLE);
		}
		
		if(mDevice.mChannelCount < 8) {
			mThreeByThreeButton.setEnabled(false);
			mThreeByThreeButton.setVisibility(INVISIBLE);
		}
		
		if(mDevice.mChannelCount < 16) {
			mFourByFourButton.setEnabled(false);
			mFourByFourButton.setVisibility(INVISIBLE);
		}
	}
	
	public void setLayout(MonitorScreenLayout layout) {
		// Clearing the old highlight before setting the new one means that choosing the current
		// layout again leaves its button selected; the reverse order would clear it. This call
		// does not notify the listener.
		unsetHighlightOnButton(mLayout);
		setHighlightOnButton(layout);
		mLayout = layout;
	}
	
	public void setOnLayoutChangeListner(OnLayoutChangeListener l) {
		mLayoutChangeListener = l;
	}
	
	private Device mDevice;
	private MonitorScreenLayout mLayout = MonitorScreenLayout.Full;
	private ImageButton mFullsizeButton = null;
	private ImageButton mTwoByTwoButton = null;
	private ImageButton mThreeByThreeButton = null;
	private ImageButton mFourByFourButton = null;
	private OnLayoutChangeListener mLayoutChangeListener = null;
}
