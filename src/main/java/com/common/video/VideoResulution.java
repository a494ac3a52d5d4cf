/*
 * Holds one frame geometry as a RES record: the full width and height, the image area inside the
 * frame, and the image's start offset. Nothing is stored until a set method runs, and until then
 * every int getter returns -1. The g_Resolution table holds shared RES entries that set(RES) can
 * take.
 */
package com.common.video;

public class VideoResulution {
	public static final int NONE           = 0;
	public static final int HALF           = 1;
	public static final int CIF            = 2;
	public static final int D1             = 3;
	public static final int VGA            = 4;
	public static final int SD             = 5;
	public static final int HD             = 6;

	/**
	 * The NTSC and PAL codes use 2 and 1 alike for analog, SD and HD, so a title value alone does
	 * not tell these families apart.
	 */
	public static final int NONESTANDARD   = 0;

	public static final int NTSC_ANALOG    = 2;
	public static final int PAL_ANALOG     = 1;

	public static final int NTSC_SD        = 2;
	public static final int PAL_SD         = 1;

	public static final int NTSC_HD        = 2;
	public static final int PAL_HD         = 1;

	static class RES {
		public int m_Title;
		public int m_Width;
		public int m_Height;
		public int m_ImageWidth;
		public int m_ImageHeight;
		public int m_StartX;
		public int m_StartY;
		RES(int title, int width, int height, int imagewidth, int imageheight, int startx, int starty){
			m_Title = title;
			m_Width = width;
			m_Height = height;
			m_ImageWidth = imagewidth;
			m_ImageHeight = imageheight;
			m_StartX = startx;
			m_StartY = starty;
		}		
	}

	/**
	 * Both entries are identical: a 720x576 PAL_SD frame whose 704x576 image starts at 0,0.
	 */
	public static RES g_Resolution[] = {
		new RES(PAL_SD, 720, 576, 704, 576, 0, 0),
		new RES(PAL_SD, 720, 576, 704, 576, 0, 0)
	};

	private RES m_MyResolution;

	public RES get() {
		return m_MyResolution;
	}
	public int getWitdh() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_Width;
		}
		return -1;
	}
	public int getHeight() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_Height;
		}
		return -1;
	}
	public int getImageWidth() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_ImageWidth;
		}
		return -1;
	}
	public int getIamgeHeight() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_ImageHeight;
		}
		return -1;
	}
	public int getStartX() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_StartX;
		}
		return -1;
	}
	public int getStartY() {
		if( m_MyResolution != null) {
			return m_MyResolution.m_StartY;
		}
		return -1;
	}
	public void set(int title, int width, int height, int imagewidth, int imageheight, int startx, int starty) {
		m_MyResolution = new RES(title, width, height, imagewidth, imageheight, startx, starty);

	}
	/**
	 * Stores the reference, not a copy, so later changes to the RES fields, including those of a
	 * g_Resolution entry, show through the getters.
	 */
	public void set(RES res) {
		m_MyResolution = res;
	}

}
