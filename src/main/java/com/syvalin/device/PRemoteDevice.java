/*
 * Describes a remote device by one entry picked from PDeviceType.g_List plus a video signal type
 * parsed from a string. The constructor looks the entry up by model name and, if that entry's type
 * is neither 0 nor 0xffff, replaces it with the entry found by the serial's first character. The
 * type, OSD text, model name, serial and description getters all read from the chosen entry.
 */
package com.syvalin.device;

import com.common.audio.AudioSignalType;
import com.common.video.VideoSignalType;

public class PRemoteDevice {
	private PDeviceType.DEVICE m_Device       = null;
	private VideoSignalType    m_VideoSignalType = null;
	private AudioSignalType    m_AudioSignalType = null;

	public PRemoteDevice(String modelname, String serial, String videosignaltype) {
		m_Device = PDeviceType.g_List[0];
		m_VideoSignalType = new VideoSignalType(videosignaltype);
		m_Device = getDeviceBymodelname(modelname);
		if( (m_Device.getType() != 0) && (m_Device.getType() != 0xffff) ) {
			m_Device = getDeviceBySerial(serial);
		}
	}

	public void setType(int type) {
		
	}
	public void setOSDRepresent(String osd) {
		
	}
	public void setModelName(String modelname) {
		
	}
	public void setSerial(char serial) {
		
	}
	public void setDescription(String string) {
		
	}
	public void setVideoType(String type) {
		m_VideoSignalType = new VideoSignalType(type);
	}
	public VideoSignalType getVideoType() {
		return m_VideoSignalType;
	}
	public int getType() {
		return m_Device.getType();
	}
	public String getOSDRepresent() {
		return m_Device.getOSDRepresent();
	}
	public String getModelName() {
		return m_Device.getModelname();
	}
	public String getSerial() {
		return m_Device.getSerial();
	}
	public String getDescription() {
		return m_Device.getDescription();
	}

	/**
	 * Returns the first list entry whose serial starts with the same character, e.g. "A12" matches
	 * an entry serial beginning with 'A'; a serial of one character or none, or no match, falls
	 * back to g_List[0].
	 */
	private PDeviceType.DEVICE getDeviceBySerial(String serial) {
		PDeviceType.DEVICE myDevice = PDeviceType.g_List[0];

		if( serial.length() > 1 ) {
			char target = serial.charAt(0);
			for(int i=0;i<PDeviceType.g_List.length;i++) {
				if( PDeviceType.g_List[i].getSerial().charAt(0) == target ) {
					return PDeviceType.g_List[i];
				}
			}
		}else{
			return myDevice;
		}
		return myDevice;
	}
	/**
	 * Needs an exact match ignoring case; an empty name or no match gives g_List[0], and a null
	 * name throws.
	 */
	private PDeviceType.DEVICE getDeviceBymodelname(String modelname) {
		PDeviceType.DEVICE myDevice = PDeviceType.g_List[0];

		if( modelname.length() > 0 ) {
			for(int i=0;i<PDeviceType.g_List.length;i++) {
				if( PDeviceType.g_List[i].getModelname().compareToIgnoreCase(modelname) == 0 ) {
					return PDeviceType.g_List[i];
				}
			}
		}else{
			return myDevice;
		}
		return myDevice;
	}
}
