/*
 * Backs a single-row grid of preview cells, one per column, each labelled with the begin time plus
 * its column index in minutes. getView builds or reuses a cell, rebinds its time and records its
 * holder in mCellHolders by position. drawPreview later finds a cell in that array from the minute
 * difference between a frame's time and the begin time, then sets the cell's image. A cell must
 * have been bound by getView before drawPreview can reach it.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class PreviewToolAdapter extends BaseAdapter {
    /**
     * Holds a cell's image and time views, so a reused row view needs no new lookups.
     */
    public class PreviewCellHolder {
        public ImageView mPreviewImage;
        public TextView mTimeText;

        public void drawPreview(Bitmap preview) {
            mPreviewImage.setImageBitmap(preview);
        }

        public void reset() {
            mPreviewImage.setImageDrawable(null);
            mPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mTimeText.setText("");
        }

        /**
         * Adds timeOffset minutes to the begin time's hour and minute and prints HH:mm. Example:
         * 23:58 with offset 3 gives 61 minutes, which becomes 00:01.
         */
        public void setTime(Date beginTime, int timeOffset) {
            Calendar cal = Calendar.getInstance();

            cal.setTime(beginTime);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);

            min += timeOffset;

            if (min >= 60) {
                hour++;
                min -= 60;
            }

            if (hour >= 24) hour = 0;

            String time = String.format("%02d:%02d", hour, min);

            mTimeText.setText(time);
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private Date mBeginTime;
    private int mNumColumns;
    /**
     * Indexed by column position; filled in getView and read by drawPreview.
     */
    private PreviewCellHolder[] mCellHolders;

    public PreviewToolAdapter(Context context, int numColumnsPort) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBeginTime = new Date();
        mNumColumns = numColumnsPort;
        mCellHolders = new PreviewCellHolder[numColumnsPort];
    }

    /**
     * Rounds to the nearest pixel. Example: density 2.0 turns 93 dip into 186.5 and then 186.
     */
    private int dipToPixels(int dip) {
        final float scale = getDisplayMetricsDensity();
        return scale != 1.0 ? (int) (dip * scale + 0.5) : dip;
    }

    /**
     * Taking the max and then the min against the same value leaves the result equal to 93 dip in
     * pixels, whatever the screen height.
     */
    private int getCellHeightDP() {
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int cellHeight = Math.max(screenHeight, dipToPixels(93));

        return Math.min(cellHeight, dipToPixels(93));
    }

    /**
     * Splits the screen width evenly across the columns. Example: 1080 pixels over 5 columns gives
     * 216.
     */
    private int getCellWidthDP() {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        return screenWidth / mNumColumns;
    }

    private float getDisplayMetricsDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Compares only the minute fields, with one wrap across the hour. Example: begin minute 58 and
     * frame minute 1 give 1 + (60 - 58) = 3, which is cell 3 when there are 5 columns. Offsets at
     * or past the column count are dropped.
     */
    public void drawPreview(Date beginTime, Bitmap preview) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(mBeginTime);

        int beginTimeMin = cal.get(Calendar.MINUTE);

        cal.setTime(beginTime);

        int beginTime1Min = cal.get(Calendar.MINUTE);

        int timeOffset;

        if (beginTime1Min >= beginTimeMin)
            timeOffset = beginTime1Min - beginTimeMin;
        else
            timeOffset = beginTime1Min + (60 - beginTimeMin);

        if (timeOffset < mNumColumns) {
            PreviewCellHolder cellHolder = mCellHolders[timeOffset];

            cellHolder.drawPreview(preview);
        }
    }

    @Override
    public int getCount() {
        return mNumColumns;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewCellHolder cellHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.preview_tool_cell, null);

            convertView.setLayoutParams(
                new AbsListView.LayoutParams(getCellWidthDP(), getCellHeightDP()));

            cellHolder = new PreviewCellHolder();

            cellHolder.mPreviewImage = (ImageView) convertView.findViewById(R.id.preview);
            cellHolder.mTimeText = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(cellHolder);
        }
        else {
            cellHolder = (PreviewCellHolder) convertView.getTag();
        }

        cellHolder.reset();
        cellHolder.setTime(mBeginTime, position);

        // Records which holder now shows this position, so drawPreview can address it by column.
        mCellHolders[position] = cellHolder;

        return convertView;
    }

    public void setBeginTime(Date beginTime) {
        mBeginTime = beginTime;
    }
}
