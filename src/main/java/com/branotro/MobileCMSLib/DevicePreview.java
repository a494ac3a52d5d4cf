/*
 * Java face of a native preview session in the tccore library. mBeginTime, mInterval and mChannel
 * are public settings. Callback declares start, stop, per-channel picture and error events. Status
 * comes from getStatusCode. The error codes use the same values as DeviceMonitor's.
 */
package com.branotro.MobileCMSLib;

public class DevicePreview {
	public final static int NoError = 0;
	public final static int SessionOpenFailed = 1;
	public final static int RequestFailed = 2;
	public final static int SessionClosed = 3;
	
	static
	{
		try
		{
			// A load failure is only printed, so native calls later throw UnsatisfiedLinkError.
			System.loadLibrary("tccore");
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("could not load lib tccore" + e);
		}
	}
	
	private long mHandle;
	
	private Callback mCallback;
	private FrameInfo mFrameInfo = new FrameInfo();
	
	private VideoFrame mVideoFrame = new VideoFrame();
	
	public int mBeginTime;
	public int mInterval;
	public int mChannel;
	
	public interface Callback {
		public void previewStarted(DevicePreview preview);
		public void previewStopped(DevicePreview preview);
		
		public void previewPictureDone(DevicePreview preview, int channel, FrameInfo frameInfo, VideoFrame videoFrame);
		
		public void previewErrorOccured(DevicePreview preview, int errorCode);
	}
	
	public native void initialize();
	public native void terminate();
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	public native void setDevice(Device device);
	public native boolean start(int channel);
	public native void stop();
	
	public native boolean isRunning();
	public native int getStatusCode();

}
