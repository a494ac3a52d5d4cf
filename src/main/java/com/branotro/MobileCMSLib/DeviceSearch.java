/*
 * Java face of a native event search in the tccore library. mMode chooses between month and day,
 * and mDate holds the date searched. Callback declares connection, close, error and event-found
 * notices. Each event notice carries a size and an Event object.
 */
package com.branotro.MobileCMSLib;

public class DeviceSearch {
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
	
	public static enum SearchMode {
		Month,
		Day,
	};
	
    public DeviceSearch() {
		super();
	}

	private long mHandle;	
	
    /**
     * One Event object is created per search instance.
     */
    private Event mEvent = new Event();
    
	public SearchMode mMode;
	public int mDate;
	
	private Callback mCallback;
	
	public interface Callback {
		public void searchConnected(DeviceSearch search);
		public void searchClosed(DeviceSearch search);
		
		public void searchEventFound(DeviceSearch search, int size, Event event);
		
		public void searchErrorOccured(DeviceSearch search, int errorCode);
	}
	
	public native void initialize();
    public native void terminate();
    
    public void setCallback(Callback callback) {
    	mCallback = callback;
    }
    
    public native void setDevice(Device device);
    public native boolean start();
    public native void stop();
    
    public native boolean isRunning();
    
    public native int getStatusCode();

}
