/*
 * Describes one remote device: its address and port, credentials, channel and alarm counts, a
 * CUSTOM_MODE_ code and a CONNECTIONTYPE_ code. It also groups privilege, support and notice flags
 * in three inner classes. The constructor fills defaults such as port 7000 and the shared gCMSID,
 * which the static block builds once per class load. setHost splits a "name:port" string into
 * mHostname and mPort, and ALPHA_COMPARATOR orders devices by name.
 */
package com.branotro.MobileCMSLib;

import java.text.Collator;
import java.util.Comparator;
import java.util.Random;
import java.util.StringTokenizer;

public class Device {
    public static final int  CONFIG_DEVICE_INFO_LEVEL = 1;
    public static final int  CUSTOM_MODE_SYVALIN     = 0;
    public static final int  CUSTOM_MODE_KODICOM      = 1;
    public static final int  CUSTOM_MODE_NUVICO       = 2;
    public static final int  CUSTOM_MODE_TOSHIBA      = 3;
    public static final int  CUSTOM_MODE_KTT          = 4;
    public static final int  CUSTOM_MODE_DODWELL      = 5;
    public static final int  CUSTOM_MODE_NUVICO_2     = 7;
    public static final int  CUSTOM_MODE_PINKERTON    = 6;
    public static final int  CUSTOM_MODE_IKEGAMI      = 8;
    public static final int  CUSTOM_MODE_LOREX        = 9;
    public static final int  CUSTOM_MODE_CLOVER       = 10;
    public static final int  CUSTOM_MODE_SPS          = 11;
    public static final int  CUSTOM_MODE_BIGES        = 12;
    public static final int  CUSTOM_MODE_SANYO        = 13;
    public static final int  CUSTOM_MODE_DIGIMERGE    = 14;
    public static final int  CUSTOM_MODE_KOAMBRA      = 15;
    public static final int  CUSTOM_MODE_HDL          = 16;
    public static final int  CUSTOM_MODE_SECOM_M6K    = 17;
    public static final int  CUSTOM_MODE_JOONG_M6K    = 18;
    public static final int  CUSTOM_MODE_GENIE        = 19;
    public static final int  CUSTOM_MODE_DIGIMERGE_2  = 20;
    public static final int  CUSTOM_MODE_NSS          = 21;
    public static final int  CUSTOM_MODE_CLINK        = 22;
    public static final int  CUSTOM_MODE_HYPER        = 23;
    public static final int  CUSTOM_MODE_DALS         = 24;
    public static final int  CUSTOM_MODE_FUJIKO       = 25;
    public static final int  CUSTOM_MODE_JSS          = 26;
    public static final int  CUSTOM_MODE_DUHYUN       = 27;
    public static final int  CUSTOM_MODE_INTERLUCK    = 28;
    public static final int  CUSTOM_MODE_NO29         = 29;
    public static final int  CUSTOM_MODE_EMW4         = 30;
    public static final int  CUSTOM_MODE_SDH          = 31;
    public static final int CUSTOM_MODE_EMW8          = 32;

    public static final int  CONNECTIONTYPE_MANUAL = 0;
    public static final int  CONNECTIONTYPE_UPNP   = 1;
    public static final int  CONNECTIONTYPE_HOLE   = 2;

    public int      mDevid;
    public int      mLevelOfDeviceInformation;
    public int      mRank;
    public String   mCmsID;
    public String   mName;
    public String   mHost;
    public String   mHostname;
    public int      mPort;
    public String   mUsername;
    public String   mPassword;
    public String   mDescription;
    public int      mChannelCount;
    public int      mAlarmInCount;
    public int      mAlarmOutCount;
    public String   mSerial;
    public String   mModel;
    public String   mEasyConnection;
    public boolean  mVirtualDevice;
    /**
     * Holds one of the CUSTOM_MODE_ codes. The constants are not listed in numeric order:
     * PINKERTON is 6 and NUVICO_2 is 7.
     */
    public int      mCustomMode;
    public int      mConnectionType;

    /**
     * Per-device notice flags, both true when created.
     */
    public class DeviceUserNoti {
        public boolean   fgNewFreature_More;
        public boolean   fgNewFeaturePushService;

        public DeviceUserNoti()
        {
            fgNewFreature_More     = true;
            fgNewFeaturePushService= true;
        }
    }
    public DeviceUserNoti mUserNoti;

    /**
     * Feature support flags: push notification and peer SDK start as true, and the four push event
     * kinds start as false.
     */
    public class DeviceSupport {
        public boolean fgPushNoti;
        public boolean fgPeerSDK;

