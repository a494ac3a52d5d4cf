/*
 * Records one frame's display and source size and zoom, and points its pixels at a static
 * 1920×1080 int buffer.
 */
package com.branotro.MobileCMSLib;

public class VideoFrame {
	
	public static int[] gPixBuf = new int[1920*1080];
				
	public float mScaleFactor = 1;
	public int mScaleCenterX = 0;
	public int mScaleCenterY = 0;

	public int mHeight = 0;
	public int mWidth = 0;
	public int mOrgHeight = 0;
	public int mOrgWidth = 0;
	
	public int[] mPixbuf = null;
	
	public void setSize(int width, int height,int orgWidth, int orgHeight) {
		// The source size is updated on every call; the display size only when it changes or no
		// buffer is set yet.
		mOrgHeight = orgHeight;
		mOrgWidth = orgWidth;
		// all frames share the one static buffer
		if (mPixbuf == null || width != mWidth || height != mHeight) {
			mPixbuf = VideoFrame.gPixBuf;
			mWidth = width;
			mHeight = height;
		}
	}
}
