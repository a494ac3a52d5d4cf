/*
 * Keeps sixteen alarm enable flags and sixteen alarm status flags, all false at first. Each query
 * and the setter first force mCount to 1, so only slot 0 is ever read or written by this class.
 */
package com.branotro.MobileCMSLib;

public class AlarmState 
{
	private boolean[] mEnable; 
	private boolean[] mStatus; 
	private int       mCount;
	
	public AlarmState()
	{
	    mEnable = new boolean[16];
	    mStatus = new boolean[16];
	    mCount  = 0;
	    
	    for( int i = 0 ; i < 16 ; i++ ) {
	        mEnable[i] = false;
	        mStatus[i] = false;
	    }
	}
	
	public boolean alarmIsActive()
	{
	    // only the first alarm output is taken into account
	    mCount = 1;
	    for( int i = 0 ; i < mCount && i < 16 ; i++ ) {
	        if( mStatus[i] == true )
	            return true;
	    }
	    
		return false;
	}
	
	public boolean alarmIsEnable()
	{
        // only the first alarm output is taken into account
	    mCount = 1;

	    for( int i = 0 ; i < mCount && i < 16 ; i++ ) {
	        if( mEnable[i] == true )
	            return true;
	    }
	    
		return false;
	}
	
	public void setAlarmActive( boolean onOff )
	{
	    // Because mCount is forced to 1, only mStatus[0] changes here, and slots 1 to 15 keep
	    // whatever they held.
	    mCount = 1;
        for( int i = 0 ; i < mCount && i < 16 ; i++ ) {
            mStatus[i] = onOff;
        }
	}
	
}
