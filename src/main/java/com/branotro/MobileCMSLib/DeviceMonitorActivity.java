/*
 * Shows live or recorded video from a recording device, or from a virtual device that combines
 * channels of several real devices, in a grid of one, four, nine or sixteen tiles, with paging,
 * zoom, PTZ control, snapshot capture and two-way audio. onCreate builds the views and a
 * DeviceMonitor, and onStart then runs resetMonitorMode, resetMonitorChannel, restartDeviceMonitor
 * and restartAudioStreamer in that order. Later changes of device, layout, page or playback speed
 * go back through restartDeviceMonitor. The monitors report back through callbacks:
 * monitorPictureDone scales, remaps, paces and draws each frame, and monitorAudioSamples feeds the
 * AudioStreamer. The target channel, channel mask, layout, speed, pause flag and playback time
 * live in static fields, so they last for the whole process and are shared by every instance of
 * the activity.
 */
package com.branotro.MobileCMSLib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One activity acts as the listener for the monitor engine, the layout toolbar, the action bar,
 * screen gestures and zoom, the PTZ pad, the playback bar, the thumbnail strip, the share popup
 * and two-way audio, so each of those widgets calls straight back into the methods below.
 */
public class DeviceMonitorActivity extends Activity implements DeviceMonitor.Callback, MonitorLayoutToolBar.OnLayoutChangeListener,
		MonitorActionBar.OnActionListener, MonitorScreenView.OnEventListener, PtzControlView.OnActionListener,
		PlaybackControlView.OnActionListener, DeviceThumbnailListView.OnSelectChangeListener, ShareCapturePopup.OnShareCapturePopupActionListener, Device2WayAudio.Callback,
		MonitorScreenView.OnMonitorScreenScaleListener {
	/**
	 * Marks that no channel has been chosen yet; while gTargetChannel holds this value,
	 * resetMonitorChannel picks a default layout instead of restoring the previous one.
	 */
	public static final int INITIAL_CHANNEL = -1;
	
	/**
	 * Request code for the calendar search; onActivityResult matches on it to switch to playback.
	 */
	private static final int SearchCalendarCode = 100;
	private static final int ShareCaptureCode = 101;
	/**
	 * Used as Message.what for the device-info reply, not as an activity request code, so sharing
	 * a value with ShareCaptureCode does not clash.
	 */
	private static final int QueryResult = 101;
	
	/*****************************************************
	 *  
	 * Basic Function
	 * 
	 *****************************************************/
	private int ____________Basic_Function_____________________;

	/**
	 * The launch intent doubles as a small store: DeviceIndex, LiveMode and ScreenLayout extras
	 * are written back into it on each change, and resetMonitorChannel and the child activities
	 * read them later.
	 */
	private Intent mIntent = null;
	private UserSettings mSettings = null;
	/**
	 * Device now on screen; when mVirtualDevice is set, the per-slot arrays below do the streaming
	 * instead of mDeviceMonitor.
	 */
	private Device mDevice = null;
	private DeviceList mDeviceList = null;
	/**
	 * Streams from a real device; deInitDeviceMonitor sets it to null, and restartDeviceMonitor
	 * builds a new one if it finds it null.
	 */
	private DeviceMonitor mDeviceMonitor = null;
	private MonitorScreenView mScreenView = null;
	private PtzControlView mPtzControl = null;
	private PlaybackControlView mPlaybackControl = null;
	private MonitorLayoutToolBar mLayoutTool = null;
	private MonitorActionBar mActionBar = null;
	private AudioStreamer mAudioStreamer = null;
	
	/**
	 * resetMonitorMode reads this to choose between setLiveMode and setPlaybackMode(mTargetDate).
	 */
	private boolean mLiveMode = true;
	
	private DeviceThumbnailListView mThumbnailsView = null;
	private DeviceClient mDeviceClient = null;

	private TwoWayAudioCheck mTwoWayAudioCheck = null;
	private TwoWayAudio mTwoWayAudio = null;
	private Device2WayAudio m2WayAudio = null;
	private FrameLayout mScaleLayout = null;
	/**
	 * Shown by resetMonitorChannel when a connection attempt starts, and hidden again by
	 * monitorConnected.
	 */
	private AlertDialog mTryToAccessAlert = null;
	private long m_PBStartTime = 0;
	/**
	 * Playback position in seconds since the epoch; monitorPictureDone advances it with each
	 * playback frame, and captureScreen and onCreate turn it into a Date.
	 */
	public static int gBeginTime = 0;
	/**
	 * Filled from the system 24-hour setting in onCreate.
	 */
	public static boolean gIs24Time = false;
	/**
	 * Static, so a newly created activity can restore the last layout in resetMonitorChannel.
	 */
	public static MonitorScreenLayout gCurrentLayout = MonitorScreenLayout.FourByFour;

	/**
	 * Last preset number entered, shown again as the default the next time the preset dialog
	 * opens.
	 */
	private int m_nPtzPresetId = 0;
	
	/*****************************************************
	 *  
	 * Virtual Function
	 * 
	 *****************************************************/
	private int ____________Virtual_Function_____________________;
	/**
	 * The three arrays are parallel and indexed by virtual slot 0 to 31: the slot's element, the
	 * real device it refers to, and the monitor that streams for that slot.
	 */
	private VirtualDeviceElement mVirtualDeviceElementList[] = new VirtualDeviceElement[32];
	private Device mVirtualDeviceList[] = new Device[32];
	private DeviceMonitor mVirtualDeviceMonitorList[] = new DeviceMonitor[32];
	
	/*****************************************************
	 *  
	 * Scale Function
	 * 
	 *****************************************************/
	private int ____________Scale_Function_____________________;
	/**
	 * Zoom factor, kept between SCALE_FACTOR_MIN and SCALE_FACTOR_MAX by onMonitorScreenScale; the
	 * center fields are in the source frame's pixel coordinates.
	 */
	private float mScaleFactor = 1.0f;
	private int mScaleCenterX = 0;
	private int mScaleCenterY = 0;

	/**
	 * Each pan step moves the center by 50 divided by the zoom factor, and each zoom step adds or
	 * takes away 0.1 within the range 1 to 10.
	 */
	private static float SCALE_OFFSET_FACTOR = 50.0f;
	private static float SCALE_FACTOR = 0.1f;
	private static float SCALE_FACTOR_MAX = 10.0f;
	private static float SCALE_FACTOR_MIN = 1.0f;
	
	
	/*****************************************************
	 *  
	 * 2 Way Audio Function
	 * 
	 *****************************************************/
	private int ____________2WayAudio_Function_____________________;
	/**
	 * Channel the single view or the current page is based on; PTZ commands are also sent to this
	 * channel.
	 */
	public static int gTargetChannel = INITIAL_CHANNEL;
	/**
	 * Bit i set means channel i is requested. For example, 15 asks for channels 0 to 3, and 0xFFFF
	 * asks for channels 0 to 15.
	 */
	public static int gChannelMask = 0xFFFF;
	/**
	 * Playback speed copied from DeviceMonitor after forward or rewind; live mode resets it to 1.
	 */
	public static int gSpeed = 1;
	/**
	 * When true, restartDeviceMonitor shows the paused screen and does not start the real device's
	 * stream.
	 */
	public static boolean gPaused = false;
	
	/**
	 * Per-channel timestamp of the last drawn playback frame and the wall time it was drawn, used
	 * to pace playback; onCreate sizes both arrays to 32.
	 */
	private long[] mLastPts = null;
	private Date[] mLastPtsTime = null;
	private boolean mIsAudioOutputOn = false;
	private boolean mLockScreen = false;
	/**
	 * Set for a single step in playback; monitorPictureDone draws one frame even though the screen
	 * is paused, then pauses the monitor and clears the flag.
	 */
	private boolean mWaitOneStep = false;
	

	private HorizontalScrollView mDeviceListScrollView = null;

	//PTZ

	public static int counter = 0;
	public static Timer timerPTZ;
	public static TimerTask taskPTZ;
	/**
	 * True between a PTZ start and its stop, so onPtzActionStop can tell a real stop from one
	 * during the blocked window.
	 */
	public static boolean m_bPTZStart = false;

	/**
	 * Called from the PTZ worker thread, so the dialog is shown through runOnUiThread; the OK
	 * handler sends GotoPreset with the parsed number to gTargetChannel.
	 */
	private void ShowPtzPreset()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(DeviceMonitorActivity.this);
		alert.setTitle(getString(R.string.str_ptz_presetid));
		final EditText input = new EditText(DeviceMonitorActivity.this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setText(Integer.toString(m_nPtzPresetId));
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty or decimal entry sends nothing.
				try {
					m_nPtzPresetId = Integer.parseInt(input.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				startPtzPreset(m_nPtzPresetId);
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alert.show();
			}
		});
		
	}
	
	/**
	 * Grabs the screen view as a bitmap stamped with the playback time, names it after the app
	 * plus the current local time, plays the shutter sound and stores it; each path ends with a
	 * toast for success or failure.
	 */
	@SuppressLint("DefaultLocale")
	private void captureScreen() {
		
		// Capture to memory
		Date targetDate = new Date(gBeginTime * 1000L);
		Bitmap bmpSurfaceMemory = mScreenView.capture(targetDate);
	
		String szCurrentTime;

		// java.time is used only on Q and newer, while older releases read the fields from Date.
		// Both branches produce the same zero-padded pattern, so month 3 becomes "03".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			LocalDateTime now = LocalDateTime.now();
			szCurrentTime = String.format("__%04d_%02d_%02d__%02d_%02d_%02d"
				,now.getYear()
				,now.getMonthValue()
				,now.getDayOfMonth()
				,now.getHour()
				,now.getMinute()
				,now.getSecond());
		}
		else
		{
			Date currentDate= new Date();
			// Date.getYear() counts from 1900 and getMonth() from 0
			szCurrentTime = String.format("__%04d_%02d_%02d__%02d_%02d_%02d"
					,currentDate.getYear() + 1900
					,currentDate.getMonth() + 1
					,currentDate.getDate()
					,currentDate.getHours()
					,currentDate.getMinutes()
					,currentDate.getSeconds());

		}

		String szFileName = MobileCMSLib.gAppName + szCurrentTime +  ".jpg";
		String szMsg="";
		// The player releases itself when the sound ends, so it needs no field to keep it.
		MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.shutter);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// On Q and newer the image goes through MediaStore, and failure returns early after
			// the toast.
			if (!saveImageAboveAndroidQ(bmpSurfaceMemory, szFileName)) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_capture_failed),
						Toast.LENGTH_SHORT).show();
				return;
			}
			szMsg = "DVR Capture/" + szFileName;
			Toast.makeText(getApplicationContext(), szMsg,
					Toast.LENGTH_SHORT).show();
		}
		else {
			// Returns the saved file's path, or null on failure; a path is then passed to the
			// media scanner.
			String szPathstr = ImageManager.saveImage(this, bmpSurfaceMemory, szFileName);
			if (szPathstr == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_capture_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				MediaScaning(szPathstr);
				szMsg = "DVR Capture/" + szFileName;
				Toast.makeText(getApplicationContext(), szMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Broadcasts a media scan request for the file, so the saved picture becomes visible to
	 * gallery apps.
	 */
	public void MediaScaning(String path){

		Log.e("Download","MediaScaning = "+path );
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		sendBroadcast(intent);
		
	}

	
	/**
	 * nDirection is -1, 0 or 1: 0 reapplies the current page, and ±1 pages backward or forward,
	 * but only when the screen already shows the layout chosen on the toolbar. Otherwise only the
	 * page base and mask are rebuilt for the new layout. It then sets the base channel and layout,
	 * saves the layout and restarts the monitor.
	 */
	private void changeScreenPage(int nDirection)
	{
		
		int nIsRS = 0;
		int nChannelCount = mDevice.mChannelCount;
		int nSum = 0;
		
		// Serials starting with "RS" page up to 32 channels and have their mask trimmed to the
		// real channel count; other devices wrap at 16.
		if( mDevice.mSerial.startsWith("RS"))
		{
			nIsRS = 1;
		}
		
		
		Log.d("32ch", "[changeScreenPage] : " + String.format("nChannelCount [%d] " , nChannelCount));

		// Capped at 32 so the bit loop below stays within an int.
		if(nChannelCount > 32)
			nChannelCount = 32;
		
		
		// Builds a mask of every real channel; for example, 8 channels give 0xFF. For i equal to
		// 31 the bit is the sign bit, and the sum still sets it.
		for(int i=0; i< nChannelCount;i++)
		{
			nSum += (1<<i);
		}
		
		// Turns INITIAL_CHANNEL (-1) into channel 0 before any paging arithmetic.
		if ( gTargetChannel <= 0) {
			gTargetChannel = 0;
		}
		
		
		try
		{
		
		// mLayoutTool holds the layout the user asked for, while mScreenView.getLayout() is the
		// one still on screen.
		switch (mLayoutTool.getLayout()) {
		
			case Full:
					if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
						int max = 16;
						if(nIsRS == 1)
							max = nChannelCount;
						
						// Non-RS example with 8 channels: target 7 forward gives 8 % 16 = 8, which
						// is past the last channel and resets to 0; target 0 backward gives -1,
						// and adding 8 gives 7.
						gTargetChannel = ((gTargetChannel + 1 * nDirection) % max);
						if(gTargetChannel < 0){
							gTargetChannel += nChannelCount;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}						
		
					int nBase = 0;
					if(nIsRS == 1)
					{
						// In single view the base is the target itself and the mask is one bit;
						// target 5 gives 0x20.
						nBase = (gTargetChannel/1)*1;
						gChannelMask = (1<<nBase);
						gChannelMask &= nSum;
					}
					else
					{
						nBase = (gTargetChannel/1)*1;
						gChannelMask = (1<<nBase);
					}
					
					mScreenView.setBaseChannel(nBase);
							
					mScreenView.setLayout(MonitorScreenLayout.Full);
					
					Log.e("DeviceMonitor", "1x1 = gTargetChannel = "+gTargetChannel+" | baseChannel = "+nBase);
					Log.d("32ch","[changeScreenPage 1x1] : " + String.format("gTargetChannel [%d] , gChannelMask  [%x] " , gTargetChannel , gChannelMask ));
			
				break;
			case TwoByTwo:
				if (mScreenView.getLayout() == MonitorScreenLayout.TwoByTwo) {
					if(nIsRS == 1)
					{
						// Steps four channels on RS devices; with 8 channels, target 4 forward
						// gives 8, which is not below 8 and wraps to 0.
						gTargetChannel = ((gTargetChannel + 4 * nDirection) % 32);
						if(gTargetChannel < 0){
							gTargetChannel += 32;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}
					else
					{
						gTargetChannel = ((gTargetChannel + 4 * nDirection) % 16);
						if(gTargetChannel < 0){
							gTargetChannel += nChannelCount;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}
				}
				
				int nTwoBase = 0;
				if(nIsRS == 1)
				{
					// Rounds the target down to a multiple of 4 and asks for those four channels;
					// target 6 gives base 4 and mask 0xF0.
					nTwoBase = (gTargetChannel/4) *4;
					gChannelMask = (15 << nTwoBase);
					gChannelMask &= nSum;
				}
				else
				{
					nTwoBase = (gTargetChannel/4) *4;
					gChannelMask = (15 << nTwoBase);
				}
				
				mScreenView.setBaseChannel(nTwoBase);
				
				mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);

				Log.d("32ch","[changeScreenPage] : " + String.format("gTargetChannel [%d] , baseChannel [%d] " , gTargetChannel , nTwoBase));
				
				break;
			case ThreeByThree:
					
				if (mScreenView.getLayout() == MonitorScreenLayout.ThreeByThree) {
					if(nIsRS == 1)
					{
						// Steps nine channels per page in the three-by-three grid.
						gTargetChannel = ((gTargetChannel + 9 * nDirection) % 32);
						if(gTargetChannel < 0){
							gTargetChannel += 32;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}
					else
					{
						gTargetChannel = ((gTargetChannel + 9 * nDirection) % 16);
						if(gTargetChannel < 0){
							gTargetChannel += nChannelCount;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}
				}
				
				int nThreeBase = 0;
				
				if(nIsRS == 1)
				{
					// RS pages start at multiples of 9; target 9 gives base 9 and mask 511 << 9,
					// which is then trimmed to the real channels.
					nThreeBase = (gTargetChannel/9) * 9;
					gChannelMask = (511 << nThreeBase);
					gChannelMask &= nSum;
				}
				else
				{
					// On other devices, any target above 8 uses base 7, whose nine-bit mask covers
					// channels 7 to 15.
					if(gTargetChannel > 8)
						nThreeBase = 7;
					else
						nThreeBase = 0;
					gChannelMask = (511 << nThreeBase);
				}
				
				mScreenView.setBaseChannel(nThreeBase);
				 		
				mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
				
				Log.e("DeviceMonitor", "3x3 = gTargetChannel = "+gTargetChannel+" | baseChannel = "+nThreeBase);
				Log.d("32ch","[changeScreenPage 3x3] : " + String.format("gTargetChannel [%d] , gChannelMask  [%x] " , gTargetChannel , gChannelMask ));
				
				break;
			case FourByFour:
				if (mScreenView.getLayout() == MonitorScreenLayout.FourByFour) {
					if(nIsRS == 1)
					{
						// RS four-by-four toggles between bases 0 and 16. From 16 forward, 32 % 32
						// gives 0; from 0 backward, -16 is set to 32 and then reset to 0, so it
						// stays on the first page.
						gTargetChannel = ((gTargetChannel + 16 * nDirection) % 32);
						Log.d("32ch","[changeScreenPage 4x4][RS] : " + String.format("gTargetChannel [%d] , gChannelMask  [%x] " , gTargetChannel , gChannelMask ));
						if(gTargetChannel < 0){
							gTargetChannel = 32;
						}
						if(gTargetChannel >= 32)
						{
							gTargetChannel = 0;
						}
					}
					else
					{
						gTargetChannel = ((gTargetChannel + 16 * nDirection) % 16);
						if(gTargetChannel < 0){
							gTargetChannel += nChannelCount;
						}
						if(gTargetChannel >= nChannelCount)
						{
							gTargetChannel = 0;
						}
					}
				}
				
				int nFourBase = 0;
				
				if(nIsRS == 1)
				{
					// With 20 channels, the second page has mask 0xFFFF0000 & 0xFFFFF = 0xF0000,
					// so only channels 16 to 19 are requested.
					nFourBase = (gTargetChannel/16) * 16;
					gChannelMask = (65535 << nFourBase);
					gChannelMask &= nSum;
				}
				else
				{
					nFourBase = (gTargetChannel/16) * 16;
					gChannelMask = (65535 << nFourBase);
				}
				
				mScreenView.setBaseChannel(nFourBase);
				 		
				mScreenView.setLayout(MonitorScreenLayout.FourByFour);
				
				Log.e("DeviceMonitor", "4x4 = gTargetChannel = "+gTargetChannel+" | baseChannel = "+nFourBase);
				Log.d("32ch","[changeScreenPage 4x4] : " + String.format("gTargetChannel [%d] , gChannelMask  [%x] " , gTargetChannel , gChannelMask ));
				break;
			}
			
		// Stored in the static field and as the ScreenLayout ordinal in the intent;
		// resetMonitorChannel reads the ordinal back.
		gCurrentLayout = mLayoutTool.getLayout();
		mIntent.putExtra("ScreenLayout", mLayoutTool.getLayout().ordinal());
		
		// The running stream still uses the old mask, so it is stopped and started again with the
		// new gChannelMask.
		restartDeviceMonitor();
		}
		catch (Exception ex)
		{

		}
	}
	
	/**
	 * Each tick increments counter, and once it passes 20 the task resets it and cancels itself.
	 * With the 50 ms period set in onCreate and counter starting at 1 with an immediate first run,
	 * this happens on the 20th tick, about 950 ms after the start.
	 */
	public TimerTask timerTaskMaker(){ 
        TimerTask task = new TimerTask(){
            public void run(){   
                 counter++;
                 if(counter > 20)
                 {
                	 counter = 0;
                	 cancel();
                 }
            } 
        }; 
        return task; 
    } 
	
	/**
	 * Stops any running virtual monitor, then terminates and clears every slot.
	 */
	private void deinitVirtualDevice()
	{
		for (int i = 0; i < 32; i++) {
			// Running monitors are stopped; every monitor is terminated and cleared.
			if (mVirtualDeviceMonitorList[i] != null) {
				if (mVirtualDeviceMonitorList[i].isRunning())
					mVirtualDeviceMonitorList[i].stop();
				mVirtualDeviceMonitorList[i].terminate();
				mVirtualDeviceMonitorList[i] = null;
			}
		}
	}
	
	/**
	 * Linear search of the slot devices by id; a miss returns a new Device rather than null, so
	 * callers read mDevid directly.
	 */
	private Device getVirtualDevice(int deviceID) {
	
		for(int i=0;i<32;i++)
		{
			if(mVirtualDeviceList[i] != null && mVirtualDeviceList[i].mDevid == deviceID)
			{
				return mVirtualDeviceList[i];
			}
		}
		
		return new Device();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideTitleBar(boolean fgHide) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (fgHide) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}
	
	/**
	 * Creates one monitor per slot up front, all reporting to this activity; restartDeviceMonitor
	 * later starts only the slots that have channels mapped.
	 */
	private void initVirtualDevice()
	{
		for (int i = 0; i < 32; i++) {
			mVirtualDeviceMonitorList[i] = new DeviceMonitor();
			mVirtualDeviceMonitorList[i].initialize();
			mVirtualDeviceMonitorList[i].setCallback(this);
		}
	}
	
	/**
	 * Passes the current device index through to the control screen.
	 */
	private void presentDeviceControlActivity() {
		Intent intent = new Intent(this, DeviceControlActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		intent.putExtra("DeviceIndex", deviceIndex);
		startActivity(intent);
	}

	/**
	 * Opens the calendar at the current time, given in seconds; the chosen time comes back in
	 * onActivityResult.
	 */
	private void presentSearchCalendarActivity() {
		Intent intent = new Intent(this, SearchCalendarActivity.class);
		int deviceIndex = mIntent.getIntExtra("DeviceIndex", 0);
		Date targetDate = new Date();
		int targetTime = (int) (targetDate.getTime() / 1000);
		intent.putExtra("DeviceIndex", deviceIndex);
		intent.putExtra("TargetDate", targetTime);
		startActivityForResult(intent, SearchCalendarCode);
	}

	/**
	 * Rebuilds the strip from the device list and selects the current device by id.
	 * onThumbnailListChangeSelect reads the selection back as a device list index.
	 */
	private void reloadThumbnailList() {
		mThumbnailsView.reset();
		for (int i = 0; i < mDeviceList.count(); i++) {
			Device device = mDeviceList.deviceAtIndex(i);
			if (device != null) {
				mThumbnailsView.addThumbnail(device);
				if (device.mDevid == mDevice.mDevid) {
					mThumbnailsView.setSelectedIndex(i);
				}
			}
		}
	}

	

	/**
	 * Prepares the layout and base channel before the stream starts. It shows the access alert
	 * until a monitor connects, drops any zoom, then either picks a default layout from the device
	 * (while no channel has been chosen) or restores the stored base channel and layout.
	 */
	private void resetMonitorChannel() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTryToAccessAlert.show();
			}
		});
		// Setting the minimum and then calling zoom-out only clamps it again, but it also makes
		// the running monitors repaint unzoomed.
		if (mScaleFactor != SCALE_FACTOR_MIN)
		{
			mScaleFactor = SCALE_FACTOR_MIN;
			onMonitorScreenScale(false);
		}
		
		MonitorScreenLayout screenLayout;

		try {
			screenLayout = mLayoutTool.getLayout();
		}
		catch (Exception ex)
		{
			return;
		}
		

		{
			if (screenLayout == MonitorScreenLayout.Full || screenLayout == MonitorScreenLayout.TwoByTwo
					|| screenLayout == MonitorScreenLayout.ThreeByThree || screenLayout == MonitorScreenLayout.FourByFour) {
				
				mLayoutTool.setDevice(mDevice);
				mActionBar.setDevice(mDevice);
				
				if(gTargetChannel == INITIAL_CHANNEL){
					
					int condition = 0;
					// Serials starting with "I", or with "R" but not "RS", begin in single view at
					// channel 0 and then go to the layout saved in the intent.
					if(mDevice.mSerial.length() > 0 && (mDevice.mSerial.charAt(0) == 'I' || (mDevice.mSerial.charAt(0) == 'R' && !mDevice.mSerial.startsWith("RS"))))
					{
							mScreenView.setBaseChannel(0);
							mScreenView.setLayout(MonitorScreenLayout.Full);
							mScreenView.setPlayback(false);
							condition = 1;
					}

					if( condition == 0)
					{
						int nChannelCount = mDevice.mChannelCount;
						// Other devices get a layout from their channel count: 4 or fewer use
						// two-by-two with mask 15, 8 or fewer use three-by-three with mask 511,
						// and more use four-by-four with mask 0xFFFF. For example, 8 channels
						// start on three-by-three at channel 0.
						if( nChannelCount <= 4 )
						{
							mScreenView.setBaseChannel(0);
							mScreenView.setLayout(MonitorScreenLayout.TwoByTwo);
							mLayoutTool.setLayout(MonitorScreenLayout.TwoByTwo);
							gChannelMask = 15;
						}
						else if ( nChannelCount <= 8)
						{
							mScreenView.setBaseChannel(0);
							mScreenView.setLayout(MonitorScreenLayout.ThreeByThree);
							mLayoutTool.setLayout(MonitorScreenLayout.ThreeByThree);
							gChannelMask = 511;
						}
						else
						{
							mScreenView.setBaseChannel(0);
							mScreenView.setLayout(MonitorScreenLayout.FourByFour);
							mLayoutTool.setLayout(MonitorScreenLayout.FourByFour);
							gChannelMask = 0xFFFF;
							
							if(mDevice.mSerial.startsWith("RS")){
								gChannelMask = 65535;
							}
						}
					}
					else
					{
						// The saved extra is an enum ordinal, and a missing extra gives ordinal 0.
						// changeScreenPage(0) then rebuilds the mask and restarts the monitor.
						MonitorScreenLayout[] values = MonitorScreenLayout.class.getEnumConstants();
						int layout = mIntent.getIntExtra("ScreenLayout", 0);
						screenLayout = values[layout];

						mScreenView.setLayout(screenLayout);
						mLayoutTool.setLayout(screenLayout);
						
						changeScreenPage(0);
					}
				}
				else
				{
					// A later start for the same device returns to where the user was.
					mScreenView.setBaseChannel(gTargetChannel);
					mScreenView.setLayout(gCurrentLayout);
					mLayoutTool.setLayout(gCurrentLayout);
				}
			}
		}
		
		// Keeps the static copy in step with whatever the toolbar ends up showing.
		gCurrentLayout = mLayoutTool.getLayout();
	}
	
	/**
	 * Virtual devices are forced to live mode, so playback applies only to real devices.
	 */
	private void resetMonitorMode() {
		if (mDevice.mVirtualDevice) {
			mLiveMode = true;
			setLiveMode();
		} else {
			if (mLiveMode) {
				setLiveMode();
			} else {
				setPlaybackMode(mTargetDate);
			}
		}
	}

	

	/**
	 * Stops a running streamer muted, starts it again at once, and unmutes it one second later
	 * through a Handler on the calling thread, which keeps the first second of restarted audio
	 * silent.
	 */
	private void restartAudioStreamer() {
		
		
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.setMute(true);
			mAudioStreamer.stop();
		}
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if( mAudioStreamer != null)
					mAudioStreamer.setMute(false);
			}
		}, 1000);
		mAudioStreamer.start();
	}

	/**
	 * Stops whatever is streaming, clears the screen and resets the pacing timestamps, then starts
	 * either the real device's monitor with gChannelMask or one monitor per virtual slot with that
	 * slot's own channel mask.
	 */
	private void restartDeviceMonitor() {
		// deInitDeviceMonitor sets mDeviceMonitor to null on a back press, so a later restart
		// builds a new one here with the saved speed.
		System.gc();
		if (mDeviceMonitor != null) {
			if (mDeviceMonitor.isRunning()) {
				mDeviceMonitor.stop();
			}
		} else {
			Log.d("DeviceMonitor", "restartDeviceMonitor called, but mDeviceMontor null!!");
			mDeviceMonitor = new DeviceMonitor();
			mDeviceMonitor.setCallback(this);
			mDeviceMonitor.initialize();
			mDeviceMonitor.mSpeed = gSpeed;
		}

		for (int i = 0; i < 32; i++) {
			if (mVirtualDeviceMonitorList[i] != null && mVirtualDeviceMonitorList[i].isRunning()) {
				mVirtualDeviceMonitorList[i].stop();
				if (mVirtualDeviceElementList[i] != null) {
					Device virtualDevice = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
					if (virtualDevice.mDevid >= 0) {
						Log.e("NDKIM", "Stop handle " + virtualDevice);
					}
				}
			}
		}
		
		
		if (mScreenView != null) {
			mScreenView.clear();
		}

		// A zero timestamp turns off pacing in monitorPictureDone, so the first frame after a
		// restart is not delayed against a frame from the old stream.
		for (int i = 0; i < 32; i++) {
			mLastPts[i] = 0;
		}
		
		if (!mDevice.mVirtualDevice) {
			mDeviceMonitor.setDevice(mDevice);
			// Audio is wanted only in single view, and only when the user's setting turns output
			// on.
			mDeviceMonitor.mAudio = (mScreenView.getLayout() == MonitorScreenLayout.Full) ? mIsAudioOutputOn : false;
			
			mScreenView.setSpeed(gSpeed);
			
			int channelMask = gChannelMask;
			
			// While paused, the monitor is not started; the screen just shows its paused state.
			if(!gPaused)
			{
				mScreenView.setPaused(false);
				mDeviceMonitor.start(channelMask);
			}
			else
			{
				mScreenView.setPaused(true);
			}
			
		} else {
			// Virtual devices cannot stay paused, so the flag is cleared and the screen unpaused.
			gPaused = false;
			if (mScreenView != null)
			{
				mScreenView.setSpeed(gSpeed);
				mScreenView.setPaused(false);
			}
			

			for (int i = 0; i < 32; i++) {
				if (mVirtualDeviceMonitorList[i] != null) {
					
					if (mVirtualDeviceMonitorList[i].isRunning()) {
						mVirtualDeviceMonitorList[i].stop();
					}
					
					mVirtualDeviceMonitorList[i].mAudio = false;
				}
			}

			for (int i = 0; i < 32; i++) {
				for (int j = 0; j < 32; j++) {
					if (mVirtualDeviceMonitorList[i] != null) {
						// -1 marks a device channel with no tile; the mapping loops and the mask
						// builder below test for it.
						mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j] = -1;
					}
				}
			}
	
			// Map each device channel to its layout channel
			for (int i = 0; i < 32; i++) {
				// A slot is mapped only if its tile is in the current page mask. For example, an
				// element showing device channel 2 on tile 5 sets mVirtualLayoutChannel[2] = 5 on
				// its monitor when bit 5 of gChannelMask is set.
				if (mVirtualDeviceElementList[i] != null && mVirtualDeviceMonitorList[i] != null && (gChannelMask & (1 << mVirtualDeviceElementList[i].mLayoutChannel)) != 0) {
					
					if (mVirtualDeviceElementList[i].mDeviceChannel >= 0 && mVirtualDeviceElementList[i].mDeviceChannel < 32)
					{
						mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[mVirtualDeviceElementList[i].mDeviceChannel] = mVirtualDeviceElementList[i].mLayoutChannel;
					}
				}
			}
		
			// Elements of the same real device share the first element's monitor
			for (int i = 0; i < 32 - 1; i++) {
				for (int j = i + 1; j < 32; j++) {
					
					if (mVirtualDeviceElementList[i] != null && mVirtualDeviceElementList[j] != null) {
						
						if (mVirtualDeviceElementList[i].mRefDeviceID == mVirtualDeviceElementList[j].mRefDeviceID) {
							
							for (int k = 0; k < 32; k++) {
								
								// Mappings move from the later slot j to the earlier slot i and
								// are cleared on j. For example, slots 0 and 3 on one device with
								// channels 1 and 4 leave slot 0 with both, and slot 3 ends with an
								// empty mask and is not started.
								if (mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] != -1) {
									
									mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[k] = mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k];
									mVirtualDeviceMonitorList[j].mVirtualLayoutChannel[k] = -1; //reset

								}
							}
						}
					}
					
				}
			}
			
			// In single view, audio is turned on for the monitor whose mapped tile is the only bit
			// in the mask.
			if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
				
				for (int i = 0; i < 32; i++) {
					for (int j = 0; j < 32; j++) {
						
						if (gChannelMask == (1 << mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j])) {
							
							mVirtualDeviceMonitorList[i].mAudio = mIsAudioOutputOn;
							break;
						}
					}
				}
			}

			for (int i = 0; i < 32; i++) {
				if (mVirtualDeviceMonitorList[i] != null && mVirtualDeviceElementList[i] != null) {
					
					Device virtualDevice = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
					if (virtualDevice.mDevid >= 0) {
						// The mask is built from device channel numbers, not tiles; channels 1 and
						// 4 give 0x12. A monitor with nothing mapped is not started.
						int channelMask = 0;
						for (int j = 0; j < 32; j++) {
							if (mVirtualDeviceMonitorList[i].mVirtualLayoutChannel[j] != -1) {
								channelMask |= 1 << j;
							}
						}
						
						if (channelMask > 0) {
							mVirtualDeviceMonitorList[i].setDevice(virtualDevice);
							mVirtualDeviceMonitorList[i].start(channelMask);
							// Makes monitorPictureDone translate this monitor's device channels
							// into tile numbers.
							mVirtualDeviceMonitorList[i].mVitualMode = true;
		
							Log.e("NDKIM", "Start handle " + virtualDevice + "   CH" + channelMask);
						}
					}
				}
			}
			Log.e("NDKIM", "Complete");
		}
	}
	
	/**
	 * Both audio threads for the old device are closed before switching; the check's close blocks
	 * until its thread ends. A new support check starts only for a real device, and only while the
	 * two-way audio object exists.
	 */
	private void setDevice(Device device) {
		if (mTwoWayAudioCheck != null) {
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		if (mTwoWayAudio != null) {
			mTwoWayAudio.close();
			mTwoWayAudio = null;
		}

		mDevice = device;
		// Must run before any restart so the slot tables match the new device.
		updateVirtualDevice(mDevice);

		if (!mDevice.mVirtualDevice && m2WayAudio != null) {
			mTwoWayAudioCheck = new TwoWayAudioCheck();
			mTwoWayAudioCheck.start();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scaletest(){
	}

	/**
	 * Real devices resume if paused and pick I1KLive for serials starting with "I", or with "R"
	 * but not "RS", and Live for the rest, at speed 1 from the live point. Virtual slots get the
	 * same choice per real device with speed 0, and a slot with an empty serial keeps its previous
	 * mode.
	 */
	private void setLiveMode() {
		if (!mDevice.mVirtualDevice) {
			if (mDeviceMonitor.isPaused()) {
				mDeviceMonitor.resume();
			}

			

			if(mDevice.mSerial.length() > 0 && (mDevice.mSerial.charAt(0) == 'I' || (mDevice.mSerial.charAt(0) == 'R' && !mDevice.mSerial.startsWith("RS"))))
			{
				mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.I1KLive;
			}
			else
			{
				mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.Live;
			}
			
			
			mDeviceMonitor.mBeginTime = 0;
			gSpeed = 1;
			mDeviceMonitor.mSpeed = gSpeed;
		} else {
			for (int i = 0; i < 32; i++) {
				if (mVirtualDeviceMonitorList[i] != null) {
					mVirtualDeviceMonitorList[i].mBeginTime = 0;
					mVirtualDeviceMonitorList[i].mSpeed = 0;

					if (mVirtualDeviceList[i] != null && mVirtualDeviceMonitorList[i] != null) {
						
						if (mVirtualDeviceList[i].mSerial.length() > 0) {
							if (mVirtualDeviceList[i].mSerial.charAt(0) == 'I') {
								mVirtualDeviceMonitorList[i].mMode = DeviceMonitor.MonitorMode.I1KLive;
							} else if (mVirtualDeviceList[i].mSerial.charAt(0) == 'R' && !mVirtualDeviceList[i].mSerial.startsWith("RS")) {
								mVirtualDeviceMonitorList[i].mMode = DeviceMonitor.MonitorMode.I1KLive;
							} else {
								mVirtualDeviceMonitorList[i].mMode = DeviceMonitor.MonitorMode.Live;
							}
						}
					}
				}
			}
		}
		mScreenView.setPlayback(false);
		mScreenView.setPaused(false);
		mScreenView.setPtz(false);
		
		setTitle("Live");
		gPaused = false;
	}

	/**
	 * Only the real device's monitor gets the playback mode and start time in seconds; the screen
	 * keeps the stored pause state.
	 */
	private void setPlaybackMode(Date date) {
		mDeviceMonitor.mMode = DeviceMonitor.MonitorMode.Playback;
		mDeviceMonitor.mBeginTime = (int) (date.getTime() / 1000);

		setTitle("Playback");
		
		mScreenView.setPlayback(true);
		if(gPaused){
			mScreenView.setPaused(true);
		}
		else{
			mScreenView.setPaused(false);
		}
		mScreenView.setPtz(false);
	}
	
	
	/**
	 * Each press gets a worker thread with its own DevicePtz, which is initialized, sent one
	 * command for gTargetChannel and terminated. Speed is 5 for serials starting with "Y" and 3
	 * otherwise. Preset opens the number dialog instead of sending a command.
	 */
	private void startPtzAction(final PtzControlView.PtzAction action) {
		class StartPtzThread extends Thread {
			@Override
			public void run() {
				DevicePtz ptz = new DevicePtz();
				int nSpeed = mDevice.mSerial.startsWith("Y") ? 5 : 3;
				
				ptz.initialize();
				ptz.setDevice(mDevice);

				switch (action) {
				case Left:
					ptz.requestCommand(gTargetChannel, "Left", nSpeed);
					break;
				case Right:
					ptz.requestCommand(gTargetChannel, "Right", nSpeed);
					break;
				case Up:
					ptz.requestCommand(gTargetChannel, "Up", nSpeed);
					break;
				case Down:
					ptz.requestCommand(gTargetChannel, "Down", nSpeed);
					break;
				case LeftUp:
					ptz.requestCommand(gTargetChannel, "LeftUp", nSpeed);
					break;
				case LeftDown:
					ptz.requestCommand(gTargetChannel, "LeftDown", nSpeed);
					break;
				case RightUp:
					ptz.requestCommand(gTargetChannel, "RightUp", nSpeed);
					break;
				case RightDown:
					ptz.requestCommand(gTargetChannel, "RightDown", nSpeed);
					break;
				case ZoomIn:
					ptz.requestCommand(gTargetChannel, "ZoomIn", nSpeed);
					break;
				case ZoomOut:
					ptz.requestCommand(gTargetChannel, "ZoomOut", nSpeed);
					break;
				case Preset:
					ShowPtzPreset();
					break;
				default:
					break;
				}
				ptz.terminate();
			}
		}

		StartPtzThread startPtzThread = new StartPtzThread();
		startPtzThread.start();
	}

	/**
	 * Sends GotoPreset on the caller's thread, which for the dialog's OK button is the UI thread.
	 */
	private void startPtzPreset(int nPresetID) {
		DevicePtz ptz = new DevicePtz();
		
		ptz.initialize();
		ptz.setDevice(mDevice);
		
		ptz.requestCommand(gTargetChannel, "GotoPreset", nPresetID);
		ptz.terminate();
	}
	
	
	/**
	 * Mutes before stopping, as restartAudioStreamer does.
	 */
	private void stopAudioStreamer() {
		if (mAudioStreamer.isRunning()) {
			mAudioStreamer.setMute(true);
			mAudioStreamer.stop();
		}
	}

	/**
	 * Stops the real monitor, or every running virtual monitor, and clears the screen, but keeps
	 * the pause state visible.
	 */
	private void stopDeviceMonitor() {
		if (!mDevice.mVirtualDevice) {
			if (mDeviceMonitor != null && mDeviceMonitor.isRunning()) {
				mDeviceMonitor.stop();
					Log.e("NDKIM", "Stop mDeviceMonitor handle ");
				mScreenView.clear();
			}
		} else {
			
			for (int i = 0; i < 32; i++) {
				if (mVirtualDeviceMonitorList[i] != null && mVirtualDeviceMonitorList[i].isRunning()) {
					mVirtualDeviceMonitorList[i].stop();
						if (mVirtualDeviceElementList[i] != null) {
							Device virtualDevice = getVirtualDevice(mVirtualDeviceElementList[i].mRefDeviceID);
							if (virtualDevice.mDevid >= 0) {
							Log.e("NDKIM", "Stop Virtual handle " + virtualDevice);
							}
						}
				}
			}
			
			
			mScreenView.clear();
	
		}
		
		if(gPaused){
			mScreenView.setPaused(true);
		}
		else{
			mScreenView.setPaused(false);
		}
		
	}

	/**
	 * Sends the matching "…Stop" command with speed 0 on a worker thread; Preset and other actions
	 * send nothing.
	 */
	private void stopPtzAction(final PtzControlView.PtzAction action) {
		class StopPtzThread extends Thread {
			@Override
			public void run() {
				DevicePtz ptz = new DevicePtz();

				ptz.initialize();
				ptz.setDevice(mDevice);

				switch (action) {
				case Left:
					ptz.requestCommand(gTargetChannel, "LeftStop", 0);
					break;
				case Right:
					ptz.requestCommand(gTargetChannel, "RightStop", 0);
					break;
				case Up:
					ptz.requestCommand(gTargetChannel, "UpStop", 0);
					break;
				case Down:
					ptz.requestCommand(gTargetChannel, "DownStop", 0);
					break;
				case LeftUp:
					ptz.requestCommand(gTargetChannel, "LeftUpStop", 0);
					break;
				case LeftDown:
					ptz.requestCommand(gTargetChannel, "LeftDownStop", 0);
					break;
				case RightUp:
					ptz.requestCommand(gTargetChannel, "RightUpStop", 0);
					break;
				case RightDown:
					ptz.requestCommand(gTargetChannel, "RightDownStop", 0);
					break;
				case ZoomIn:
					ptz.requestCommand(gTargetChannel, "ZoomInStop", 0);
					break;
				case ZoomOut:
					ptz.requestCommand(gTargetChannel, "ZoomOutStop", 0);
					break;
				default:
					break;
				}

				ptz.terminate();
			}
		}

		StopPtzThread stopPtzThread = new StopPtzThread();
		stopPtzThread.start();
	}
	
	/**
	 * Full screen hides the toolbars, the device strip, the status bar and the action bar; leaving
	 * it shows them again. Both paths drop any zoom so the picture fits the new size.
	 */
	private void switchToFullScreen(final Boolean isFullScreen){
		if (isFullScreen) {
			mLayoutTool.setVisibility(View.GONE);
			mActionBar.setVisibility(View.GONE);
			mDeviceListScrollView.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideTitleBar(true);
		} else {
			mLayoutTool.setVisibility(View.VISIBLE);
			mActionBar.setVisibility(View.VISIBLE);
			mDeviceListScrollView.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideTitleBar(false);
		}
		
		mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
	}
	
	/**
	 * Flips the overlay shown on the video.
	 */
	private void toggleScreenOsd() {
		mScreenView.setOsd(!mScreenView.osd());
	}

	private void toggleScreenPtz() {
		mScreenView.setPtz(!mScreenView.ptz());
	}
	
	/**
	 * Starting replaces any running talk thread, unless the support check has reported no two-way
	 * audio, in which case nothing starts. Stopping only signals the thread and shows a toast when
	 * support was not ruled out.
	 */
	private void twoWayAudio(final Boolean isStart) {
		

		if (isStart) {
			if (mTwoWayAudio != null) {
				mTwoWayAudio.close();
				mTwoWayAudio = null;
			}

			if (mTwoWayAudioCheck != null && mTwoWayAudioCheck.mIsSupport == false) {
				return;
			}

			
			Toast.makeText(getApplicationContext(), R.string.str_talk,
					Toast.LENGTH_SHORT).show();

			mTwoWayAudio = new TwoWayAudio();
			mTwoWayAudio.start();
		} else {
			if (mTwoWayAudio != null) {
				mTwoWayAudio.close();
				mTwoWayAudio = null;
				
				if (mTwoWayAudioCheck != null && mTwoWayAudioCheck.mIsSupport == false) {
					return;
				}
				
				
				Toast.makeText(getApplicationContext(), R.string.str_stop,
							Toast.LENGTH_SHORT).show();
				
			}
		}

	}
	
	/**
	 * New arrays on every call drop the previous device's slots. For a real device all slots stay
	 * null; for a virtual one, slot i is filled only when its element belongs to this virtual
	 * device and refers to a known real device whose id is not -1.
	 */
	private void updateVirtualDevice(Device virtualDevice) {
		mVirtualDeviceElementList = new VirtualDeviceElement[32];
		mVirtualDeviceList = new Device[32];

		if (!virtualDevice.mVirtualDevice) {
			return;
		}

		for (int i = 0; i < 32; i++) {
			VirtualDeviceElement deviceElement = mDeviceList.virtualDeviceAtIndex(virtualDevice.mDevid, i);
			if (deviceElement != null) {
				if (deviceElement.mRefVirtualDeviceID == virtualDevice.mDevid) {
					Device realDevice = mDeviceList.deviceWithID(deviceElement.mRefDeviceID);
					if (realDevice != null) {
						if (realDevice.mDevid != -1) {
							mVirtualDeviceList[i] = realDevice;
							mVirtualDeviceElementList[i] = deviceElement;
						}
					}
				}
			}
		}
	}
	
	/*****************************************************
	 * 
	 * DeviceMonitor Callback
	 * 
	 *****************************************************/

	@Override
	public void monitorAudioSamples(DeviceMonitor deviceMonitor, int channel, short[] samples) {
		// Device audio plays only when no talk session is running, the screen is in single view
		// and output is switched on.
		if (mTwoWayAudio == null) {
			if (mScreenView.getLayout() == MonitorScreenLayout.Full && mIsAudioOutputOn) {
				mAudioStreamer.feedPackets(samples);
			}
		}

	}

	@Override
	public void monitorClosed(DeviceMonitor deviceMonitor) {
		Log.e("NDKIM", "-------------monitorClosed " + deviceMonitor);
		m_PBStartTime = 0;
	}

	@Override
	public void monitorConnected(DeviceMonitor deviceMonitor) {
		Log.e("NDKIM", "-------------monitorConnected " + deviceMonitor);
		// The alert is hidden through runOnUiThread, so this works whichever thread delivers the
		// callback.
		m_PBStartTime = 0;
		
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTryToAccessAlert.hide();
			}
		});
		
		
	}

	@Override
	public void monitorErrorOccured(DeviceMonitor deviceMonitor, final int error) {
		Log.e("NDKIM", "--------------monitorErrorOccured " + deviceMonitor);
		Log.e("NDKIM", "--------------monitorErrorOccured ---> restartDeviceMonitor");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				restartDeviceMonitor();				
				restartAudioStreamer();
			}
		});
		
	}

	/**
	 * Runs for every decoded frame: it clamps the zoom center, copies the zoom onto the frame,
	 * turns a virtual device channel into its tile, drops frames without a tile, paces playback,
	 * draws, and records the playback position.
	 */
	@Override
	public void monitorPictureDone(DeviceMonitor deviceMonitor, final FrameInfo tmpFrameInfo, VideoFrame frame) {
		float scale = mScaleFactor;
		// When not zoomed the center tracks the frame middle, so a 1920 by 1080 frame gives 960
		// and 540; zooming later starts from there. Pan offsets are clamped to the frame edges
		// here.
		if (scale <= 1.0f) {
			mScaleCenterX = frame.mOrgWidth / 2;
			mScaleCenterY = frame.mOrgHeight / 2;
		} else {
			if (mScaleCenterX < 0) {
				mScaleCenterX = 0;
			}
			if (mScaleCenterX > frame.mOrgWidth) {
				mScaleCenterX = frame.mOrgWidth;
			}

			if (mScaleCenterY < 0) {
				mScaleCenterY = 0;
			}
			if (mScaleCenterY > frame.mOrgHeight) {
				mScaleCenterY = frame.mOrgHeight;
			}
		}
		
		
		frame.mScaleCenterX = mScaleCenterX;
		frame.mScaleCenterY = mScaleCenterY;
		frame.mScaleFactor = scale;

		if (deviceMonitor.mVitualMode) {
			if (tmpFrameInfo.mChannel >= 0 && tmpFrameInfo.mChannel < 32) {
				tmpFrameInfo.mChannel = deviceMonitor.mVirtualLayoutChannel[tmpFrameInfo.mChannel];
			}
		}
		
		// -1 comes from an unmapped virtual channel, and such frames have no tile to draw on.
		if (tmpFrameInfo.mChannel < 0) {
			return;
		}
		
		
		// A paused screen still draws a single frame when a step was requested.
		if (!mLockScreen && (!mScreenView.paused() || mWaitOneStep)) {
			long delayTime = 0;
			if (mScreenView.playback()) {
				// Pace playback by the gap between frame timestamps
				if (mLastPts[tmpFrameInfo.mChannel] != 0 && mLastPtsTime[tmpFrameInfo.mChannel] != null) {
					// Timestamp gaps are divided by 10000 to get milliseconds, so pts counts in
					// 100-nanosecond units. For example, a gap of 400000 gives 40 ms. The gap is
					// divided by the absolute playback speed, and the wall time already spent
					// since the previous frame on this channel is subtracted.
					delayTime = Math.abs(tmpFrameInfo.mPts - mLastPts[tmpFrameInfo.mChannel]) / 10000 / Math.abs(mDeviceMonitor.mSpeed);
					delayTime -= (new Date().getTime() - mLastPtsTime[tmpFrameInfo.mChannel].getTime());
				}

				// Delays of a second or more, as after a seek, are not slept, so the stream never
				// stalls that long; the sleep blocks the thread that delivered the frame.
				if (delayTime > 0 && delayTime < 1000) {
					try {
						Thread.sleep(delayTime);
					} catch (InterruptedException e) {
					}
				}
				tmpFrameInfo.mPlayback = true;
			}
			
			// At speed 0 nothing is drawn.
			if (mDeviceMonitor.mSpeed > 0 || mDeviceMonitor.mSpeed < 0) {
				mScreenView.drawSurface(tmpFrameInfo, frame);
			}
			if (mScreenView.playback()) {
				mDeviceMonitor.mBeginTime = tmpFrameInfo.mTime;
				
				mLastPts[tmpFrameInfo.mChannel] = tmpFrameInfo.mPts;
				mLastPtsTime[tmpFrameInfo.mChannel] = new Date();
				gBeginTime = mDeviceMonitor.mBeginTime;
				// Step mode pauses the monitor again right after the one frame it let through.
				if (mWaitOneStep) {
					mWaitOneStep = false;
					mDeviceMonitor.pause();
				}
			}
		}
	}

	/*****************************************************
	 * 
	 * Activity Override
	 * 
	 *****************************************************/
	
	public Handler mQueryDeviceInfoHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Receives the reply posted by QueryDeviceInfoThread on the thread that created this
        	// handler. A failed query is ignored. A successful one copies channel count, serial,
        	// model, privileges and support flags into mDevice, saves it, sets result 1 and closes
        	// the activity.
        	if (msg.what == QueryResult) {
				DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
				if (msg.arg1 != DeviceClient.NoError) {
					if (mDeviceClient.getStatusCode() == 401) {
						
					} else if (mDeviceClient.getStatusCode() == 403) {
						//error
					} else {
						//error
					}
				} else {
					mDevice.mChannelCount = deviceInfo.mChannelCount;
					mDevice.mSerial = deviceInfo.mSerial;
					mDevice.mModel = deviceInfo.mModel;
					mDevice.mPrivilege.fgMenu = deviceInfo.fgPrivilegeMenu;
					mDevice.mPrivilege.fgPB = deviceInfo.fgPrivilegePB;
					mDevice.mPrivilege.fgBackup = deviceInfo.fgPrivilegeBackup;
					mDevice.mPrivilege.fgPTZ = deviceInfo.fgPrivilegePTZ;
					mDevice.mPrivilege.fgRecordStop = deviceInfo.fgPrivilegeRecordStop;
					mDevice.mPrivilege.fgAlarmStop = deviceInfo.fgPrivilegeAlarmStop;
					mDevice.mPrivilege.fgScheduleStop = deviceInfo.fgPrivilegeScheduleStop;
					mDevice.mPrivilege.fgSystem = deviceInfo.fgPrivilegeSystem;
					mDevice.mPrivilege.fgPushNoti = deviceInfo.fgPrivilegePushNoti;

					mDevice.mSupport.fgPeerSDK = deviceInfo.fgDeviceSupportPeerSDK;
					mDevice.mSupport.fgPushNoti = deviceInfo.fgDeviceSupportPushNoti;
					mDevice.mLevelOfDeviceInformation = Device.CONFIG_DEVICE_INFO_LEVEL;
					// A negative id means the device is not stored yet, so it is inserted instead
					// of updated.
					if (mDevice.mDevid < 0) {
						mDeviceList.insertDevice(mDevice);
					} else {
						mDeviceList.updateDevice(mDevice);
					}
					
					mLayoutTool.setDevice(mDevice);
					mActionBar.setDevice(mDevice);
					setResult(1);
					finish();
					
				}
			}
        }
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_CANCELED switches to playback at the picked time in seconds.
		// Resetting the target makes resetMonitorChannel choose a default layout again.
		if (requestCode == SearchCalendarCode) {
			if (resultCode != RESULT_CANCELED) {
				mLiveMode = false;
				gBeginTime = data.getIntExtra("TargetDate", 0);
				gSpeed = 1;
				gPaused = false;
				gTargetChannel = INITIAL_CHANNEL;
				// Multiplying by 1000L keeps the milliseconds in a long; a current time of about
				// 1.7 billion seconds times 1000 would overflow an int.
				mTargetDate = new Date(gBeginTime * 1000L);
				mIntent.putExtra("LiveMode", false);

				Log.e("NDKIM", "Playback:" + mTargetDate.toGMTString() + Integer.toString(gBeginTime));
			}
		}
		else if ( ShareCaptureCode == requestCode )
		{
			
			// After the share screen returns, the stream is started again.
			restartDeviceMonitor();
			
		}
	}

	/**
	 * Start time used by resetMonitorMode when it switches to playback.
	 */
	private Date mTargetDate;
	
	/**
	 * The order matters: the device list must exist before mDevice is read and setDevice runs, and
	 * mLastPts and the audio streamer must exist before onStart calls restartDeviceMonitor and
	 * restartAudioStreamer. The virtual monitors and the access alert are also built here, before
	 * onStart uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		

		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_monitor_activity);
		Log.e("NDKIM", "Device Monitor Start");
		
		mIntent = getIntent();
		// Missing extras mean live mode on the first device in the list.
		mLiveMode = mIntent.getBooleanExtra("LiveMode", true);

		mSettings = new UserSettings(this);
		mIsAudioOutputOn = mSettings.isAudioOutputOn();

		if (m2WayAudio == null)
		{
			m2WayAudio = new Device2WayAudio();
			m2WayAudio.setCallback(this);
			m2WayAudio.initailize();
		}
		
		mDeviceList = new DeviceList(this);
		int index = mIntent.getIntExtra("DeviceIndex", 0);
		mDevice = mDeviceList.deviceAtIndex(index);

		mDeviceMonitor = new DeviceMonitor();
		mDeviceMonitor.setCallback(this);
		mDeviceMonitor.initialize();
		// gBeginTime is in seconds, and Date takes milliseconds.
		mTargetDate = new Date(gBeginTime * 1000L);
		mDeviceMonitor.mSpeed = gSpeed;

		mScreenView = (MonitorScreenView) findViewById(R.id.screenview);
		mScreenView.setOnEventListener(this);

		mPtzControl = (PtzControlView) findViewById(R.id.ptzcontrol);
		mPtzControl.setOnActionListener(this);
		mScreenView.setPtzControl(mPtzControl);

		mPlaybackControl = (PlaybackControlView) findViewById(R.id.playbackcontrol);
		mPlaybackControl.setOnActionListener(this);
		mScreenView.setPlaybackControl(mPlaybackControl);

		mLayoutTool = (MonitorLayoutToolBar) findViewById(R.id.layouttool);
		mLayoutTool.setDevice(mDevice);
		mLayoutTool.setOnLayoutChangeListner(this);
		
		mActionBar = (MonitorActionBar) findViewById(R.id.actionbar);
		mActionBar.setOnActionListner(this);
		mActionBar.setDevice(mDevice);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mThumbnailsView = (DeviceThumbnailListView) findViewById(R.id.thumbnails);
		if (mThumbnailsView != null) {
			mThumbnailsView.setOnSelectChangeListner(this);
			// reloadThumbnailList needs mDevice, so it runs after the device is read.
			reloadThumbnailList();
		}

		mAudioStreamer = new AudioStreamer();

		mLastPts = new long[32];
		mLastPtsTime = new Date[32];

		gIs24Time = DateFormat.is24HourFormat(getApplicationContext());
		
		mDeviceListScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);


		
		// The device-info query is started only for virtual devices whose information level is
		// below CONFIG_DEVICE_INFO_LEVEL.
		if(mDevice.mVirtualDevice){
			// The info query runs on its own thread with a new DeviceClient; deInitDeviceMonitor
			// terminates that client.
			if (mDevice.mLevelOfDeviceInformation < Device.CONFIG_DEVICE_INFO_LEVEL) {
				mDeviceClient = new DeviceClient();
				mDeviceClient.initialize();
			
				// Query deviceInfo...
				new QueryDeviceInfoThread().start();
			}
		}
		
		setDevice(mDevice);
		
		mScaleLayout = (FrameLayout) findViewById(R.id.screen_zoom_layout);
		if( mScaleLayout != null)
		{
			if(mScreenView != null)
			{
				// Zoom callbacks are wired only when the layout has a zoom frame.
				mScreenView.setOnMonitorScreenScaleListener(this);
			}
		}
		
		initVirtualDevice();
		
		mTryToAccessAlert = new AlertDialog.Builder(this)
				   .setMessage(getString(R.string.str_try_to_access)).create();
		
		Log.e("NDKIM", "DeviceMonitorActivity Created");
		
		
		// Any touch on the video frame leaves full screen; returning false lets the touch continue
		// to the views below.
		FrameLayout middle = (FrameLayout) findViewById(R.id.screen_frame);
		
        
		/*layout view touch handler*/
		if (middle != null) {
			middle.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switchToFullScreen(false);
					return false;
				}
		    });
		}
		
		// Landscape starts in full screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//set FullScreen mode
			switchToFullScreen(true);
		}
		
		//set PTZ Control value
		m_nDelayMs = 50;
		// A first task is made only so onPtzActionStart has one to cancel before scheduling a real
		// one.
		taskPTZ = timerTaskMaker();
		timerPTZ = new Timer();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before teardown so it is not left attached to a destroyed
		// window.
		mTryToAccessAlert.dismiss();
		deInitDeviceMonitor();
		Log.e("NDKIM", "DeviceMonitorActive Terminated");
		super.onDestroy();
		System.gc();
	}

	/**
	 * Set by onKeyDown on a back press; onPause then fully tears the monitor down instead of only
	 * stopping it.
	 */
	public boolean fgBackButtonClicked = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ( keyCode == KeyEvent.KEYCODE_BACK)
			fgBackButtonClicked = true;
		else
			fgBackButtonClicked = false;
        
		return super.onKeyDown (keyCode, event);
		
		
	}
	@Override
	public void onMonitorActionDispatch(MonitorActionBar.MonitorAction action) {
		switch (action) {
		case Search:
			presentSearchCalendarActivity();
			break;
		case Capture:
			captureScreen();
			break;
		case Ptz:
			if (mScreenView.getLayout() == MonitorScreenLayout.Full) {
				toggleScreenPtz();
			}
			break;
		case Osd:
			toggleScreenOsd();
			break;
		case Control:
			presentDeviceControlActivity();
			break;
		case FullScreen:
			switchToFullScreen(true);
			break;
		case TwowayAudio_Start:
			twoWayAudio(true);
			break;
		case TwowayAudio_Stop:
			twoWayAudio(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMonitorFullScreen(boolean isFullScreen) {
		
	}

	@Override
	public void onMonitorLayoutChange(MonitorScreenLayout layout) {
		mScaleFactor = SCALE_FACTOR_MIN;
		onMonitorScreenScale(false);
		
		changeScreenPage(1);
		
	}

	@Override
	public void onMonitorScreenGestureSwipe(boolean isBackward) {
				
		if (mScreenView.ptz()) {
			return;
		}

		changeScreenPage(isBackward ? -1 : 1);
	}

	/**
	 * Grid layout restored by the second double tap.
	 */
	private MonitorScreenLayout mLastLayout;
	
	@Override
	public void onMonitorScreenGestureTap(int type,int targetChannel) {
		
		if(type == 1)
		{
			
		}
		else if(type == 2)
		{
			Log.d("32ch","[onMonitorScreenGestureTap] : " + String.format("tappedChannel [%d] " , targetChannel));
			
			gTargetChannel = targetChannel;

			gChannelMask = (1<<gTargetChannel);
			
			if(mLayoutTool.getLayout() != MonitorScreenLayout.Full){
				mLastLayout = mLayoutTool.getLayout();
				mScreenView.setBaseChannel(gTargetChannel);
				mScreenView.setLayout(MonitorScreenLayout.Full);
				mLayoutTool.setLayout(MonitorScreenLayout.Full);
			}
			else{
				mLayoutTool.setLayout(mLastLayout);
			}
			gCurrentLayout =mLayoutTool.getLayout();
			changeScreenPage(0);
	
		}
		
	}

	@Override
	public boolean isScaled() {
		return mScaleFactor > SCALE_FACTOR_MIN;
	}

	@Override
	public boolean onMonitorScreenScale(boolean zoomin) {
		
		mScaleFactor = zoomin ? mScaleFactor + SCALE_FACTOR : mScaleFactor - SCALE_FACTOR;
		if(mScaleFactor > SCALE_FACTOR_MAX)
		{
			mScaleFactor = SCALE_FACTOR_MAX;
		}
		else if ( mScaleFactor < SCALE_FACTOR_MIN) 
		{
			mScaleFactor = SCALE_FACTOR_MIN;
		}
		
		Log.e("Scale Move ","S["+mScaleFactor+"]X["+mScaleCenterX+"]Y["+mScaleCenterY+"]");
		

		if (mDeviceMonitor != null)
			mDeviceMonitor.Repaint();

		for (int i = 0; i < 32; i++) {
			if (mVirtualDeviceMonitorList[i] != null && mVirtualDeviceMonitorList[i].isRunning()) {
				mVirtualDeviceMonitorList[i].Repaint();
			}
		}
		
		return mScaleFactor != SCALE_FACTOR_MIN;
	}

	@Override
	public boolean onMonitorScreenScaleMove(int offsetx, int offsety) {
		
		
		if(offsetx > 10)
		{
			mScaleCenterX -= (SCALE_OFFSET_FACTOR/mScaleFactor);
		}
		else if (offsetx < -10)
		{
			mScaleCenterX += (SCALE_OFFSET_FACTOR/mScaleFactor);
		}
		
		
		if(offsety > 10)
		{
			mScaleCenterY -= (SCALE_OFFSET_FACTOR/mScaleFactor);
		}
		else if (offsety < -10)
		{
			mScaleCenterY += (SCALE_OFFSET_FACTOR/mScaleFactor);
		}
		
		Log.e("Scale Move ","S["+mScaleFactor+"]X["+mScaleCenterX+"]Y["+mScaleCenterY+"]");

		
		if (mDeviceMonitor != null)
			mDeviceMonitor.Repaint();

		for (int i = 0; i < 32; i++) {
			if (mVirtualDeviceMonitorList[i] != null && mVirtualDeviceMonitorList[i].isRunning()) {
				mVirtualDeviceMonitorList[i].Repaint();
			}
		}
		
		return true;
	}

	/**
	 * Last touch position, used to turn ACTION_MOVE events into offsets.
	 */
	public int mTouchOldX = 0;
	public int mTouchOldY = 0;

	// Dragging on a zoomed screen moves the scale center
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not handled by a child view reach here; when zoomed, the offset passed on
		// is the current position minus the previous one.
		if (mScaleFactor > 1.0 && event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			onMonitorScreenScaleMove(-(mTouchOldX - x), -(mTouchOldY - y));
			mTouchOldX = x;
			mTouchOldY = y;
			return true;
		}
		return super.onTouchEvent(event);
	}

	
	@Override
	public void onPause() {
		stopDeviceMonitor();
		stopAudioStreamer();
		if(fgBackButtonClicked == true)
			deInitDeviceMonitor();
		super.onPause();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		resetMonitorMode();
		resetMonitorChannel();
		restartDeviceMonitor();
		restartAudioStreamer();
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	

	@Override
	public void onPlaybackActionClose() {
		mLiveMode = true;
		
		resetMonitorMode();
		restartDeviceMonitor();
		restartAudioStreamer();
		mIntent.putExtra("LiveMode", true);
	}

	@Override
	public void onPlaybackActionDispatch(PlaybackControlView.PlaybackAction action) {
		
		switch (action) {
		case Play:
			mScreenView.setPaused(false);
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		case Pause:
			mScreenView.setPaused(true);
			mDeviceMonitor.pause();
			gPaused = true;
			break;
		case Forward:
			if(gPaused){
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
				gPaused = false;
			}
			else{
				mDeviceMonitor.forward();
				gSpeed = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
				gPaused = false;
			}
			break;
		case Rewind:
			if(gPaused){
				mScreenView.setPaused(false);
				mDeviceMonitor.resume();
				gPaused = false;
			}
			else{
				mDeviceMonitor.rewind();
				gSpeed = mDeviceMonitor.mSpeed;
				restartDeviceMonitor();
				restartAudioStreamer();
				gPaused = false;
			}
			break;
		case ForwardStep:
		case RewindStep:
			mWaitOneStep = true;
			mDeviceMonitor.resume();
			gPaused = false;
			break;
		default:
			break;
		}
		gSpeed = mDeviceMonitor.mSpeed;
		try {
			Thread.sleep(500);
		}catch (Exception ex)
		{
			
		}
	}

	@Override
	public void onThumbnailListChangeSelect() {
		
		
		stopDeviceMonitor();
		stopAudioStreamer();


		try {
			Thread.sleep(100);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		int deviceIndex = mThumbnailsView.getSelectedIndex();
		Device device = mDeviceList.deviceAtIndex(deviceIndex);
		
		mLiveMode = true;
		gBeginTime = 0;
		gSpeed = 1;
		gPaused = false;
		gTargetChannel = INITIAL_CHANNEL;

		setDevice(device);
		
		resetMonitorMode();
		resetMonitorChannel();
		restartDeviceMonitor();
		restartAudioStreamer();

		mIntent.putExtra("DeviceIndex", deviceIndex);
		mIntent.putExtra("LiveMode", true);
	}

	
	
	/*****************************************************
	 * 
	 * Class Thread
	 * 
	 *****************************************************/

	public class QueryDeviceInfoThread extends Thread {
    	@Override
		public void run() {
    		// Queries the device off the UI thread and posts the result to
    		// mQueryDeviceInfoHandler; a reply whose model is "FRONTEND-HTTP" is dropped without
    		// posting.
    		DeviceInfo deviceInfo = new DeviceInfo();
    		Message msg = new Message();
    			
    		mDeviceClient.setDevice(mDevice);
    		int result = mDeviceClient.queryInfo(deviceInfo);
    		
    		if(deviceInfo.mModel.equalsIgnoreCase("FRONTEND-HTTP") == true)
    		{
    			return;
    		}
    		
    		msg.what = QueryResult;
    		msg.arg1 = result;
    		msg.obj = deviceInfo;
    		
			mQueryDeviceInfoHandler.sendMessage(msg);
		}
    }

	/**
	 * Checks in the background whether the device supports talk-back and enables or disables the
	 * action bar button. mIsSupport starts true, so talk is allowed until the check says
	 * otherwise.
	 */
	public class TwoWayAudioCheck extends Thread {
		public boolean mIsSupport = true;
		public volatile boolean mIsStop;
		
		private TwoWayAudioCheck() {
			if (m2WayAudio != null) {
				m2WayAudio.setDevice(mDevice);
			}
		}
		
		/**
		 * Sets the stop flag, stops pushing, and then blocks, polling every 100 ms until the
		 * thread has finished.
		 */
		private void close() {
			
			mIsStop = true;
			Log.e("NDKIM","stopPush (1)");
			m2WayAudio.stopPush();
			while (this.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
			
			Log.e("NDKIM", "AudioCheckThread Canceled");
		}
		
		@Override
		public void run() {
			mIsStop = false;
			// Waits ten times 300 ms, three seconds in all, before checking; a close during that
			// wait makes the check and the button update be skipped.
			for (int i = 10; i-- > 0;) {
				try {
					Thread.sleep(300);
				} catch (Exception e) {
					break;
				}
			}

			Log.e("NDKIM", "AudioCheckThread Start");
			
			if (m2WayAudio != null && !mIsStop) {
				mIsSupport = m2WayAudio.check2WaySupport();
			}
			
			if (mActionBar != null && !mIsStop) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mActionBar != null) {
							mActionBar.set2WayAudioEnable(mIsSupport);
						}
					}
				});
			}

			Log.e("NDKIM", "AudioCheckThread End");
		}
	}

	
	/**
	 * Records from the microphone and pushes the audio to the device until close sets the flag.
	 * close does not wait, so the loop ends after its current read.
	 */
	public class TwoWayAudio extends Thread {
		private volatile boolean stopped = false;

		private TwoWayAudio() {
			Log.e("NDKIM", "2WayAudio Start");
		}

		private void close() {
			Log.e("NDKIM", "Audio Close ");
			stopped = true;
			
			Log.e("NDKIM", "Audio Close == 1");
			
			Log.e("NDKIM", "Audio Close == 2");
			Log.e("NDKIM", "AudioCheckThread Canceled");
		}

		@Override
		public void run() {
			
			// No recording starts when the check has already ruled out support.
			if (mTwoWayAudioCheck != null && mTwoWayAudioCheck.mIsSupport == false) {
				Log.e("NDKIM", "TwoWayAudio End");
				return;
			}
			
			AudioRecord rec = null;
			// Records 8 kHz mono 16-bit PCM with a buffer ten times the platform minimum.
			int minSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

			try {
				rec = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, minSize * 10);
			} catch (Exception e) {
				Log.e("NDKIM", "Audio In Cannot Initalize" + e);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.str_cannot_control_your_device_mic,
								Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			

			// A recorder that failed to initialize is released at once, without a message.
			if (rec.getState() == AudioRecord.STATE_UNINITIALIZED) {
				rec.release();
				return;
			}

			// Each read fills at most the first 1024 samples of this array.
			short[] buffer = new short[16000 * 10];
			int bufferSize = 0;
			
			try {
				rec.startRecording();
				Log.e("NDKIM","stopPush Start");
				// If pushing cannot start, the return still runs the finally block, which stops
				// the push and releases the recorder.
				if (m2WayAudio.startPush() != Device2WayAudio.NoError){
					return;
				}
				Log.e("NDKIM","stopPush End");

				while (!stopped) {
					bufferSize = rec.read(buffer, 0, 1024);
					// The byte length is the sample count times 2 for 16-bit samples; 1024 samples
					// are 2048 bytes.
					m2WayAudio.pushAudio(buffer, bufferSize * 2, bufferSize);
				}
				Log.e("NDKIM", "stopPush (0)");
			} catch (Throwable e) {
				
				Log.e("NDKIM", "2WayAudio Error" + e);
				
			} finally {
				try {
					Log.e("NDKIM","stopPush (2)");
					m2WayAudio.stopPush();
					Log.e("NDKIM","stopPush (2) End");
					
					rec.stop();
					Log.e("NDKIM", "stopPush (2) 1");
					rec.release();
					Log.e("NDKIM", "stopPush (2) 2");
				} catch (Exception e) {
					Log.e("NDKIM", "Audio InAudio Stop Error " + e);
				}
			}
			
			Log.e("NDKIM", "TwoWay  Stop");
		}
	}
	
	/**
	 * Releases the info client, the real monitor, the support check (blocking until it ends),
	 * every virtual monitor, the talk thread and the two-way audio object in that order. Each step
	 * is guarded by a null check or clears its field, so the second call, from onDestroy after a
	 * back press, finds less to do.
	 */
	public void deInitDeviceMonitor() {
		if(mDeviceClient != null)
		{
			mDeviceClient.terminate();
			mDeviceClient = null;
		}
		
		
		if (mDeviceMonitor != null) {
			if (mDeviceMonitor.isRunning()) {
				mDeviceMonitor.stop();
			}
			mDeviceMonitor.terminate();
			mDeviceMonitor = null;
		}
		
		// View and bar references are cleared here, so restartDeviceMonitor's null check on
		// mScreenView skips clearing a torn-down screen.
		mScreenView = null;
		mActionBar = null;
		mPlaybackControl = null;
		
		if(mTwoWayAudioCheck != null)
		{
			mTwoWayAudioCheck.close();
			mTwoWayAudioCheck = null;
		}
		
		deinitVirtualDevice();
		
		twoWayAudio(false);
		
		if (m2WayAudio != null)
		{
			m2WayAudio.terminate();
			m2WayAudio = null;
		}

		System.gc();
	}
	
	@Override
	public void twowayAudioSamples(Device2WayAudio device2WayAudio,
			int elapsedtime, short[] samples) {
		// While talking, audio coming back from the device is played through the streamer.
		if (mTwoWayAudio != null)
			mAudioStreamer.feedPackets(samples);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		        finish();
		    }else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
		    	return true;
		    }

		return super.dispatchKeyEvent(event);
	}
	@Override
	public void onShareCapturePopupActionClose() {
	}

	/**
	 * Delay in milliseconds before each PTZ start or stop command is sent.
	 */
	public int nPostDelayed = 100;
	
	@Override
	public void onPtzActionStart(final PtzControlView.PtzAction action) {
		
		//increase counting(Forever moving limitation) ,time task start
		if(counter !=0)
		{
			Log.d("ptz", "start block");
			return;
		}
		Log.d("ptz", "start --->");

		taskPTZ.cancel();
		counter = 1;
		m_bPTZStart = true;
		taskPTZ = timerTaskMaker();
		timerPTZ.schedule(taskPTZ, 0, m_nDelayMs);
		
		// The delayed runnable reads this field when it runs, not when it is posted, so a newer
		// action stored within the delay is the one sent.
		mPTZAction = action;
		new Handler().postDelayed(new Runnable() { 
		public void run() { 
			startPtzAction(mPTZAction);
		} 
		}, nPostDelayed);
	}

	public PtzControlView.PtzAction mPTZAction;
	
	/**
	 * The 300 ms initializer is replaced by 50 in onCreate.
	 */
	public static int m_nDelayMs=300;
	@Override
	public void onPtzActionStop(final PtzControlView.PtzAction action) {
	
		// ignore a stop while the timer is counting but no move was started
		if(counter != 0 && m_bPTZStart == false)
		{
			Log.d("ptz", "stop block");
			return;
		}

		// Cleared so a second stop within the same counting window is blocked by the test above.
		m_bPTZStart = false;
		Log.d("ptz", "Stop --->");

		mPTZAction = action;

		// Two stop commands are queued with the same delay, and each runs on its own worker
		// thread.
		new Handler().postDelayed(new Runnable() { 
		public void run() { 
			stopPtzAction(mPTZAction);
		} 
		}, nPostDelayed);

		new Handler().postDelayed(new Runnable() {
		public void run() { 
			stopPtzAction(mPTZAction);
		} 
		}, nPostDelayed);

	}
	
	
	///SaveImage
	public boolean saveImageAboveAndroidQ(Bitmap bitmap,String szFileName)
	{
		// Inserts a pending MediaStore row under DCIM/DVR_Capture, writes the bitmap as a
		// quality-100 JPEG through the row's file descriptor, then clears IS_PENDING so other apps
		// can see it. Returns true only after that update; a null descriptor or any thrown error
		// returns false.
		ContentValues contentValues = new ContentValues();
		String szSaveFolder = "DCIM/DVR_Capture";
		contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,szSaveFolder);
		contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, szFileName);
		contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/*");
		contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

		try{
			ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri,"w",null);

			if(pfd == null)
			{
				Log.e("CMS","save null");
			}
			else
			{
				FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
				bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
				fos.close();

				contentValues.clear();
				contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING,0);
				resolver.update(uri,contentValues,null,null);
				return true;
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return false;
	}
}
