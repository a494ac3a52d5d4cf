/*
 * Supplies one grid cell for each entry of an HourInfo list that the caller owns, showing an icon
 * picked by that hour's event colour. Changes to the list appear after notifyDataSetChanged. Cells
 * are recycled, and each keeps a view holder in its tag so the icon view is looked up only once.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class SearchTimeHoursAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HourInfo> mHourList;
	private LayoutInflater mInflater;

	public SearchTimeHoursAdapter(Context context, ArrayList<HourInfo> hourList) {
		super();

		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mHourList = hourList;
	}

	@Override
	public int getCount() {
		return mHourList.size();
	}

	@Override
	public Object getItem(int position) {
		return mHourList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HourInfo hourInfo = mHourList.get(position);

		HourViewHolder holder;

		// Inflate only when no recycled view is given; otherwise reuse the holder stored in its
		// tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_time_hour_cell, null);

			holder = new HourViewHolder();
			holder.mEventImage = (ImageView)convertView.findViewById(R.id.event);

			convertView.setTag(holder);
		} else {
			holder = (HourViewHolder)convertView.getTag();
		}

		if (hourInfo != null) {
			holder.setHourInfo(position, hourInfo);
		}

		return convertView;
	}

	public class HourViewHolder {
		public ImageView mEventImage;

		/**
		 * Red, Green and Yellow pick the alarm, motion and normal icons; any other event clears
		 * the image, so a recycled cell does not keep an old icon.
		 */
		public void setHourInfo(int hour, HourInfo info) {
			HourInfo.Event evt = info.getEvent();
			if (evt == HourInfo.Event.Red) {
				mEventImage.setImageResource(R.drawable.btn_search_alarm);
			}
			else if (evt == HourInfo.Event.Green) {
				mEventImage.setImageResource(R.drawable.btn_search_motion);
			}
			else if (evt == HourInfo.Event.Yellow) {
				mEventImage.setImageResource(R.drawable.btn_search_normal);
			}
			else {
				mEventImage.setImageDrawable(null);
			}
		}
	}
}
