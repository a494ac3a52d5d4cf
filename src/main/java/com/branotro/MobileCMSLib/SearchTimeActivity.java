/*
 * Lets the user pick an hour and minute of a day on one device and returns the chosen time to the
 * caller. The device index and a start time in seconds arrive as intent extras, and the same
 * intent goes back with "TargetDate" updated. On start, a day search marks which hours hold events
 * in the hour grid, and a preview draws frames from mDate onward into the preview tool. Picking an
 * hour or dragging the minute thumb rewrites mDate through setDate and restarts the preview.
 * onStop stops both workers and onDestroy terminates them.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SearchTimeActivity extends Activity
	implements DeviceSearch.Callback, DevicePreview.Callback, SearchTimeHoursView.OnHourChangeListener, PreviewToolView.OnClickListener {
	/**
	 * Incoming intent, reused as the result intent; setDate keeps its "TargetDate" extra current.
	 */
	private Intent mIntent;
	private Device mDevice;
	private int mDeviceIndex;
	private DeviceSearch mDeviceSearch;
	private DevicePreview mDevicePreview;
	/**
	 * Selected time; hour and minute are replaced through Calendar in the default time zone, and
	 * the seconds carry over from the incoming extra.
	 */
	private Date mDate;
	private SearchTimeHoursView mHoursView;
	private PreviewToolView mPreviewTool;
	private FrameLayout mBalloonFrame, mMinFrame;
	private ImageView mThumbImage, mGuideImage;
	private TextView mTimeText;
	/**
	 * Minute from 0 to 59 set by the last drag and applied to mDate only when the thumb is
	 * released.
	 */
	private int mTargetMin;
	/**
	 * True only between a down event that lands on the thumb and the next up event; move events
	 * are ignored while it is false.
	 */
	private boolean mThumbTouched;
	/**
	 * Shown when a search starts and hidden when the search closes, when either worker reports an
	 * error, or when a preview is clicked.
	 */
	private AlertDialog mTryToAccessAlert;

	/**
	 * Drives the minute slider; it is set on both the min frame and the thumb, but only events for
	 * the min frame id are handled and consumed, and any other view gets false.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();

			if (id == R.id.min) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The hit test uses the thumb's bounds inside the min frame, so a drag must
					// begin on the thumb.
					if (mThumbImage.getLeft() <= event.getX() && event.getX() <= mThumbImage.getRight()) {
						if (mThumbImage.getTop() <= event.getY() && event.getY() <= mThumbImage.getBottom()) {
							mThumbTouched = true;

							mBalloonFrame.setVisibility(View.VISIBLE);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (mThumbTouched) {
						// Clamp x to the guide's horizontal span.
						int x = Math.min(Math.max((int)event.getX(), mGuideImage.getLeft()), mGuideImage.getRight());
						// The thumb is placed by left padding; half its width without that padding
						// is subtracted so its centre sits at x, and the balloon is placed the
						// same way.
						int thumbDx = (mThumbImage.getWidth() - mThumbImage.getPaddingLeft()) / 2;
						mThumbImage.setPadding(x - thumbDx, 0, 0, 0);

						int frameDx = (mBalloonFrame.getWidth() - mBalloonFrame.getPaddingLeft()) / 2;
						mBalloonFrame.setPadding(x - frameDx, 0, 0, 0);

						// Linear map from the guide span to 0..59: with a 300 px guide starting at
						// 20, x = 170 gives 150 * 59 / 300 = 29, and the right edge gives 59.
						mTargetMin = (x - mGuideImage.getLeft()) * 59 / mGuideImage.getWidth();

						updateTimeBalloon(mTargetMin);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && mThumbTouched) {
					mThumbTouched = false;

					mBalloonFrame.setVisibility(View.GONE);

					// On releasing the thumb only the minute of mDate is replaced. The hour and
					// seconds are kept. A tap away from the thumb changes nothing.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(mDate);
					calendar.set(Calendar.MINUTE, mTargetMin);

					setDate(calendar.getTime(), 0);

					restartDevicePreview();
				}

				return true;
			}

			return false;
		}
	};

	/**
	 * Stops any running preview, then starts one whose begin time is mDate shifted by the zone
	 * offset of the current instant, in seconds, with an interval of 60.
	 */
	private void restartDevicePreview() {
		if (mDevicePreview.isRunning()) mDevicePreview.stop();

		// get time zone
		TimeZone timeZone = TimeZone.getDefault();

		long localTimeMs = System.currentTimeMillis();
		// For example, a UTC+9 zone gives 32,400,000 ms, so a mDate of 00:00 UTC becomes a begin
		// time that reads 09:00.
		int gmtOffset = timeZone.getOffset(localTimeMs);
		long ms = mDate.getTime() + gmtOffset;

		mDevicePreview.mBeginTime = (int)(ms/1000);
		mDevicePreview.mInterval = 60;
		mDevicePreview.start(5);
	}

	/**
	 * Restarts the day search at mDate in plain seconds, with no zone shift unlike the preview,
	 * and shows the access alert until a search callback hides it.
	 */
	private void restartDeviceSearch() {
		if (mDeviceSearch.isRunning()) mDeviceSearch.stop();

		mDeviceSearch.mMode = DeviceSearch.SearchMode.Day;
		mDeviceSearch.mDate = -1;
		mDeviceSearch.mDate = (int)(mDate.getTime()/1000);
		mDeviceSearch.start();

		// The alert is posted to the UI thread; when called from onStart, it runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTryToAccessAlert.show();
			}
		});
	}

	/**
	 * Stores date as mDate unchanged and writes "TargetDate" as mDate plus the current zone offset
	 * plus minutesOffset minutes, in seconds, then resets the preview tool to mDate. Example:
	 * mDate at 1000 s in UTC+9 gives 1000 + 32400 = 33400; a minutesOffset of 2 adds 120 more. The
	 * offset reaches only the extra, never mDate.
	 */
	private void setDate(Date date, int minutesOffset) {
		mDate = date;

		// get time zone
		TimeZone timeZone = TimeZone.getDefault();

		long localTimeMs = System.currentTimeMillis();
		int gmtOffset = timeZone.getOffset(localTimeMs);
		long ms = mDate.getTime() + gmtOffset + minutesOffset*60*1000;

		int time = (int)(ms / 1000);
		mIntent.putExtra("TargetDate", time);

		Log.v("NDKIM", mDate.toGMTString() + Integer.toString(time));

		mPreviewTool.reset(mDate);
	}

	private void stopDevicePreview() {
		if (mDevicePreview.isRunning()) mDevicePreview.stop();
	}

	private void stopDeviceSearch() {
		if (mDeviceSearch.isRunning()) mDeviceSearch.stop();
	}

	/**
	 * Shows mDate's hour with the dragged minute, such as 14:07; mDate itself is not changed
	 * during the drag.
	 */
	private void updateTimeBalloon(int min) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		mTimeText.setText(String.format("%02d:%02d", hour, min));
	}

	/**
	 * Reads the extras, ties the search and the preview to this activity's callbacks and the
	 * selected device, and binds the views; neither worker starts until onStart. A missing
	 * "DeviceIndex" or "TargetDate" is read as 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_time_activity);

		mIntent = getIntent();
		mDeviceIndex = mIntent.getIntExtra("DeviceIndex", 0);

		DeviceList deviceList = new DeviceList(this);
		mDevice = deviceList.deviceAtIndex(mDeviceIndex);

		int time = mIntent.getIntExtra("TargetDate", 0);
		// Seconds are widened to long before being multiplied by 1000, so the product cannot
		// overflow an int.
		mDate = new Date((long)time * 1000);

		// Device Search
		mDeviceSearch = new DeviceSearch();

		mDeviceSearch.setCallback(this);
		mDeviceSearch.initialize();
		mDeviceSearch.setDevice(mDevice);

		// device preview
		mDevicePreview = new DevicePreview();

		mDevicePreview.setCallback(this);
		mDevicePreview.initialize();
		mDevicePreview.setDevice(mDevice);

		// controls
		mHoursView = (SearchTimeHoursView)findViewById(R.id.hours);
		// The grid header is chosen from the orientation at creation time.
		if (mHoursView != null) mHoursView.setDevice(mDevice, this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		mPreviewTool = (PreviewToolView)findViewById(R.id.preview);
		mBalloonFrame = (FrameLayout)findViewById(R.id.balloon);

		mTimeText = (TextView)findViewById(R.id.time);

		mMinFrame = (FrameLayout)findViewById(R.id.min);
		mThumbImage = (ImageView)findViewById(R.id.thumb);
		mGuideImage = (ImageView)findViewById(R.id.guide);

		mHoursView.setOnHourChangeListener(this);
		mMinFrame.setOnTouchListener(mTouchListener);
		mThumbImage.setOnTouchListener(mTouchListener);
		mPreviewTool.setOnClickListener(this);
		mPreviewTool.reset(mDate);

		mThumbTouched = false;

		mTryToAccessAlert = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.str_try_to_access))
		.create();
		Log.d("check connect","SearchTimeActivity Created");
	}

	/**
	 * Terminates both workers and drops them, then posts the alert's dismissal to the UI thread.
	 */
	@Override
	public void onDestroy() {
		mDeviceSearch.terminate();
		mDeviceSearch = null;

		mDevicePreview.terminate();
		mDevicePreview = null;

		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.dismiss();
			}
		});

        super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopDeviceSearch();
		stopDevicePreview();
	}

	/**
	 * The clicked minutes offset is added only to the returned "TargetDate"; the activity then
	 * sets result code 1 with the intent and finishes.
	 */
	@Override
	public void onPreviewClick(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);

		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
		setDate(calendar.getTime(), minutes);

		setResult(1, mIntent);

		finish();

		try {
			Thread.sleep(500);
		}
		catch (InterruptedException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Search and preview restart on every start. onStop stops both.
		restartDeviceSearch();
        restartDevicePreview();
	}

	@Override
	public void onTimeHourChange(int hour) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(mDate);
		calendar.set(Calendar.HOUR_OF_DAY, hour);

		setDate(calendar.getTime(), 0);

		restartDevicePreview();
	}

	@Override
	public void previewErrorOccured(DevicePreview preview, int error) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
	}

	/* DevicePreview Callback */
	@Override
	public void previewPictureDone(DevicePreview preview, int captureTime, FrameInfo info, VideoFrame frame) {
		final Date date = new Date((long)captureTime * 1000);
		final String label = String.format("CH:%s", info.getLabelText());

		final VideoFrame videoFrame = frame;

		runOnUiThread(new Runnable() {
			public void run() {
				if (videoFrame != null) mPreviewTool.drawPreview(videoFrame, date, label);
			}
		});
	}

	@Override
	public void previewStarted(DevicePreview preview) {
	}

	@Override
	public void previewStopped(DevicePreview preview) {
		try {
			Thread.sleep(1);
		}
		catch (Exception e) {
		}
	}

	/* DeviceSearch Callback */
	@Override
	public void searchClosed(DeviceSearch search) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
				mHoursView.reload();
			}
		});
	}

	@Override
	public void searchConnected(DeviceSearch search) {
	}

	@Override
	public void searchErrorOccured(DeviceSearch search, int error) {
		runOnUiThread(new Runnable() {
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
	}

	@Override
	public void searchEventFound(DeviceSearch search, int hour, Event event) {
		synchronized(mHoursView) {
			Event.EventType eventType = event.getHighestType();

			if (eventType == Event.EventType.Alarm) {
				mHoursView.setEvent(hour, HourInfo.Event.Red);
			} else if (eventType == Event.EventType.Motion) {
				mHoursView.setEvent(hour, HourInfo.Event.Green);
			} else if (eventType == Event.EventType.Normal) {
				mHoursView.setEvent(hour, HourInfo.Event.Yellow);
			}

		}
	}
}
