package com.branotro.MobileCMS;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app name for a moment, then finishes. MainActivity opens the device list from the
 * result.
 */
public class SplashActivity extends Activity {
	private static final int SplashTime = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView splash = new TextView(this);
		splash.setText(R.string.app_name);
		splash.setTextSize(32);
		splash.setGravity(Gravity.CENTER);
		setContentView(splash);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SplashTime);
	}
}
