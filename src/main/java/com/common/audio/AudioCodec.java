/*
 * Holds one audio codec choice as an int that starts at NONE; the numeric setter accepts only the
 * four codec constants and otherwise keeps the current value.
 */
package com.common.audio;

public class AudioCodec {
	public static final int NONE     = 0;
	public static final int PCM      = 1;
	public static final int ADPCM    = 2;
	public static final int G721     = 3;
	public static final int G722     = 4;

	private int m_AudioCodec = 0;

	public AudioCodec(int type) {
		set(type);
	}
	public AudioCodec(String Audio) {
		set(Audio);
	}

	public void set(int type) {
		if( type==PCM || type==ADPCM || type==G721 || type==G722 ) {
			m_AudioCodec = type;
		}
	}
	public void set(String type) {

	}
	public int get() {
		return m_AudioCodec;
	}

}
