/*
 * Row view for one push entry. The constructor inflates the gcmitem_cell layout into this vertical
 * LinearLayout, and setGCMInfo then copies seven texts formatted by a GCMInfo into its text views.
 */
package com.branotro.MobileCMSLib.GCM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branotro.MobileCMSLib.R;

/**
 * One push entry row, inflated from gcmitem_cell: the texts GCMInfo formats, one per line.
 */
public class GCMItemCell extends LinearLayout {
	public GCMItemCell(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setOrientation(VERTICAL);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, which is what
		// lets findViewById in setGCMInfo find them.
		layoutInflater.inflate(R.layout.gcmitem_cell, this);
	}

	/**
	 * Only sets texts, so calling it again rebinds the same row to another entry.
	 */
	public void setGCMInfo(GCMInfo info) {
		((TextView) findViewById(R.id.gcmitem_cell_to_whom)).setText(info.getToWhom());
		((TextView) findViewById(R.id.gcmitem_cell_when)).setText(info.getToWhenString());
		((TextView) findViewById(R.id.gcmitem_cell_repeat)).setText(info.getRepeatString());
		((TextView) findViewById(R.id.gcmitem_cell_motion)).setText(info.getMotionString());
		((TextView) findViewById(R.id.gcmitem_cell_vloss)).setText(info.getVLossString());
		((TextView) findViewById(R.id.gcmitem_cell_alarm_in)).setText(info.getAlarmInString());
		((TextView) findViewById(R.id.gcmitem_cell_system)).setText(info.getSystemString());
	}
}
