/*
 * Binds the activity's list of DayInfo cells to a seven-column GridView, one cell view per day.
 * getView inflates a cell once, sizes it from the screen and keeps a DayViewHolder in the view's
 * tag, so recycled views skip the view lookups. setDayInfo then sets the day number, its colour
 * and the event marker. The list is held by reference, so its owner must call notifyDataSetChanged
 * after changing it.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchCalendarAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<DayInfo> mDayList;

    /**
     * Converts dp to pixels, rounding to the nearest pixel; at density 1 the value is returned
     * unchanged.
     */
    private int dipToPixels(int dipInt)
    {
        float density = getDisplayMetricsDensity();

        if(density == 1.0f)
            return dipInt;

        return (int) (dipInt * density + 0.5);
    }

    /**
     * The result is in pixels: a sixth of the screen height, clamped between 40 and 50 dp. At
     * density 2 on a 1920-pixel-high screen, 320 is cut down to 100.
     */
    private int getCellHeightDP()
    {
        int height = mContext.getResources().getDisplayMetrics().heightPixels / 6;
        height = Math.max(height, dipToPixels(40));
        height = Math.min(height, dipToPixels(50));

        return height;
    }

    /**
     * Also in pixels: a seventh of the screen width, so seven cells fill a row.
     */
    private int getCellWidthDP()
    {
        return mContext.getResources().getDisplayMetrics().widthPixels / 7;
    }

    private float getDisplayMetricsDensity()
    {
        return mContext.getResources().getDisplayMetrics().density;
    }

    public int getCount()
    {
        return mDayList.size();
    }

    public Object getItem(int position)
    {
        return mDayList.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        DayViewHolder viewHolder;
        DayInfo item = mDayList.get(position);

        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.search_calendar_day_cell, null);

            // The size is set only when a view is first inflated; recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams (getCellWidthDP (), getCellHeightDP ()));

            viewHolder = new DayViewHolder();
            viewHolder.mDayText = (TextView)convertView.findViewById(R.id.day);
            viewHolder.mEventImage = (ImageView)convertView.findViewById(R.id.event);

            convertView.setTag (viewHolder);
        } else
        {
            viewHolder = (DayViewHolder)convertView.getTag ();
        }

        if (item != null)
        {
            viewHolder.setDayInfo(position, item);
        }

        return convertView;
    }

    public class DayViewHolder
    {
        public TextView mDayText;
        public ImageView mEventImage;

        public void setDayInfo(int position, DayInfo item)
        {
            mDayText.setText(Integer.toString(item.getDay()));

            if (item.isInMonth() == true)
            {
                // Column in the seven-wide grid: column 0 is drawn red, column 6 blue, and other
                // in-month days black.
                int weekDay = position % 7;

                if (weekDay == 0)
                    mDayText.setTextColor(Color.RED);

                else if(weekDay == 6)
                    mDayText.setTextColor(Color.BLUE);

                else
                    mDayText.setTextColor(Color.BLACK);

                // Today's yellow overrides the column colour; out-of-month days are always gray.
                if (item.getToday() == true)
                    mDayText.setTextColor(Color.YELLOW);

            } else
            {
                mDayText.setTextColor(Color.GRAY);
            }

            // The marker is cleared for days with no event, so a recycled view does not keep the
            // previous cell's marker.
            DayInfo.Event event = item.getEvent();

            if (event == DayInfo.Event.Red)
			    mEventImage.setImageResource (R.drawable.cal_marker_red);
            else if (event == DayInfo.Event.Green)
                mEventImage.setImageResource (R.drawable.cal_marker_green);
            else if (event == DayInfo.Event.Yellow)
                mEventImage.setImageResource (R.drawable.cal_marker_yellow);
            else
                mEventImage.setImageDrawable(null);
        }
    }

    public SearchCalendarAdapter(Context context, ArrayList<DayInfo> dayList)
    {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDayList = dayList;
    }
}
