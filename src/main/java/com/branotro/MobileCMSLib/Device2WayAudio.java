/*
 * Binds two-way audio calls to native methods in the tccore library, which the static block loads
 * once. If the load fails, only a message is printed, and any native call then throws
 * UnsatisfiedLinkError.
 */
package com.branotro.MobileCMSLib;

public class Device2WayAudio {
	
    static {
    	try {
    		System.loadLibrary( "tccore" );
    	}
    	catch( UnsatisfiedLinkError e ) {
    		System.out.println( "could not load lib tccore" + e );
    	}
    }
	
	public static final int NoError = 0;
	public static final int SessionOpenFailed = 1;
	public static final int RequestFailed = 2;
	
	private Callback mCallback;
	private long     mHandle;

	public native void       initailize();
	public native void       terminate();
	public native void       setDevice( Device dev );
	public native boolean    check2WaySupport();
    public native int        startPush();
    public native void       stopPush();
    public native boolean    pushAudio( short[] audio, int samples, int limit );
    public native int        getStatusCode();
    
    public void setCallback( Callback callback )
    {
        mCallback = callback;
    }

    /**
     * Receives audio samples together with their count and the Device2WayAudio object they came
     * from.
     */
    public interface Callback {
        public  void twowayAudioSamples( Device2WayAudio device2wayAudio, int samples, short[] audio );    
    }
}
