/*
 * Holds one analog video standard as an int that starts at NONE; the int and string setters store
 * only NTSC, PAL or SECAM and ignore any other input.
 */
package com.common.video;

public class VideoSignalType {
	public static final int NONE   = 0;
	public static final int NTSC   = 1;
	public static final int PAL    = 2;
	public static final int SECAM  = 3;

	private int m_VideoSignalType = 0;

	public VideoSignalType(int type) {
		set(type);
	}
	public VideoSignalType(String type) {
		set(type);
	}

	public void set(int type) {
		if( type==NTSC || type==PAL || type==SECAM ) {
			m_VideoSignalType = type;
		}
	}
	/**
	 * Names are compared ignoring case, so "pal" selects PAL; a null string throws.
	 */
	public void set(String type) {
		if( type.compareToIgnoreCase("NTSC") == 0 ) {
			m_VideoSignalType = NTSC;
		}
		if( type.compareToIgnoreCase("PAL") == 0 ) {
			m_VideoSignalType = PAL;
		}
		if( type.compareToIgnoreCase("SECAM") == 0 ) {
			m_VideoSignalType = SECAM;
		}
	}
	public int get() {
		return m_VideoSignalType;
	}

}
