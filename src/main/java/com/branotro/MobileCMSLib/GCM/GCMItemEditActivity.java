/*
 * Lets the user create or edit one GCM item for a device and returns it to the caller through
 * setResult. onCreate loads the device at the index passed in the intent and builds a GCMInfo for
 * it. When a GCMIndex is given, it overwrites the GCMInfo fields from the intent extras, then
 * shows only the event rows the device's support flags allow. Each row button opens a
 * GCMItemEditDialog whose OK listener writes the chosen value back into mGCMInfo; the two time
 * buttons open pickers that share onTimeSet. Done packs mGCMInfo into an intent with the same keys
 * onCreate reads, and Cancel returns RESULT_CANCELED.
 */
package com.branotro.MobileCMSLib.GCM;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branotro.MobileCMSLib.Device;
import com.branotro.MobileCMSLib.DeviceList;
import com.branotro.MobileCMSLib.R;

/**
 * Serves as the click listener for every button and the time-set listener for both pickers, so
 * onClick dispatches by view id and onTimeSet by mActiveTimePcker.
 */
public class GCMItemEditActivity extends Activity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	
	public LinearLayout mRootLayout = null; // root layout
	/**
	 * The row buttons and labels for motion, video loss, alarm-in and system stay null when the
	 * device's support flag hides that row.
	 */
	public Button mMotionButton = null;
	public TextView mMotionText = null;
	public Button mVLossButton = null;
	public TextView mVLossText = null;
	public Button mAlarmInButton = null;
	public TextView mAlarmInText = null;
	public Button mSystemButton = null;
	public TextView mSystemText = null;
	public Button mRepeatButton = null;
	public TextView mRepeatText = null;
	public Button mStartTime = null;	
	public Button mEndTime = null;

	public TimePickerDialog mStartTimePickerDialog = null;
	public TimePickerDialog mEndTimePickerDialog = null;
	/**
	 * Points at whichever picker was shown last, because both pickers report to the same onTimeSet
	 * and this is the only way to tell them apart.
	 */
	public TimePickerDialog mActiveTimePcker = null;
	

	/**
	 * Working copy of the item; dialogs and pickers edit it in place and Done reads it out.
	 */
	public GCMInfo mGCMInfo = null;
	/**
	 * Stays -1 for a new item; whatever value arrived is passed back unchanged on Done so the
	 * caller can match the result to its item.
	 */
	public int nGCMIndex = -1;
	/**
	 * Holds the dialog currently open; each row button replaces it with a new dialog.
	 */
	public GCMItemEditDialog mEditorDia = null;
	
	public Device mDevice = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcmitem_edit);
		mRootLayout = (LinearLayout)findViewById(R.id.gcmitem_edit_linearview);
		
		Intent intent = getIntent();
		int deviceIndex = intent.getIntExtra("DeviceIndex", -1);
		
		
		// A missing or negative device index ends the activity before any view is wired, so
		// mDevice and mGCMInfo stay null on this path.
		if (deviceIndex<0){
			setResult(RESULT_CANCELED);
			this.finish();
			return;
		}
		
		DeviceList list = new DeviceList(this);
		mDevice = list.deviceAtIndex(deviceIndex);	
		mGCMInfo = new GCMInfo(mDevice);

		nGCMIndex = intent.getIntExtra("GCMIndex", -1);
		// For a new item, GCMInfo keeps the values its constructor took from the device; only when
		// editing are they overwritten, and each getIntExtra default applies only if that key is
		// absent.
		if( nGCMIndex != -1) {
			/* if edit a exist gcm item. */
			mGCMInfo.mPushType = intent.getStringExtra("PUSHType");
			mGCMInfo.mDeviceID= intent.getStringExtra("DeviceID");
			mGCMInfo.mPackageName= intent.getStringExtra("AppName");
			mGCMInfo.mExtraKey= intent.getStringExtra("ExtraKey");
			mGCMInfo.mVChListForMotion= intent.getIntExtra("GCM_MOTION_CHANNEL", 0xFFFF);
			mGCMInfo.mVChListForVLoss= intent.getIntExtra("GCM_VLOSS_CHANNEL",0xFFFF);
			mGCMInfo.mChListForAlarmIn= intent.getIntExtra("GCM_ALARM_IN_CHANNEL", 0xFFFF);
			mGCMInfo.mFlagListForSystem= intent.getIntExtra("GCM_SYSTEM", 0xFFFF);
			mGCMInfo.mRepeatListForWeek= intent.getIntExtra("GCM_REPEAT_WEEK", 0x7F);
			mGCMInfo.mStartTime= intent.getIntExtra("GCM_START_TIME", 0);
			mGCMInfo.mEndTime= intent.getIntExtra("GCM_END_TIME", 0);
		}
	
		// A hidden row is made INVISIBLE rather than GONE, so it still takes its space in the
		// layout.
		if(mDevice.mSupport.fgPushEventMotion == false) {
			LinearLayout layerEdit = (LinearLayout)findViewById(R.id.gcm_id_edit_motion_layer);
			if(layerEdit != null) layerEdit.setVisibility(View.INVISIBLE);
		}
		else {
			mMotionButton = (Button)findViewById(R.id.gcm_id_edit_motion_button);
			mMotionButton.setOnClickListener(this);
			mMotionText = (TextView)findViewById(R.id.gcm_id_edit_motion_label);
			mMotionText.setText(mGCMInfo.getMotionString());
		}

		if(mDevice.mSupport.fgPushEventVLoss == false) {
			LinearLayout layerEdit = (LinearLayout)findViewById(R.id.gcm_id_edit_vloss_layer);
			if(layerEdit != null) layerEdit.setVisibility(View.INVISIBLE);
		}
		else {
			mVLossButton = (Button)findViewById(R.id.gcm_id_edit_vloss_button);
			mVLossButton.setOnClickListener(this);
			mVLossText = (TextView)findViewById(R.id.gcm_id_edit_vloss_label);
			mVLossText.setText(mGCMInfo.getVLossString());
		}

		if(mDevice.mSupport.fgPushEventAlarmIn == false) {
			LinearLayout layerEdit = (LinearLayout)findViewById(R.id.gcm_id_edit_alarm_in_layer);
			if(layerEdit != null) layerEdit.setVisibility(View.INVISIBLE);
		}
		else {
			mAlarmInButton = (Button)findViewById(R.id.gcm_id_edit_alarm_in_button);
			mAlarmInButton.setOnClickListener(this);
			mAlarmInText = (TextView)findViewById(R.id.gcm_id_edit_alarm_in_label);
			mAlarmInText.setText(mGCMInfo.getAlarmInString());
		}

		if(mDevice.mSupport.fgPushEventSystem == false) {
			LinearLayout layerEdit = (LinearLayout)findViewById(R.id.gcm_id_edit_system_layer);
			if(layerEdit != null) layerEdit.setVisibility(View.INVISIBLE);
		}
		else {
			mSystemButton = (Button)findViewById(R.id.gcm_id_edit_system_button);
			mSystemButton.setOnClickListener(this);
			mSystemText = (TextView)findViewById(R.id.gcm_id_edit_system_label);
			mSystemText.setText(mGCMInfo.getSystemString());
		}
		
		// The repeat row and the two time buttons are always wired, whatever the device supports.
		mRepeatButton = (Button)findViewById(R.id.gcm_id_edit_repeat_button);
		mRepeatButton.setOnClickListener(this);
		mRepeatText = (TextView)findViewById(R.id.gcm_id_edit_repeat_label);
		mRepeatText.setText(mGCMInfo.getRepeatString());
		
		mStartTime = (Button)findViewById(R.id.gcmitem_edit_starttime);
		mStartTime.setOnClickListener(this);
		mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
		
		mEndTime = (Button)findViewById(R.id.gcmitem_edit_endtime);
		mEndTime.setOnClickListener(this);
		mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));

		Button buttonCancel = (Button)findViewById(R.id.gcmitem_edit_cancel);
		buttonCancel.setOnClickListener(this);

		Button buttonDone = (Button)findViewById(R.id.gcmitem_edit_done);
		buttonDone.setOnClickListener(this);

		
		// Both pickers start at 0:00 in 24-hour mode; onClick moves them to the stored time before
		// each show.
		mStartTimePickerDialog = new TimePickerDialog(this, this, 0, 0, true);
		mEndTimePickerDialog = new TimePickerDialog(this, this, 0, 0, true);

	}

	
	

	/**
	 * Dismisses the dialog without touching mGCMInfo, so the row keeps its previous value;
	 * mEditorDia is not cleared here.
	 */
	private View.OnClickListener mEditDiaCancelClickLister =  new View.OnClickListener(){
		public void onClick(View view){
			
			if( mEditorDia!= null)
				mEditorDia.dismiss();
		}
	};
	
	/**
	 * Copies the dialog's value into the matching GCMInfo field and refreshes that row's label.
	 * The label it uses is non-null because a dialog of a given type is only opened from that
	 * row's button, which exists only when the row was wired.
	 */
	private View.OnClickListener mEditDiaOKClickLister = new View.OnClickListener(){
		public void onClick(View view){
			
			if (mEditorDia.getType() == GCMItemEditDialog.GCMItemEditType.MOTION) {
				mGCMInfo.mVChListForMotion = mEditorDia.getValue();				
				mMotionText.setText(mGCMInfo.getMotionString());
			}
			else if (mEditorDia.getType() == GCMItemEditDialog.GCMItemEditType.VLOSS) {
				mGCMInfo.mVChListForVLoss = mEditorDia.getValue();
				mVLossText.setText(mGCMInfo.getVLossString());
			}
			else if (mEditorDia.getType() == GCMItemEditDialog.GCMItemEditType.ALARMIN) {
				mGCMInfo.mChListForAlarmIn = mEditorDia.getValue();
				mAlarmInText.setText(mGCMInfo.getAlarmInString());
			}
			else if (mEditorDia.getType() == GCMItemEditDialog.GCMItemEditType.SYSTEM) {
				mGCMInfo.mFlagListForSystem = mEditorDia.getValue();
				mSystemText.setText(mGCMInfo.getSystemString());
			}
			else if (mEditorDia.getType() == GCMItemEditDialog.GCMItemEditType.WEEK) {
				mGCMInfo.mRepeatListForWeek = mEditorDia.getValue();
				mRepeatText.setText(mGCMInfo.getRepeatString());
			}
			// Clearing the reference after dismissing means the next button press starts from a
			// fresh dialog.
			if( mEditorDia!= null) {
				mEditorDia.dismiss();
				mEditorDia = null;
			}
		}
	};


	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.gcm_id_edit_motion_button) {
			String title = getResources().getString(R.string.str_gcm_title_select_motion_channel);
			// Motion and video-loss dialogs offer one entry per video channel (mChannelCount) and
			// pass null items, so the dialog builds its own labels; the current bit value
			// preselects the choices.
			mEditorDia = new GCMItemEditDialog(this,
												GCMItemEditDialog.GCMItemEditType.MOTION,
												title,
												mDevice.mChannelCount,
												null,
												mEditDiaCancelClickLister,
												mEditDiaOKClickLister,
												mGCMInfo.mVChListForMotion);
			mEditorDia.show();
		}
		else  if (view.getId() == R.id.gcm_id_edit_vloss_button) {
			String title = getResources().getString(R.string.str_gcm_title_select_vloss_channel);
			mEditorDia = new GCMItemEditDialog(this,
												GCMItemEditDialog.GCMItemEditType.VLOSS,
												title,
												mDevice.mChannelCount,
												null,
												mEditDiaCancelClickLister,
												mEditDiaOKClickLister,
												mGCMInfo.mVChListForVLoss);
			mEditorDia.show();
		}
		else  if (view.getId() == R.id.gcm_id_edit_alarm_in_button) {
			String title = getResources().getString(R.string.str_gcm_title_select_alarm_in_channel);
			// Alarm-in uses the device's alarm-input count instead of the video channel count.
			mEditorDia = new GCMItemEditDialog(this,
												GCMItemEditDialog.GCMItemEditType.ALARMIN,
												title,
												mDevice.mAlarmInCount,
												null,
												mEditDiaCancelClickLister,
												mEditDiaOKClickLister,
												mGCMInfo.mChListForAlarmIn);
			mEditorDia.show();
		}
		else  if (view.getId() == R.id.gcm_id_edit_system_button) {
			// The English array only sets the length to 16; every entry is then replaced with the
			// localized resource string, so its order must match the resource assignments below.
			String items[] = {"HDD","RECORD","TEMPERATURE","FAN","VOLTAGE","RTC","EX-DEVICE","NETWORK","ADMIN","POWER","DISK FULL","PASSWORD","AUX-1","AUX-2","AUX-3","AUX-4"};
			
			items[0] = getResources().getString(R.string.str_gcm_hdd_disk);
			items[1] = getResources().getString(R.string.str_gcm_record);
			items[2] = getResources().getString(R.string.str_gcm_temperature);
			items[3] = getResources().getString(R.string.str_gcm_fan);
			items[4] = getResources().getString(R.string.str_gcm_voltage);
			items[5] = getResources().getString(R.string.str_gcm_rtc);
			items[6] = getResources().getString(R.string.str_gcm_ex_device);
			items[7] = getResources().getString(R.string.str_gcm_network);
			items[8] = getResources().getString(R.string.str_gcm_admin);
			items[9] = getResources().getString(R.string.str_gcm_power);
			items[10] = getResources().getString(R.string.str_gcm_disk_full);
			items[11] = getResources().getString(R.string.str_gcm_password);
			items[12] = getResources().getString(R.string.str_gcm_aux_1);
			items[13] = getResources().getString(R.string.str_gcm_aux_2);
			items[14] = getResources().getString(R.string.str_gcm_aux_3);
			items[15] = getResources().getString(R.string.str_gcm_aux_4);
			String title = getResources().getString(R.string.str_gcm_title_select_system_events);
			mEditorDia = new GCMItemEditDialog(this,
												GCMItemEditDialog.GCMItemEditType.SYSTEM,
												title,
												items.length,
												items,
												mEditDiaCancelClickLister,
												mEditDiaOKClickLister,
												mGCMInfo.mFlagListForSystem);
			mEditorDia.show();
		}
		else  if (view.getId() == R.id.gcm_id_edit_repeat_button){

			// Seven localized day names, Sunday first, paired with mRepeatListForWeek; unlike the
			// others, the dialog title here is a fixed English string.
			String items[] = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
			items[0] = getResources().getString(R.string.str_gcm_sun);
			items[1] = getResources().getString(R.string.str_gcm_mon);
			items[2] = getResources().getString(R.string.str_gcm_tue);
			items[3] = getResources().getString(R.string.str_gcm_wed);
			items[4] = getResources().getString(R.string.str_gcm_thu);
			items[5] = getResources().getString(R.string.str_gcm_fri);
			items[6] = getResources().getString(R.string.str_gcm_sat);
			String title = "Select the day of week";
			mEditorDia = new GCMItemEditDialog(this,
												GCMItemEditDialog.GCMItemEditType.WEEK,
												title,
												items.length,
												items,
												mEditDiaCancelClickLister,
												mEditDiaOKClickLister,
												mGCMInfo.mRepeatListForWeek);
			mEditorDia.show();
		}
		
		// These checks are separate ifs rather than part of the chain above, which works because a
		// view has one id and at most one branch in the whole method matches.
		if (view.getId()==R.id.gcmitem_edit_starttime) {
			// The stored time is in seconds since midnight; GetHour and GetMin split it so the
			// picker opens at the current value.
			mStartTimePickerDialog.updateTime(mGCMInfo.GetHour(mGCMInfo.mStartTime), mGCMInfo.GetMin(mGCMInfo.mStartTime));
			mActiveTimePcker = mStartTimePickerDialog;
			mActiveTimePcker.show();
		}
		
		if (view.getId()==R.id.gcmitem_edit_endtime) {
			mEndTimePickerDialog.updateTime(mGCMInfo.GetHour(mGCMInfo.mEndTime), mGCMInfo.GetMin(mGCMInfo.mEndTime));
			mActiveTimePcker = mEndTimePickerDialog;
			mActiveTimePcker.show();
		}
		
		if (view.getId()==R.id.gcmitem_edit_done){

			// Carries exactly the keys onCreate reads, so a result can be fed back in to edit the
			// same item again.
			Intent intent = new Intent(this, GCMItemEditActivity.class);
			intent.putExtra("GCMIndex", nGCMIndex);
			intent.putExtra("PUSHType", mGCMInfo.mPushType);
			intent.putExtra("DeviceID", mGCMInfo.mDeviceID);
			intent.putExtra("AppName", mGCMInfo.mPackageName);
			intent.putExtra("ExtraKey", mGCMInfo.mExtraKey);
			intent.putExtra("GCM_MOTION_CHANNEL", mGCMInfo.mVChListForMotion);
			intent.putExtra("GCM_VLOSS_CHANNEL", mGCMInfo.mVChListForVLoss);
			intent.putExtra("GCM_ALARM_IN_CHANNEL", mGCMInfo.mChListForAlarmIn);
			intent.putExtra("GCM_SYSTEM", mGCMInfo.mFlagListForSystem);
			intent.putExtra("GCM_REPEAT_WEEK", mGCMInfo.mRepeatListForWeek);
			intent.putExtra("GCM_START_TIME", mGCMInfo.mStartTime);
			intent.putExtra("GCM_END_TIME", mGCMInfo.mEndTime);
			
			// Result code 1 marks a saved item; the caller distinguishes it from RESULT_CANCELED.
			setResult(1, intent);
			finish();
		}

		if (view.getId()==R.id.gcmitem_edit_cancel){
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}



	@Override
	public void onTimeSet(TimePicker view, int hour, int min) {

		// Converts the picked time to seconds since midnight; for example 13:30 gives
		// 13*3600+30*60 = 48600.
		int time = hour*3600+min*60;
		
		// After a start change, end is pushed to one minute past start if it fell before start.
		// For example, start 23:59 (86340) with end 08:00 gives end 86400, which the cap below
		// allows.
		if (mStartTimePickerDialog == mActiveTimePcker){
			mGCMInfo.mStartTime = time;
			if (mGCMInfo.mEndTime < mGCMInfo.mStartTime) {
				mGCMInfo.mEndTime = mGCMInfo.mStartTime+60;
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));;
			}
			
			// Caps end at 86400, the number of seconds in a day, so the window never runs past
			// midnight.
			if (mGCMInfo.mEndTime > 86400){
				mGCMInfo.mStartTime = 86400-60; // start time stays one minute before end time
				mGCMInfo.mEndTime = 86400;
				mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));;
			}
			mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));
		}
		
		// After an end change, start is pulled to one minute before end if it was later. For
		// example, end 00:00 with start 01:00 gives start -60, which the next check corrects.
		if (mEndTimePickerDialog == mActiveTimePcker){
			mGCMInfo.mEndTime = time;
			if (mGCMInfo.mStartTime > mGCMInfo.mEndTime) {
				mGCMInfo.mStartTime = mGCMInfo.mEndTime-60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));;
			}
			
			// A negative start is raised to 0, and end becomes 60 so the window stays one minute
			// long; in the example above the result is 00:00 to 00:01.
			if (mGCMInfo.mStartTime < 0){
				mGCMInfo.mStartTime = 0;
				mGCMInfo.mEndTime = 0+60;
				mStartTime.setText(mGCMInfo.getTimeString(mGCMInfo.mStartTime));;
			}
			// End's label is refreshed last because the clamp above may have changed mEndTime
			// after it was assigned.
			mEndTime.setText(mGCMInfo.getTimeString(mGCMInfo.mEndTime));;
		}
			
	}
}
