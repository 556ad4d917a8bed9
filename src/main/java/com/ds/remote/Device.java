package com.ds.remote;

/**
 * Holds the native entry points and the shared static state used with them. The values are plain
 * public statics, not final, so any code can change them at run time.
 */
public class Device {

	public static native int HBioctl(int op, Object arg);

	public static native int HBioctlSetAdrVar(Object obj);

	public static native byte[] HBioctlGetAdrVar();

	public static native byte[] HBioctlGetArDispData();

	static {
		// The library loads the first time the class is used. If it is missing, that first use
		// fails with UnsatisfiedLinkError before any native method can run.
		System.loadLibrary("HbgRemoteComm");
	}

	// Operation codes passed to HBioctl
	public enum OPERATION {
		HB_IOCTL_INIT, HB_IOCTL_TIMER100, HB_IOCTL_TIMER500, HB_IOCTL_CREATE_IRDevice, HB_IOCTL_Delete_Device, HB_IOCTL_KeyDn, HB_IOCTL_KeyUp, HB_IOCTL_Change_Device, HB_IOCTL_IRRX_BEGIN, HB_IOCTL_ARC_IRRX, HB_IOCTL_IRRX_END, HB_IOCTL_Send_LenCode, HB_IOCTL_Send_ArcLenCode, HB_IOCTL_RX_ICVER, HB_IOCTL_RX_PRO, HB_IOCTL_SEND_Search;

	}

	public enum DEVICE_TYPE {
		C_AUX_DEVICE, C_DVB_DEVICE, C_STB_DEVICE, C_ATV_DEVICE, C_CTV_DEVICE, C_DVD_DEVICE, C_ARC_DEVICE;
	}

	public static int C_AUX_GROUP_MAX = 501;
	public static int C_DVB_GROUP_MAX = 372;
	public static int C_STB_GROUP_MAX = 213;
	public static int C_ATV_GROUP_MAX = 550;
	public static int C_CTV_GROUP_MAX = 360;
	public static int C_DVD_GROUP_MAX = 315;
	public static int C_ARC_GROUP_MAX = 1000;
	public static int CMD_URC_INDEX = 0x1; // UPDATA IC TOTAL LENGTH
	public static int CMD_ARC_INDEX = 0x2; // UPDATA ARC TOTAL LENGTH
	public static int CMD_URC_FID = 0x3; // UPGRADE IC FILE
	public static int CMD_ARC_FID = 0x4; // UPGRADE ARC CODE FILE
	public static int CMD_FILE_DATA = 0x5; // GET TRANS FILE
	public static int CMD_LEN_START = 0x6; // ENTER IC UPDATE MODE
	public static int CMD_LEN_DATA = 0x7; // GET BURN LENGTH
	/**
	 * These command values are not sequential: 0xa is declared before 0x8.
	 */
	public static int CMD_ARC_VAR = 0xa; // HBGALL VARIABLE
	public static int CMD_IRIC_VER = 0x8; // IRIC VER

	public static int CMD_ARC_LEN_START = 0xc; // ENTER ARC UPDATE MODE
	public static int CMD_ARC_LEN_DATA = 0xd; // GET BURN ARC LENGTH
	/**
	 * Matches the 14 offsets ADR_MODE (0x0) through ADR_CKMIN (0xd).
	 */
	public static int ADR_VAR_LEN = 14;
	public static int NO_LEARN_DATA = 0x0; // NO STUDY DATA
	public static int LEN_DOING = 0x1; // UNDER BURNING
	public static int LEN_OK = 0x2; // BURN SUCCEEDED
	public static int LEN_ERROR = 0x3; // BURN FAILURE
	public static int ADR_VAR_START = 0x0;
	public static int ADR_MODE = 0x0;
	public static int ADR_TMP = 0x1;
	public static int ADR_FANLEV = 0x2;
	public static int ADR_FANDIR = 0x3;
	public static int ADR_AFANDIR = 0x4;
	public static int ADR_MFANDIR = 0x5;
	public static int ADR_CKHOUR = 0x6;
	public static int ADR_TIMEON = 0x7;
	public static int ADR_TIMEOFF = 0x8;
	public static int ADR_KEYVAL = 0x9;
	public static int ADR_SYSFLAG = 0xa;
	public static int ADR_TMSTATE7 = 0xb;
	public static int ADR_TMSTATE3 = 0xc;
	public static int ADR_CKMIN = 0xd;
	public static DEVICE_TYPE m_device_type; // device type
	public static int m_arc_group; // here is ARC device code library type
	public static int m_device; // device type
	public static int m_keyval; // key value
	/**
	 * Each SYSFLAG mask is 1 shifted left by the matching ADSF bit index. For example,
	 * SYSFLAG_TIME 0x8 = 1 << ADSF_TIME (3), and SYSFLAG_ECONOMIC 0x80 = 1 << 7. Keep each pair in
	 * step.
	 */
	public static int SYSFLAG_POWER = 0x1; // power
	public static int ADSF_POWER = 0x0; // power
	public static int SYSFLAG_SLEEP = 0x2; // sleep mode
	public static int ADSF_SLEEP = 0x1; // sleep mode
	public static int SYSFLAG_HEAT = 0x4; // Heat accumulating
	public static int ADSF_HEAT = 0x2; // Heat accumulating
	public static int SYSFLAG_TIME = 0x8; // timed switches
	public static int ADSF_TIME = 0x3; // timed switches
	public static int SYSFLAG_STRONG = 0x10; // strong cooling
	public static int ADSF_STRONG = 0x4; // strong cooling
	public static int SYSFLAG_LIGHT = 0x20; // screen
	public static int ADSF_LIGHT = 0x5; // screen
	public static int SYSFLAG_AIRCLEAR = 0x40; // air
	public static int ADSF_AIRCLEAR = 0x6; // air
	public static int SYSFLAG_ECONOMIC = 0x80; // economic
	public static int ADSF_ECONOMIC = 0x7; // economic
	public static int SEND_CODE = 0x1; // send position
	public static int SEND_END = 0x11; // send end
	public static int LENTIMEOUT = 128; // ARC timeout
	public static int UPDATE_ARC_DISP = 240; // UPDATA ARC

	/**
	 * This is static, so one learn-mode flag is shared by every user of the class.
	 */
	public static boolean b_learn_mode;

}
