/*
 * Asks the user for a unique ID and resolves it through an EasyConnectionWorker into a host, port
 * and connection type. Done upper-cases the typed ID and starts a new worker, which reports back
 * through mEasyConnectionHandler. On success the resolved values are returned under the "Unique_*"
 * and "mConnectionType" keys with result code 1 and the activity finishes; on failure an alert is
 * shown. Cancel finishes with RESULT_CANCELED. An ID passed in the "Unique_ID" extra fills the
 * field in advance.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class SimpleConnectorActivity extends Activity implements View.OnClickListener
{
	public static final int ActivityID = 1001;
	public TextView mDescription = null;
	public EditText mEasyConnectionID = null;
	public String mUniqueID = "";
	public String mHostname = "";
	public int mPort = 0;

	public EasyConnectionWorker mChecker = null;
	/**
	 * Built with the no-argument constructor while the activity is created, so it is tied to the
	 * main thread's looper and handleMessage runs there, where dialogs and finish are allowed.
	 */
	public Handler mEasyConnectionHandler = new Handler()		/* Message Handling */
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Other message codes are ignored. arg1 is 1 for success, with EasyData in obj, or 0
			// for failure, which is not alerted once the screen is closing; any other arg1 is
			// ignored.
			if(msg.what == EasyConnectionWorker.QueryResult)	/* We have received a hostname and port to connect to */
			{
				if(msg.arg1 == 1)		/* Success */
				{
					Log.d("easy2c", "connect ok");
					EasyConnectionWorker.EasyData easy_data;
					// On success obj must hold an EasyData, or the cast throws.
					easy_data = (EasyConnectionWorker.EasyData)msg.obj;
					Intent intent = new Intent();
					intent.putExtra("Unique_ID", easy_data.mDeviID);
					intent.putExtra("Unique_hostname", easy_data.mExternalHost);
					intent.putExtra("Unique_port", easy_data.mExternalPort);
					intent.putExtra("mConnectionType", easy_data.mConnectionType);
					setResult(1, intent);
					finish();
				}
				else if(msg.arg1 == 0 && !isFinishing())		/* Fail */
				{
					Log.d("easy2c", "connect error");
					alertMessage(getString(R.string.str_try_to_access));
					Log.d("check connect","SimpleConnectorAct Created");
				}
			}
		}
	};
	
    /**
     * Builds a new dialog on each call; OK only dismisses it.
     */
    private void alertMessage(String message){
    	AlertDialog dialog = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {      
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); 
            }
        })
        .create();
    	
        dialog.show();
    }
	
	public void UpdateDescription()
	{
		if(mDescription != null)
		{
			mDescription.setText(R.string.str_easyconnection_description);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.easy_connection_done)
		{			
			// Each press makes a new worker, which replaces the one built in onCreate.
			mChecker = new EasyConnectionWorker();
			mChecker.setHandler(mEasyConnectionHandler);
			
			if(mEasyConnectionID != null)
			{
				// toUpperCase uses the default locale.
				mUniqueID = mEasyConnectionID.getText().toString().toUpperCase();
				mChecker.setUniqueID(mUniqueID);
				mChecker.setOem(MobileCMSLib.gOem);
				mChecker.start();	
			}
			else
			{
				Log.e("NDKIM", "mEasyConnectionID is missing ");
			}
		}
		else if (v.getId() == R.id.easy_connection_cancel)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_connector);
		
		Button cmd_cancel = (Button)findViewById(R.id.easy_connection_cancel);
		if (cmd_cancel != null)
		{
			cmd_cancel.setOnClickListener(this);
		}
		
		Button cmd_done = (Button)findViewById(R.id.easy_connection_done);
		if (cmd_done != null)
		{
			cmd_done.setOnClickListener(this);
		}
		
		mDescription = (TextView)findViewById(R.id.easy_connection_description2);
		if(mDescription == null)
			Log.e("NDKIIM", "ERROR easy connection easy_connection_description is missig");
		
		mEasyConnectionID = (EditText)findViewById(R.id.easy_connection_uniqueid);
		if(mEasyConnectionID == null)
			Log.e("NDKIIM", "ERROR easy connection easy_connection_uniqueid is missig");
		else
			UpdateDescription();
		
		Intent intent = getIntent();
		if(intent != null)
		{
			mUniqueID = intent.getStringExtra("Unique_ID");
			mHostname = intent.getStringExtra("Unique_hostname");
			mPort = intent.getIntExtra("Unique_port", 0);
			
			// The field is filled only for a non-empty ID.
			if(mUniqueID.length() != 0)
			{
				if(mEasyConnectionID != null)
				{
					mEasyConnectionID.setText(mUniqueID);
				}
			}
		}
		
		// Prepared here but not started; a press on Done makes and starts its own worker.
		mChecker = new EasyConnectionWorker();
		mChecker.setHandler(mEasyConnectionHandler);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.simple_connector, menu);
		return true;
	}
}
