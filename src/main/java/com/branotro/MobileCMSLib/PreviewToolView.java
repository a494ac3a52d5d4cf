/*
 * Hosts a grid of preview cells and feeds it frames. drawPreview copies a frame's pixels into a
 * new bitmap, writes an outlined time string on it and hands it to the adapter, which places it in
 * the column matching the frame's minute. reset sets a new begin time and rebinds every cell. Item
 * clicks are passed on as a column index to the registered listener, and moves on the grid are
 * consumed so it does not scroll.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Date;

@SuppressWarnings("SuspiciousNameCombination")
public class PreviewToolView extends LinearLayout implements
    AdapterView.OnItemClickListener, View.OnTouchListener {
    public interface OnClickListener {
        void onPreviewClick(int cellIndex);
    }

    /**
     * Wraps one ARGB bitmap and its current size.
     */
    public class PreviewSurface {
        public Bitmap mBitmap;
        public int mWidth;
        public int mHeight;

        public PreviewSurface() {
            mBitmap = null;
            mWidth = 0;
            mHeight = 0;
        }

        /**
         * Uses mWidth as the row stride, so width must not exceed it. Any exception from setPixels
         * is logged and the bitmap is left as it was.
         */
        public void blitFrame(int[] pixbuf, int width, int height) {
            try {
                mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
            }
            catch (Exception ex) {
                Log.v("NDKIM", "Preview Draw Error");
            }
        }

        public void clear() {
            if (mBitmap == null) return;

            Canvas canvas = new Canvas(mBitmap);

            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        /**
         * With no bitmap, the whole canvas is filled opaque black, not only the rect.
         */
        public void drawInRect(Canvas canvas, Rect rect) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, rect, null);
            }
            else {
                canvas.drawARGB(255, 0, 0, 0);
            }
        }

        /**
         * Out-of-range sizes fall back: a width of -1 or 800 becomes 360, and a height of 600
         * becomes 240. A new bitmap is made only when there is none or the size changed, and the
         * old one is recycled first.
         */
        public void setSize(int width, int height) {
            if (width < 0 || width > 720) width = 360;
            if (height < 0 || height > 576) height = 240;

            if (mBitmap == null || mWidth != width || mHeight != height) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                mWidth = width;
                mHeight = height;
            }
        }
    }

    private GridView mGridView;
    private PreviewToolAdapter mPreviewAdapter;
    private OnClickListener mClickListener;
    private PreviewSurface[] mPreviewSurfaces;

    public PreviewToolView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.preview_tool_view, this);

        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnTouchListener(this);

        // Uses five columns when the inflated layout has a view with id landscape, and three
        // otherwise. The adapter and the surface array use the same count.
        int numColumnsPort = 5;

        if (findViewById(R.id.landscape) == null) {
            numColumnsPort = 3;
        }

        mPreviewAdapter = new PreviewToolAdapter(context, numColumnsPort);

        mGridView.setAdapter(mPreviewAdapter);

        mPreviewSurfaces = new PreviewSurface[numColumnsPort];

        mPreviewAdapter.notifyDataSetChanged();
    }

    /**
     * Anchors the text at the rect's bottom and at its left or right edge, depending on alignment.
     * Four black copies offset by one pixel form an outline, then white is drawn on top.
     */
    private void drawText(String text, Canvas c, Rect rect, int textSize, Paint.Align textAlign) {
        Paint p = new Paint();

        int x = textAlign == Paint.Align.LEFT ? rect.left : rect.right;
        int y = rect.bottom;

        p.setTypeface(Typeface.SANS_SERIF);
        p.setTextSize(textSize);
        p.setTextAlign(textAlign);

        // draw border
        p.setARGB(0xff, 0, 0, 0);
        c.drawText(text, x, y - 1, p);
        c.drawText(text, x, y + 1, p);
        c.drawText(text, x - 1, y, p);
        c.drawText(text, x + 1, y, p);

        p.setARGB(0xff, 0xff, 0xff, 0xff);
        c.drawText(text, x, y, p);
    }

    @SuppressWarnings("WeakerAccess")
    public void drawPreview(VideoFrame videoFrame, Date curDate, String timeString) {
        final PreviewSurface surface = new PreviewSurface();
        final int width = videoFrame.mWidth;
        final int height = videoFrame.mHeight;

        surface.setSize(width, height);

        surface.blitFrame(videoFrame.mPixbuf, width, height);

        Canvas c = new Canvas(surface.mBitmap);

        // Baseline at x 0, y 40 with a 40 pixel text size, near the frame's top-left corner.
        drawText(
            timeString, c, new Rect(0, 30, width, 40), 40, Paint.Align.LEFT);

        mPreviewAdapter.drawPreview(curDate, surface.mBitmap);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mClickListener != null)
            mClickListener.onPreviewClick(position);
    }

    /**
     * Returning true for ACTION_MOVE keeps moves from reaching the grid's own handling, so it
     * cannot scroll. Down and up still pass through, so item clicks work.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) return true;
        return false;
    }

    /**
     * notifyDataSetChanged makes getView run again, rewriting each cell's time from the new begin
     * time and clearing its image.
     */
    public void reset(Date beginTime) {
        mPreviewAdapter.setBeginTime(beginTime);
        mPreviewAdapter.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }
}