        public boolean fgPushEventMotion;
        public boolean fgPushEventVLoss;
        public boolean fgPushEventAlarmIn;
        public boolean fgPushEventSystem;

        public DeviceSupport()
        {
            fgPushNoti      = true;
            fgPeerSDK       = true;

            fgPushEventMotion   = false;
            fgPushEventVLoss    = false;
            fgPushEventAlarmIn  = false;
            fgPushEventSystem   = false;
        }
    }
    public DeviceSupport mSupport;

    /**
     * Privilege flags, all true by default. DeviceControlActivity reads fgRecordStop,
     * fgScheduleStop and fgAlarmStop to enable its three buttons.
     */
    public class DevicePrivilege {
        public boolean fgMenu;
        public boolean fgPB;
        public boolean fgBackup;
        public boolean fgPTZ;
        public boolean fgRecordStop;
        public boolean fgAlarmStop;
        public boolean fgScheduleStop;
        public boolean fgSystem;
        public boolean fgPushNoti;

        public DevicePrivilege()
        {
            fgMenu = true;
            fgPB   = true;
            fgBackup = true;
            fgPTZ     = true;
            fgRecordStop = true;
            fgAlarmStop = true;
            fgScheduleStop = true;
            fgSystem = true;
            fgPushNoti   = true;
        }
    }

    public DevicePrivilege mPrivilege;

    /**
     * Copied into mCmsID by each Device constructor, so every device made after class load shares
     * the same value.
     */
    public static String gCMSID = "";

    /**
     * A new Device starts at CONFIG_DEVICE_INFO_LEVEL, so this is true only for a stored level
     * below it.
     */
    public boolean needToUpdateDBWithInfoCGI() {
        return mLevelOfDeviceInformation < CONFIG_DEVICE_INFO_LEVEL;
    }

    static {
        Random  rand = new Random();

        for( int i = 0 ; i < 30 ; i++ ) {
            // nextInt(16) yields 0 to 15, written in decimal, so each step adds one or two
            // characters. For example, drawing 3 and then 12 appends "312". The finished string is
            // 30 to 60 digits long.
            gCMSID += String.valueOf( rand.nextInt(16) );
        }
    }


    public Device() {
        mDevid = -1;
        mLevelOfDeviceInformation = CONFIG_DEVICE_INFO_LEVEL;
        mAlarmInCount = 1;
        mAlarmOutCount = 1;
        mRank = 0;
        mCmsID = gCMSID;
        mName = "";
        mHost = "";
        mHostname = "";
        mPort = 7000;
        mUsername = "";
        mPassword = "";
        mDescription = " ";
        mChannelCount = 0;
        mSerial = " ";
        mModel  = " ";
        mVirtualDevice = false;
        mPrivilege = new DevicePrivilege();
        mSupport   = new DeviceSupport();
        mUserNoti  = new DeviceUserNoti();
        mEasyConnection = "";
        mCustomMode = CUSTOM_MODE_SYVALIN;
        mConnectionType = CONNECTIONTYPE_MANUAL;
    }

    /**
     * The first token goes to mHostname. A second token, if any, is parsed as the port, and
     * further tokens are ignored. For example, "cam:8080:x" gives cam and 8080. StringTokenizer
     * skips empty tokens, so ":8080" stores "8080" as the hostname and leaves mPort unchanged.
     * mPort also keeps its old value when no port is given.
     */
    public void setHost( String host ) {
        String     wHost = host.trim();
        String     token;

        StringTokenizer     st = new StringTokenizer( wHost, ":" );
        if( st.hasMoreTokens() ) {
            mHostname = st.nextToken();

            if( st.hasMoreTokens() ) {
                token = st.nextToken();
                if( token.length() == 0 ) return;
                String decodeToken = token.trim();
                try {
                    // The token is trimmed, so "cam : 8080" parses to port 8080, although the
                    // hostname keeps its trailing space. A non-numeric port such as "http" stores
                    // 0.
                    mPort = Integer.parseInt(decodeToken);
                }
                catch (Exception e ) {
                    mPort = 0;
                }
            }
        }
        mHost = wHost;
    }

    @Override
    public String toString() {
        return this.mName;
    }



    /**
     * Compares names with the Collator of the default locale, so the order follows that locale's
     * rules rather than raw character codes. The one collator is shared by all calls.
     */
    public static final Comparator<Device> ALPHA_COMPARATOR = new Comparator<Device>()
    {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare( Device device_1, Device device_2 )
        {
            return sCollator.compare( device_1.mName, device_2.mName );
        }
    };
}
