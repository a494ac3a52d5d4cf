/*
 * Keeps process-wide static settings in nested classes. WHERE, PAID, OEM and GUITYPE each hold one
 * selection that starts at NONE and changes only to a value from 1 to MAX-1. The FUNC classes hold
 * bit masks of supported features: set ORs bits in, remote clears them, and get returns the mask
 * for callers to test with &. All state is static, so every caller shares it, and no method
 * synchronizes.
 */
package com.syvalin.system;

public class PSystem {
	public static class WHERE {
		public static final int NONE    = 0;
		public static final int GENERAL = 1;
		public static final int GOOGLE  = 2;
		public static final int TSTORE  = 3;
		public static final int MAX     = 4;
		private static  int m_where = NONE;
		public static void set(int where) {
			// Out-of-range input such as 0 or 4 is ignored, so once a value is set it cannot
			// return to NONE.
			if( (where >0) && (where<MAX) ) {
				m_where = where;
			}
		}
		public static int get() {
			return m_where;
		}
	}
	public static class PAID {
		public static final int NONE     = 0;
		public static final int FREE     = 1;
		public static final int PAID     = 2;
		public static final int ADVERTIZE= 3;
		public static final int MAX      = 4;
		private static int m_paid = NONE;
		/**
		 * Unlike its siblings, this setter is not static and needs an instance, yet it writes the
		 * static field shared by all instances.
		 */
		public void set(int paid) {
			if( (paid >0) && (paid<MAX) ) {
				m_paid = paid;
			}
		}
		public static int get() {
			return m_paid;
		}
	}
	public static class OEM {
		public static final int NONE     = 0;
		public static final int SYVALIN = 1;
		public static final int DIGIMEGE = 2;
		public static final int LOREX    = 3;
		public static final int MAX      = 4;
		private static int m_oem = NONE;
		public static void set(int oem) {
			if( (oem >0) && (oem<MAX) ) {
				m_oem = oem;
			}
		}
		public static int get() {
			return m_oem;
		}
	}
	public static class GUITYPE {
		public static final int NONE      = 0;
		public static final int SYVALIN = 1;
		public static final int LOREX    = 2;
		public static final int DEGIMERGE = 3;
		public static final int MAX       = 4;
		private static int m_gui = NONE;
		public static void set(int gui) {
			if( (gui >0) && (gui<MAX) ) {
				m_gui = gui;
			}
		}
		public static int get() {
			return m_gui;
		}
	}
	public static class FUNC {
		public static class VIDEO {
			public static final int NONE = 0;
			public static final int CH1  = 1;
			public static final int CH2  = 2;
			public static final int CH4  = 4;
			/**
			 * Each channel constant is its own bit, so CH9 uses 8; ALL covers the low 16 bits.
			 */
			public static final int CH9  = 8;
			public static final int CH16 = 16;
			public static final int CH32 = 32;
			public static final int CH64 = 64;
			public static final int ALL = 0xffff;
			private static int g_video = NONE;
			public static void set(int support) {
				// Bits accumulate across calls: set(CH1) then set(CH4) makes get() return 5.
				g_video |= support;
			}
			public static void remote(int remove) {
				// Clears just the named bits: remote(CH1) on 5 leaves 4, and remote(ALL) clears
				// every defined flag.
				g_video = g_video & (~remove);
			}
			public static int get() {
				return g_video;
			}
		}
		/**
		 * Uses the same OR and clear scheme as VIDEO, with SUPPORT as the single flag.
		 */
		public static class AUDIO {
			public static final int NONE = 0;
			public static final int SUPPORT = 1;
			public static final int ALL = 0xffff;
			private static int g_audio = NONE;
			public static void set(int support) {
				g_audio |= support;
			}
			public static void remote(int remove) {
				g_audio = g_audio & (~remove);
			}
			public static int get() {
				return g_audio;
			}
		}
		public static class OSD {
			public static final int NONE      = 0;
			/**
			 * Each is a bit of its own, so set and remote change only the flags they name.
			 */
			public static final int TIME      = 1 ;
			public static final int DATE      = 2 ;
			public static final int CAM_NAME  = 8 ;
			public static final int SET_NAME  = 4 ;
			public static final int STATUS    = 0x0010;
			public static final int FPS       = 0x0020;
			public static final int ALL       = 0xffff;
			/**
			 * Starts with no OSD element enabled, so get() returns 0 until set adds flags.
			 */
			private static int m_osd       = NONE;

			/**
			 * Status flags use nine separate bits from 1 to 256 and keep their own mask,
			 * independent of the OSD mask.
			 */
			public static class OSD_STATUS {
				public static final int NONE         = 0;
				public static final int RECORD       = 1 ;
				public static final int LIVE         = 2 ;
				public static final int WATERMARK    = 4 ;
				public static final int LOSS         = 8 ;
				public static final int PB           = 16 ;
				public static final int MOTION       = 32 ;
				public static final int ALARM        = 64 ;
				public static final int DISCONNECT   = 128 ;
				public static final int RECOVER      = 256 ;
				public static final int ALL        = 0xffff  ;
				private static int g_osd_status        = NONE;
				public static void set(int support) {
					g_osd_status |= support;
				}
				public static void remote(int remove) {
					g_osd_status = g_osd_status & (~remove);
				}
				public static int get() {
					return g_osd_status;
				}
			}
			public static void set(int support) {
				m_osd |= support;
			}
			public static void remote(int remove) {
				m_osd = m_osd & (~remove);
			}
			public static int get() {
				return m_osd;
			}
		}
		/**
		 * Sixteen feature flags, each a distinct bit from 1 to 32768; SEARCH takes the value 4
		 * left between PTZ and SETUP.
		 */
		public static class SET {
			public static final int NONE     = 0;
			public static final int LIVE     = 1;
			public static final int PTZ      = 2;
			public static final int SETUP    = 8;
			public static final int CONTROL  = 16;
			public static final int HEALTH   = 32;
			public static final int POS      = 64;
			public static final int DOWNLOAD = 128;
			public static final int R_PB        = 256;
			public static final int R_CAPTURE   = 512;
			public static final int R_LOG       = 1024;
			public static final int L_CAPTURE   = 2048;
			public static final int L_PB        = 4096;
			public static final int L_LOG       = 8192;
			public static final int STREAM_2ND  = 16384;
			public static final int STREAM_3RD  = 32768;
			public static final int SEARCH   = 4;
			/**
			 * -1 has every bit set, so set(ALL) makes get() return -1 and remote(ALL) returns the
			 * mask to 0.
			 */
			public static final int ALL      = -1;
			private static int g_set    = NONE;
			public static void set(int support) {
				g_set |= support;
			}
			public static void remote(int remove) {
				g_set = g_set & (~remove);
			}
			public static int get() {
				return g_set;
			}
		}
	}
}
