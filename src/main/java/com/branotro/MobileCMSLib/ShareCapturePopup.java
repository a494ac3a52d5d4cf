/*
 * Offers ways to share a captured image whose path comes in the "ImagePath" extra. Each choice
 * builds an ACTION_SEND intent of type image/jpg with the path parsed as a URI in EXTRA_STREAM.
 * Email goes through a chooser, and the other two choices target fixed packages directly. After
 * any click, cancel included, the listener, if one is set, is notified and the activity finishes.
 */
package com.branotro.MobileCMSLib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class ShareCapturePopup extends Activity implements View.OnClickListener 
{
	public interface OnShareCapturePopupActionListener {
		public void onShareCapturePopupActionClose();
	}

	/**
	 * Set only through setActionLister.
	 */
	public OnShareCapturePopupActionListener	mActionListener	= null;
	public String								mImagePath		= null;

	public void Send() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.setType("image/jpg");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Captureed Imaged");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please refer to the attached image");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(mImagePath));

		// The chooser lets the user pick any app that accepts the intent.
		startActivity(Intent.createChooser(emailIntent, "share capture image  email..."));
	}

	public void SendKakao() {
		Intent kakaoIntent = new Intent(android.content.Intent.ACTION_SEND);
		kakaoIntent.setType("image/jpg");

		kakaoIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		// setPackage limits delivery to that package; if it is not installed, startActivity throws
		// ActivityNotFoundException.
		kakaoIntent.setPackage("com.kakao.talk");

		startActivity(kakaoIntent);
	}

	public void SendMessage() {
		Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
		messageIntent.setType("image/jpg");

		messageIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mImagePath));
		messageIntent.setPackage("com.google.android.mms");

		startActivity(messageIntent);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_cancel)
		{
			// Only cancel sets a result code, 1; share choices finish with the default result.
			setResult(1); 
		}
		else if (v.getId() == R.id.share_email)
		{
			Send(); 
		}
		else if( v.getId() == R.id.share_message)
		{
			SendMessage();
		}
		else if( v.getId() == R.id.share_cacaotalk)
		{
			SendKakao();
		}
		if (mActionListener != null) {
			mActionListener.onShareCapturePopupActionClose();
		}
		
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.share_capture_view);
		
		mImagePath	= getIntent().getStringExtra("ImagePath");
		
		ImageButton cmdOnlyEmail = (ImageButton)findViewById(R.id.share_email);
		if (cmdOnlyEmail != null) {
			cmdOnlyEmail.setOnClickListener(this);
		}

		ImageButton cmdMessage = (ImageButton)findViewById(R.id.share_message);
		if (cmdMessage != null) {
			cmdMessage.setOnClickListener(this);
		}

		ImageButton cmdKakaoTalk = (ImageButton)findViewById(R.id.share_cacaotalk);
		if (cmdKakaoTalk != null) {
			cmdKakaoTalk.setOnClickListener(this);
		}

		Button cmdCancel = (Button)findViewById(R.id.share_cancel);
		if (cmdCancel != null) {
			cmdCancel.setOnClickListener(this);
		}
	}

	public void setActionLister(OnShareCapturePopupActionListener listener) {
		mActionListener = listener;
	}
}
