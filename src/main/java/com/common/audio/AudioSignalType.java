/*
 * Holds one audio signal source as an int that starts at NONE; both setters only ever store
 * ANALOG, DIGITAL or TUNER and leave the value unchanged for anything else.
 */
package com.common.audio;

public class AudioSignalType {
	public static final int NONE     = 0;
	public static final int ANALOG   = 1;
	public static final int DIGITAL  = 2;
	public static final int TUNER    = 3;

	private int m_AudioSignalType = 0;

	public AudioSignalType(int type) {
		set(type);
	}

	public AudioSignalType(String Audio) {
		set(Audio);
	}

	public void set(int type) {
		if( type==ANALOG || type==DIGITAL || type==TUNER ) {
			m_AudioSignalType = type;
		}
	}
	/**
	 * Names match ignoring case, so "tuner" selects TUNER; a null string throws from
	 * compareToIgnoreCase.
	 */
	public void set(String type) {
		if( type.compareToIgnoreCase("TUNER") == 0 ) {
			m_AudioSignalType = TUNER;
		}
		if( type.compareToIgnoreCase("DIGITAL") == 0 ) {
			m_AudioSignalType = DIGITAL;
		}
		if( type.compareToIgnoreCase("ANALOG") == 0 ) {
			m_AudioSignalType = ANALOG;
		}
	}
	public int get() {
		return m_AudioSignalType;
	}

}
