/*
 * A row of thumbnail cells, one per added device, with tap selection. Touch handling maps the x
 * position to a cell by 82 dp slots, so cells are expected to sit side by side at that width. A
 * tap counts only when its down and up land in the same slot. The listener is then told after the
 * selection changes. reset removes every cell and clears the selection.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DeviceThumbnailListView extends LinearLayout {
	
	private final Context mContext;

	private ArrayList<DeviceThumbnailCell> mCellArray;
	private int mSelectedIndex;
	private float mTouchBeginIndex;
	
	public DeviceThumbnailListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
		mCellArray = new ArrayList<DeviceThumbnailCell>();
		mSelectedIndex = -1;
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. At density 1.5, 82 dp becomes
	 * 123.5, which truncates to 123.
	 */
	private int dipToPixels(int dipValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		if (scale != 1.0f) {
			return (int) (dipValue * scale + 0.5);
		} else {
			return dipValue;
		}
	}
	
	public void addThumbnail(Device device) {
		// A null device adds nothing.
		if (device == null)
			return;
		DeviceThumbnailCell cell = new DeviceThumbnailCell(mContext, null);
		cell.setText(device.mName);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;

		addView(cell, params);
		mCellArray.add(cell);
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	public boolean onTouchEvent(MotionEvent me) {
		// Slot index from the x position. At density 1.5, x of 250 px gives 250 / 123, which
		// truncates to 2.
		int x = (int) (me.getX() / dipToPixels(82));
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// A down outside every cell returns false, so the rest of that gesture is not
			// delivered here.
			if (x < mCellArray.size()) {
				mTouchBeginIndex = x;
				return true;
			}
        } else if (me.getAction() == MotionEvent.ACTION_UP) {
        	// The up must land in the same slot as the down, so a slide to another cell selects
        	// nothing.
        	if (x < mCellArray.size() && x == mTouchBeginIndex) {
        		setSelectedIndex(x);
        		if (mSelectChangeListener != null)
        			mSelectChangeListener.onThumbnailListChangeSelect();
        		return true;
        	}
        } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
        	
        }
		return false;
	}
	
	/**
	 * Setting the selection back to -1 keeps setSelectedIndex from deselecting a removed cell.
	 */
	public void reset() {
		for (int i = 0; i < mCellArray.size(); i++) {
			DeviceThumbnailCell cell = mCellArray.get(i);
			removeView(cell);
		}
		mCellArray.clear();
		mSelectedIndex = -1;
	}
	
	private OnSelectChangeListener mSelectChangeListener;
	public void setOnSelectChangeListner(OnSelectChangeListener listener) {
		mSelectChangeListener = listener;
	}
	public void setSelectedIndex(int index) {
		// The index must be within mCellArray, because ArrayList.get throws
		// IndexOutOfBoundsException otherwise.
		if (mSelectedIndex >= 0) {
			DeviceThumbnailCell cellBefore = mCellArray.get(mSelectedIndex);
			cellBefore.setSelected(false);
		}
		
		mSelectedIndex = index;
		DeviceThumbnailCell cell = mCellArray.get(index);
		cell.setSelected(true);
	}
	
	public static abstract interface OnSelectChangeListener {
		public abstract void onThumbnailListChangeSelect();
	}
}
