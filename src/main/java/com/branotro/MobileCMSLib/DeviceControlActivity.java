/*
 * Shows three toggle buttons for recording, schedule and alarm output on the device chosen by the
 * "DeviceIndex" intent extra. onStart shows a waiting dialog and starts a QueryThread, which reads
 * alarm and control state through DeviceClient and posts its result code to mHandler. The handler
 * hides the dialog and then either repaints the buttons or shows an alert that finishes the
 * activity. Clicks then call DeviceClient directly on the UI thread, change the local state only
 * on NoError, and redraw the clicked button.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class DeviceControlActivity extends Activity implements View.OnClickListener {
  /**
   * The what value QueryThread uses to report its result to mHandler.
   */
  private static final int      QueryResult = 100;

  private DeviceList            mDeviceList;
  private DeviceClient          mDeviceClient;
  private Device                mDevice;

  private ControlStatus         mControlStatus;
  private AlarmState            mAlarmState;
  private ImageButton           mRecordButton;
  private ImageButton           mScheduleButton;
  private ImageButton           mAlarmButton;


  private AlertDialog           mTryToAccessAlert;

  /**
   * Created during field setup on the main thread, so handleMessage runs there, and the
   * runOnUiThread call inside runs its Runnable at once.
   */
  public Handler mHandler = new Handler() {
    @Override
    public void handleMessage( Message msg ) {
      if( msg.what == QueryResult ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
               mTryToAccessAlert.hide();
            }
        });

        // arg1 holds the code of the last query call. For 304, the screen stays open and the
        // buttons are left as they were. Any other failure alerts, and the activity finishes
        // once the alert is dismissed.
        if( msg.arg1 != DeviceClient.NoError ) {
          if( mDeviceClient.getStatusCode() == 401 ) alertMessage(getString(R.string.str_authentication_error));
          else if( mDeviceClient.getStatusCode() == 403 ) alertMessage(getString(R.string.str_forbidden));
          else if( mDeviceClient.getStatusCode() == 503 ) alertMessage(getString(R.string.str_exeed_connection_limit));
          else if( mDeviceClient.getStatusCode() == 304 ) return;
          else {
            // A 400 is shown as not supported, and every other code gets the generic access-failed
            // message.
            if( mDeviceClient.getStatusCode() == 400 ) {
              alertMessage(getString(R.string.str_not_support));
            }
            else alertMessage(getString(R.string.str_access_failed));
          }

          return;
        }

        // Reached only when both the alarm query and the control query returned NoError.
        updateDialButtons();
      }
    }
  };

  /**
   * Every alert from this helper ends the activity, because dismissing it, by OK or any other way,
   * calls finish().
   */
  private void alertMessage( String message ) {
    AlertDialog errAlert = new AlertDialog.Builder(this).setMessage( message ).setPositiveButton("OK",
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      }).setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          finish();
        }
      }).create();
      errAlert.show();
  }

  /**
   * Decodes the on or off arrow bitmap again on each call and sets it as the button background, so
   * the drawn state comes only from the on argument.
   */
  private void setDialState( ImageButton button, boolean on ) {

        int res = on ? R.drawable.control_arrow_on : R.drawable.control_arrow_off;
        Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
        BitmapDrawable bd = new BitmapDrawable(bm);
        button.setBackgroundDrawable(bd);
  }

  /**
   * Paints the three dials from the queried state. Each button is enabled only when the matching
   * device privilege allows that control, and the alarm dial reflects output 0 only.
   */
  private void updateDialButtons() {
    setDialState( mRecordButton, mControlStatus.mRecordOn );
    setDialState( mScheduleButton, mControlStatus.mScheduleOn );
    setDialState( mAlarmButton, mAlarmState.alarmIsActive() );
    mRecordButton.setEnabled( mDevice.mPrivilege.fgRecordStop );
    mScheduleButton.setEnabled( mDevice.mPrivilege.fgScheduleStop );
    mAlarmButton.setEnabled( mDevice.mPrivilege.fgAlarmStop );
  }

  @Override
  public void onClick(View v) {
    // Each branch toggles from the locally held state: a control that is off is switched on, and
    // one that is on is switched off. The local flag changes only on NoError. A 304 fails with no
    // message, a 400 shows a not-supported toast, and any other failure shows a generic toast.
    if( v.getId() == R.id.record ) {
      if( mControlStatus.mRecordOn == false ) {
        int result = mDeviceClient.startRecord();
        if( result == DeviceClient.NoError )
          mControlStatus.mRecordOn = true;
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_supported, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }   
      else {
        int result = mDeviceClient.stopRecord();
        if( result == DeviceClient.NoError )
          mControlStatus.mRecordOn = false;
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_supported, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }
      // Redrawn from the flag, so after a failed call the dial still shows the old state.
      setDialState( (ImageButton)v, mControlStatus.mRecordOn );
    }
    else if( v.getId() == R.id.schedule ) {
      if( mControlStatus.mScheduleOn == false ) {
        int result = mDeviceClient.scheduleOn();
        if( result == DeviceClient.NoError ) {
          mControlStatus.mScheduleOn = true;
        }
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_support, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }
      else {
        int result = mDeviceClient.scheduleOff();
        if( result == DeviceClient.NoError ) {
          mControlStatus.mScheduleOn = false;
        }
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_support, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }
      setDialState( (ImageButton)v, mControlStatus.mScheduleOn );
    }
    else if( v.getId() == R.id.alarm ) {
      // When output 0 is not enabled, the click only shows a warning and sends nothing to the
      // device.
      if( mAlarmState.alarmIsEnable() == false ) {
        Toast.makeText( getApplicationContext(), R.string.str_alarm_out_can_not_be_controlled, Toast.LENGTH_LONG).show();
        return;
      }
      if( mAlarmState.alarmIsActive() == false ) {
        int result = mDeviceClient.alarmOn();
        if( result == DeviceClient.NoError )
          mAlarmState.setAlarmActive( true );
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_support, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }
      else {
        int result = mDeviceClient.alarmOff();
        if( result == DeviceClient.NoError )
          mAlarmState.setAlarmActive( false );
        else {
          int statusCode = mDeviceClient.getStatusCode();
          if( statusCode == 304 ) ;
          else if( statusCode == 400 ) Toast.makeText( this, R.string.str_not_support, Toast.LENGTH_SHORT ).show();
          else Toast.makeText( this, R.string.str_control_failed, Toast.LENGTH_SHORT ).show(); 
        }
      }
      setDialState( (ImageButton)v, mAlarmState.alarmIsActive() );
    }
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.device_control_activity );

    // Falls back to -1 when the intent carries no index.
    int selIndex = getIntent().getIntExtra( "DeviceIndex", -1 );
    mDeviceList = new DeviceList( this );
    mDevice = mDeviceList.deviceAtIndex( selIndex );
    mDeviceClient = new DeviceClient();
    // Paired with terminate() in onDestroy.
    mDeviceClient.initialize();

    mControlStatus = new ControlStatus();
    mAlarmState    = new AlarmState();

    mRecordButton = (ImageButton)findViewById( R.id.record );
    mRecordButton.setOnClickListener( this );
    mScheduleButton = (ImageButton)findViewById( R.id.schedule );
    mScheduleButton.setOnClickListener( this );
    mAlarmButton = (ImageButton)findViewById( R.id.alarm );
    mAlarmButton.setOnClickListener( this );
    
    // Built once here and reused: onStart shows it, the query result hides it, and onDestroy
    // dismisses it.
    mTryToAccessAlert = new AlertDialog.Builder(this).setMessage( getString( R.string.str_try_to_access) ).create();
    Log.d( "check connect", "DeviceContorlActivity Created" );
  }

  @Override
  public void onDestroy() {
    mTryToAccessAlert.dismiss();
    mDeviceClient.terminate();
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    runOnUiThread( new Runnable() {
        @Override
        public void run() {
            mTryToAccessAlert.show();
        }
    });

    // The query runs on its own thread. A new thread starts on every onStart, so coming back to
    // the activity queries the device again.
    new QueryThread().start();
  }

  public class QueryThread extends Thread
  {
    @Override
    public void run()
    {
      int result;
      Message msg = new Message();

      // Sets the target device before the queries that follow.
      mDeviceClient.setDevice( mDevice );

      result = mDeviceClient.getAlarmState( mAlarmState );
      // Control status is queried only after the alarm query succeeds. If the alarm query fails,
      // result keeps its error and mControlStatus keeps its defaults.
      if( result == DeviceClient.NoError ) {
        // Filled as a fresh object, and then only its two flags are copied into mControlStatus,
        // which the UI thread reads later.
        ControlStatus status = new ControlStatus();
        result = mDeviceClient.getControlStatus( status );
        mControlStatus.mRecordOn = status.mRecordOn;
        mControlStatus.mScheduleOn = status.mScheduleOn;
      }

      msg.what = QueryResult;
      msg.arg1 = result;
      // Sending through mHandler moves the result onto the main thread, where the dialog and
      // buttons can be touched.
      mHandler.sendMessage( msg );
    }
  }
}
