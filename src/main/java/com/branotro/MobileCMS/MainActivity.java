/*
 * Launch activity that fills shared static settings and then hands off to the device list.
 * onCreate sets the MobileCMSLib and GCM statics, warns when there is no connection, requests
 * missing runtime permissions, starts an asynchronous FCM token fetch, and opens SplashActivity
 * for a result. When the splash returns, onActivityResult starts DeviceListActivity and finishes
 * this activity. Denying any permission also finishes it. GCM_SENDER_ID is the only sender that
 * FireBaseMessagingService accepts.
 */
package com.branotro.MobileCMS;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.branotro.MobileCMSLib.DeviceListActivity;
import com.branotro.MobileCMSLib.GCM.GCM;
import com.branotro.MobileCMSLib.MobileCMSLib;
import com.branotro.MobileCMSLib.Util.AlertDialogManager;
import com.branotro.MobileCMSLib.Util.ConnectionDetector;
import com.branotro.MobileCMSLib.Util.WakeLocker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Request code for SplashActivity, matched in onActivityResult.
	 */
	public static final int SplashCode = 100;

	// Common
	// --------------------------------------------------//
	private static final String TAG = "Main";

	public static final String GCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
	/**
	 * Copied into GCM.gGCMExtraKey during onCreate.
	 */
	public static final String GCM_MESSAGE_EXTRA = "None";
    /**
     * Extra key that mHandleMessageReceiver reads.
     */
    public static final String GCM_MESSAGE = "message";
	public static final String GCM_MESSAGE_SOUND = "sound";

	public ConnectionDetector cd;

    // Alert Dialog Manager
    public AlertDialogManager alert = new AlertDialogManager();

	// Common
	// ---------------------------------------------------//

	public MainActivity() {}

	/**
	 * Collects only those storage, camera and microphone permissions not yet granted and requests
	 * them in one call. The answer arrives in onRequestPermissionsResult under
	 * PERMISSIONS_REQUEST_RESULT. Nothing is requested when all three are already granted.
	 */
	public void InsertPermissions() {
		ArrayList<String> check_permission = new ArrayList<String>();
		check_permission.clear();
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			check_permission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			check_permission.add(android.Manifest.permission.CAMERA);
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			check_permission.add(android.Manifest.permission.RECORD_AUDIO);

		if (!check_permission.isEmpty()) {
			String[] perms = check_permission.toArray(new String[check_permission.size()]);

			ActivityCompat.requestPermissions(this, perms, PERMISSIONS_REQUEST_RESULT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set to 1 for the lite flavor and 0 otherwise; BuildConfig.FLAVOR is lite here, so the
        // value is 1.
        MobileCMSLib.gLiteVersion = (BuildConfig.FLAVOR.equals("lite") ? 1 : 0);
        MobileCMSLib.gAppName = getString(R.string.app_name);
        MobileCMSLib.gPackageName = getPackageName();

        Log.i(TAG, "app_name = " + MobileCMSLib.gAppName);
        Log.i(TAG, "package_name = " + MobileCMSLib.gPackageName);
        Log.i(TAG, "lite_version = " + MobileCMSLib.gLiteVersion);

        Log.d("BuildConfig", "APP ID = " + BuildConfig.APPLICATION_ID);
        Log.d("BuildConfig", "build type = " + BuildConfig.BUILD_TYPE);
        Log.d("BuildConfig", "flavor = " + BuildConfig.FLAVOR);

        Log.d("FCM", "project_id = " + getString(R.string.project_id));
        Log.d("FCM", "google_app_id = " + getString(R.string.google_app_id));
        Log.d("FCM", "gcm_defaultSenderId = " + getString(R.string.gcm_defaultSenderId));

		// Connection Detector
		try {
			// Any exception from creating the detector or showing the dialog is caught and
			// ignored, so startup continues.
			cd = new ConnectionDetector(getApplicationContext());
			// Check If Connection Available
			if (!cd.isConnectingToInternet()) {
				alert.showAlertDialog(
						MainActivity.this,
						"Internet Connection Error",
						"Please connect to working Internet connection",
						Boolean.FALSE);
			}
		} catch (Exception e) {
		}

		InsertPermissions();

        // Fetch the FCM registration token
        // The listener runs asynchronously, so gGCMDeviceID may still be unset when the splash
        // screen starts.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure, GCM.gGCMDeviceID keeps whatever value it already held, such as one
                // set by FireBaseMessagingService.onNewToken.
                if ( !task.isSuccessful())
                {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();

                GCM.gGCMDeviceID = token;

                Log.d("FCM", "TOKEN........................");

            }
        });

        // Set synchronously, unlike the token, which the listener above may store later.
        GCM.gGCMExtraKey = GCM_MESSAGE_EXTRA;
        GCM.gGCMPackageName = getPackageName();

		Intent splashIntent = new Intent(this, SplashActivity.class);
		// The splash's return is handled by onActivityResult under SplashCode.
		startActivityForResult(splashIntent, this.SplashCode);

	}

	/**
	 * Not the lifecycle onDestroy, since its capitalization differs; onActivityResult calls it
	 * directly. It runs unregisterGCM with exceptions ignored and then calls super.onDestroy().
	 */
	public void OnDestroy() {
		try {
			unregisterGCM();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the splash, including a cancel, leads to the device list. finish()
		// then removes this activity so back navigation skips it.
		if (requestCode == SplashCode) {
			Intent intent = new Intent(this, DeviceListActivity.class);
			startActivity(intent);
			OnDestroy();
			finish();
		}
	}


	// Permission
	// ---------------------------------------------------//
	private final int PERMISSIONS_REQUEST_RESULT = 1;

	/**
	 * Counts the granted entries, and each denied one adds its short name to the toast text; for
	 * example android.permission.CAMERA becomes CAMERA. Any denial finishes the activity. An empty
	 * grantResults counts as all granted, because 0 equals retValue.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int retValue = 0;
		String Msg = "Need to permissions for ";

		if (PERMISSIONS_REQUEST_RESULT == requestCode) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					String per = permissions[i];
					String perm = per.substring(per.lastIndexOf(".") + 1);

					Msg = Msg + perm + ",";
				} else {
					retValue++;
				}
			}

			if (grantResults.length == retValue) {
				Toast.makeText(this, "Permissions OK", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, Msg, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// GCM
	// ----------------------------------------------------//

	public void registerGCM() {
	}

	public void unregisterGCM() {
	}

	/**
	 * Shows the message extra as a toast while a wake lock is held, acquired just before and
	 * released just after.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(GCM_MESSAGE);

			WakeLocker.acquire(getApplicationContext());

			Toast.makeText(getApplicationContext(),
				"New Message: " + newMessage, Toast.LENGTH_LONG).show();

			WakeLocker.release();
		}
	};
}
