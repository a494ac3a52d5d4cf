/*
 * Shows a grid of 24 cells, one for each hour of the day, backed by HourInfo entries created empty
 * in the constructor. setEvent marks an hour and reload redraws the grid. A click on an hour whose
 * event is not None is passed to the listener with the hour index. Move touches are consumed so
 * the grid does not scroll.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SearchTimeHoursView extends LinearLayout
	implements AdapterView.OnItemClickListener, View.OnTouchListener {
	private SearchTimeHoursAdapter mHoursAdapter;
	private GridView mGridView;
	private OnHourChangeListener mHourChangeListener;
	private ArrayList<HourInfo> mHourList;

	public SearchTimeHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.search_time_hours_view, this);

		mHourList = new ArrayList<HourInfo>();

		// The list index equals the hour from 0 to 23, and setEvent and onItemClick rely on that.
		for (int i=0; i<24; i++) {
			HourInfo info = new HourInfo();

			mHourList.add(info);
		}

		mGridView = (GridView)findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnTouchListener(this);
		mHoursAdapter = new SearchTimeHoursAdapter(context, mHourList);
		mGridView.setAdapter(mHoursAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click on an hour with no event is ignored.
		HourInfo.Event evt = mHourList.get(position).getEvent();

		if (evt != HourInfo.Event.None) {
			if (mHourChangeListener != null) {
				mHourChangeListener.onTimeHourChange(position);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// swallow move events so the grid does not scroll
		if (event.getAction() == MotionEvent.ACTION_MOVE) return true;

		return false;
	}

	public void reload() {
		mHoursAdapter.notifyDataSetChanged();
	}

	/**
	 * Changes the header image only for serials that start with 'G', using the landscape variant
	 * when asked; other serials keep the layout's header. The serial must not be empty.
	 */
	public void setDevice(Device device, Boolean landscapeMode) {
		String serial = device.mSerial;

		if (serial.charAt(0) == 'G') {
			ImageView headerImage = (ImageView)findViewById(R.id.search_time_hours_view_header);
			if (headerImage != null) {
				int resId = landscapeMode ? R.drawable.bg_search_hour_header_g_landscape : R.drawable.bg_search_hour_header_g;

				headerImage.setImageResource(resId);
			}
		}
	}

	/**
	 * hour must be from 0 to 23; the change appears after reload.
	 */
	public void setEvent(int hour, HourInfo.Event evt) {
		HourInfo info = mHourList.get(hour);
		info.setEvent(evt);
	}

	public void setOnHourChangeListener(OnHourChangeListener listener) {
		mHourChangeListener = listener;
	}

	public static interface OnHourChangeListener {
		public void onTimeHourChange(int hour);
	}
}
