/*
 * Java face of a native live and playback monitor in the tccore library. Most methods are native.
 * forward and rewind step the playback speed in Java, and setCallback stores the listener.
 * Callback declares the events a listener handles: connection, close, decoded picture with frame
 * info, audio samples and error codes.
 */
package com.branotro.MobileCMSLib;

public class DeviceMonitor {	
	/**
	 * Error codes passed to monitorErrorOccured.
	 */
	public final static int NoError = 0;
	public final static int SessionOpenFailed = 1;
	public final static int RequestFailed = 2;
	public final static int SessionClosed = 3;
	public enum MonitorMode {
		Live,
		Playback,
		I1KLive,
	};

	static
	{
        try
        {
        	// A load failure is only printed. Any native call afterwards then throws
        	// UnsatisfiedLinkError.
        	System.loadLibrary("tccore");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println("could not load lib tccore" + e);
        }
	}
	
	/**
	 * No Java code here reads or writes this handle.
	 */
	private long mHandle;	
	
	/**
	 * Thirty-two slots, all starting at -1.
	 */
	public int[] mVirtualLayoutChannel = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
								     -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public boolean mVitualMode = false;
	private VideoFrame mVideoFrame = null;
    public DeviceMonitor() {
		super();
		mVideoFrame = new VideoFrame();
	}

	private Callback mCallback;
	private FrameInfo mFrameInfo = new FrameInfo();
    
	public MonitorMode mMode;
	public int mBeginTime;
	public int mSpeed;
	public boolean mAudio;
	
	public interface Callback {
		public void monitorConnected(DeviceMonitor monitor);
		public void monitorClosed(DeviceMonitor monitor);
		
		public void monitorPictureDone(DeviceMonitor monitor, FrameInfo frameInfo, VideoFrame videoFrame);
		public void monitorAudioSamples(DeviceMonitor monitor, int size, short[] audioSamples);
		
		public void monitorErrorOccured(DeviceMonitor monitor, int errorCode);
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
    
    public native void pause();
    public native void resume();
    public native boolean isPaused();
    public native int getStatusCode();

    /**
     * A positive speed doubles and any other value jumps to 1; anything above 8 wraps to 1. So 1
     * goes to 2, 4, 8, then back to 1, and -4 goes to 1.
     */
    public void forward() {
    	mSpeed = (mSpeed > 0) ? mSpeed * 2 : 1;
    	mSpeed = (mSpeed <= 8) ? mSpeed : 1;
    }
    
    /**
     * Mirrors forward for reverse play: -1 goes to -2, -4, -8, then back to -1. Any non-negative
     * speed, for example 2, becomes -1.
     */
    public void rewind() {
    	mSpeed = (mSpeed < 0) ? mSpeed * 2 : -1;
    	mSpeed = (mSpeed >= -8) ? mSpeed : -1;
    }
    
    public native boolean Repaint();
}
