/*
 * Builds and shows an alert with the given title and message and a single OK button whose click
 * dismisses it.
 */
package com.branotro.MobileCMSLib.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a one-button alert with the given title and message.
 */
public class AlertDialogManager {
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing is the only action; nothing is reported back to the caller.
					dialog.dismiss();
				}
			})
			.show();
	}
}
