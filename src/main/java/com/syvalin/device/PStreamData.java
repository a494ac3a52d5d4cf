/*
 * Classifies a stream by its code into video, audio, data or NONE and records its size. The
 * constructor runs parshingFourcc first, which may fix the size, and then fills only a still-unset
 * width and height from its own arguments.
 */
package com.syvalin.device;

public class PStreamData {
	public final static int NONE               = 0;
	public final static int VIDEO              = 1;
	public final static int AUDIO              = 2;
	public final static int DATA               = 3;
	//VIDEO
	public final static int MPEG4_PROGRESS   = 257;
	public final static int MPEG4_I_CROSS    = 258;
	public final static int MPEG4_I_EVENODD  = 259;
	public final static int H264 	         = 0x48323634;
	/**
	 * H264_PROGRESS to H264_I_EVENODD share the values 1 to 3 with VIDEO, AUDIO and DATA, so a
	 * code of 2 is classified as audio.
	 */
	public final static int H264_PROGRESS    = 1;
	public final static int H264_I_CROSS     = 2;
	public final static int H264_I_EVENODD   = 3;
	public final static int MJPEG            = 1244804678;
	public final static int MJPEG_PROGRESS   = 513;
	public final static int MJPEG_I_CROSS    = 514;
	public final static int MJPEG_I_EVENODD  = 515;
	// Video codec
	public final static int MP4C             = 1295136323;
	public final static int MP4F             = 1295136326;
	public final static int MP4H             = 1295136328;
	public final static int H26F             = 0x48323646;
	public final static int H24C             = 1211250243;
	public final static int H24H             = 1211250248;
	//Audio
	public final static int AUDIO_G721       = 0x1001;
	public final static int AUDIO_G722       = 0x1002;
	//DATA
	public final static int DATA_Z_SENSER = 0xe001;
	
	private int m_Fourcc   = NONE;
	private int m_Height   = -1;
	private int m_Width    = -1;
	private int m_DataType = NONE;

	public PStreamData(PRemoteDevice remotedevice, int fourcc, int width, int height) {
		parshingFourcc(remotedevice, fourcc);
		// -1 marks a size the parser did not set; only H26F sets one, so for H26F a passed
		// 1920x1080 still ends as 720x480.
		if( m_Width == -1 ) {
			m_Width = width;
		}
		if( m_Height == -1 ) {
			m_Height = height;
		}
	}

	private void parshingFourcc(PRemoteDevice remotedevice, int fourcc) {
		// AUDIO and DATA pass through as their own data type, while G721 and G722 codes keep their
		// code and count as audio.
		if( fourcc == AUDIO || fourcc == DATA ) {
			m_Fourcc   = fourcc;
			m_DataType = fourcc;
			return;
		}
		if( (fourcc == AUDIO_G721) || (fourcc == AUDIO_G722) ) {
			m_Fourcc   = fourcc;
			m_DataType = AUDIO;
			return;
		}
		// Only H264 and the six MJPEG and MPEG4 scan variants count as video here; MJPEG, the MP4
		// and H24 codes, and VIDEO itself fall through to NONE.
		if( fourcc == H264
		||  fourcc == MJPEG_PROGRESS
		||  fourcc == MJPEG_I_CROSS
		||  fourcc == MJPEG_I_EVENODD
		||  fourcc == MPEG4_PROGRESS
		||  fourcc == MPEG4_I_CROSS
		||  fourcc == MPEG4_I_EVENODD )
		{
			m_Fourcc   = fourcc;
			m_DataType = VIDEO;
			return;
		}
		// A video stream whose size is fixed at 720x480.
		if( fourcc == H26F ) {
			m_Fourcc   = fourcc;
			m_DataType = VIDEO;
			m_Width    = 720;
			m_Height   = 480;
			return;
		}
		// Unknown codes leave the size unset, so the constructor's width and height arguments are
		// used.
		m_Fourcc   = NONE;
		m_DataType = NONE;
		return;
	}
	public int getDataType() {
		return m_DataType;
	}
	public boolean isVideo() {
		if( m_DataType == VIDEO ) {
			return true;
		}
		return false;
	}
	public boolean isAudio() {
		if( m_DataType == AUDIO ) {
			return true;
		}
		return false;
	}
	public int getWidth() {
		return m_Width;
	}
	public int getHeight() {
		return m_Height;
	}
	public int getFourcc() {
		return m_Fourcc;
	}

}
