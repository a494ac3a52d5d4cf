package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One device of the monitor's thumbnail row, showing the device name. It is 82 dp wide, the cell
 * width DeviceThumbnailListView maps touches with, and its background marks the selected cell.
 */
public class DeviceThumbnailCell extends TextView {
	public DeviceThumbnailCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		float density = context.getResources().getDisplayMetrics().density;
		setWidth((int) (82 * density + 0.5));
		setSingleLine(true);
		setHeight((int) (48 * density + 0.5));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundResource(R.drawable.button_state);
	}
}
