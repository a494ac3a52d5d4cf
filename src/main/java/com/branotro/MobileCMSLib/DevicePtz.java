/*
 * Java face of native pan-tilt-zoom commands in the tccore library. It has no callback; results
 * are read through getStatusCode. Its codes stop at RequestFailed.
 */
package com.branotro.MobileCMSLib;

public class DevicePtz {
	public final static int NoError = 0;
	public final static int SessionOpenFailed = 1;
	public final static int RequestFailed = 2;
	
	static
	{
        try
        {
        	System.loadLibrary("tccore");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.out.println("could not load lib tccore" + e);
        }
	}
	
	private long mHandle;
	
    public DevicePtz() {
		super();
	}

	public native void initialize();
    public native void terminate();
    
    public native void setDevice(Device device);
    public native void requestCommand(int command, String argument, int value);
    public native int getStatusCode();
}
