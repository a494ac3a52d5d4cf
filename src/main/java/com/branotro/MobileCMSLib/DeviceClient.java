/*
 * Binds device queries and controls to native methods in tccore. The query methods fill the
 * AlarmState, ControlStatus, DeviceInfo or GCMInfo list passed to them. DeviceControlActivity
 * calls setDevice before querying, compares each int result with NoError, and on failure reads
 * getStatusCode for a code such as 304, 400 or 401.
 */
package com.branotro.MobileCMSLib;

import com.branotro.MobileCMSLib.GCM.GCMInfo;

import java.util.ArrayList;

public class DeviceClient {

    public static final int  NoError = 0;
    public static final int  SessionOpenFailed = 1;
    public static final int  RequestFailed = 2;


    private long    mHandle;

    static {
        // If the library fails to load, only a message is printed, and every native call below
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary( "tccore" );
        }
        catch( UnsatisfiedLinkError e ) {
            System.out.println( "could not load lib tccore : " + e );
        }
    }

    public native void       initialize();
    public native void       terminate();
    public native void       setDevice( Device dev );
    public native int        getAlarmState( AlarmState state );
    public native int        getControlStatus( ControlStatus status );
    public native int        queryInfo( DeviceInfo info );
    public native int        startRecord();
    public native int        stopRecord();
    public native int        scheduleOn();
    public native int        scheduleOff();
    public native int        alarmOn();
    public native int        alarmOff();
    public native int        getGCMInfo( ArrayList<GCMInfo> gcmInfo );
    public native int        setGCMInfo( ArrayList<GCMInfo> gcmInfo );
    public native int        getStatusCode();
};
