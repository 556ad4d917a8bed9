package com.ds.remote;

import com.soltera.business.JniWatched;

/**
 * Stand-in for the IR air-conditioner remote engine inside the vendor's native library
 * HbgRemoteComm. The stand-in library (stubs/native/HbgRemoteComm.c) is a thin JNI trampoline:
 * Device.HBioctl calls ioctl and Device.HBioctlGetArDispData calls dispData.
 *
 * It keeps the remote's state (14 bytes in Device.ADR_* order), changes it on each key, lights
 * the LCD the screens draw, and reports each state it sends through JniWatched.notifyWatchers as
 * 16 8A 0E grpHi grpLo + the 14 state bytes. No infrared is emitted: the app sends the reported
 * state to the device.
 *
 * State encoding: MODE 0 auto, 1 cool, 2 dry, 3 fan, 4 heat; TMP the set temperature in degrees
 * (16 to 30 once a key changes it); FANLEV 0 auto, 1 to 3; AFANDIR 1 = auto swing; MFANDIR 0 or
 * manual direction 1 to 4; TIMEON/TIMEOFF in half hours (0 = unset, up to 48); CKHOUR/CKMIN the
 * clock; KEYVAL the last key; SYSFLAG the Device.SYSFLAG_* bits. FANDIR, TMSTATE7 and TMSTATE3 are
 * kept as received.
 *
 * Keys: 0 power, 1 temp up, 2 temp down, 3 mode, 4 fan level, 5 auto swing, 6 manual swing,
 * 7 timer on, 8 timer off, 9 timer clear, 10 sleep, 11 heat, 12 strong, 13 light, 14 air clear.
 * While the power is off only key 0 changes the state.
 */
public class HbgRemoteSim {

	/** 100 ms ticks the send icon stays lit after a code is sent. */
	private static final int SEND_TICKS = 3;
	private static final int TMP_MIN = 16;
	private static final int TMP_MAX = 30;
	private static final int TIMER_MAX = 48;

	/** Segments a..g of the digits 0..9 as bits 0..6. */
	private static final int[] DIGIT = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/*
	 * LCD bits as byte * 8 + bit, in the screens' mapping (DevSettingT05Activity
	 * updata_arc_disp_cstring). Full digits list segments a..g.
	 */
	private static final int[] N_TMP_TENS = { 23, 55, 87, 119, 120, 56, 88 };
	private static final int[] N_TMP_ONES = { 21, 52, 84, 118, 86, 54, 85 };
	private static final int[] N_ON_HOUR = { 106, 74, 42, 10, 9, 73, 41 };
	private static final int[] N_ON_MIN_TENS = { 108, 76, 44, 12, 11, 75, 43 };
	private static final int[] N_ON_MIN_ONES = { 110, 78, 46, 14, 13, 77, 45 };
	private static final int[] N_OFF_HOUR = { 99, 67, 35, 3, 2, 66, 34 };
	private static final int[] N_OFF_MIN_TENS = { 101, 69, 37, 5, 4, 68, 36 };
	private static final int[] N_OFF_MIN_ONES = { 103, 71, 39, 7, 6, 70, 38 };
	/* Hour tens digits, which show only 1 (b, c) or 2 (a+g+d+e on one bit, and b). */
	private static final int ON_TENS_B = 72, ON_TENS_C = 8, ON_TENS_AGDE = 40;
	private static final int OFF_TENS_B = 65, OFF_TENS_C = 1, OFF_TENS_AGDE = 33;
	/* Icons. */
	private static final int[] ICON_MODE = { 121, 89, 57, 25, 22 }; // s[0..4]
	private static final int ICON_SEND = 20; // s[5]
	private static final int ICON_FAN_AUTO = 96; // s[7]
	private static final int[] ICON_FAN_BARS = { 64, 32, 0 }; // s[8], s[9], s[6]
	private static final int ICON_DEGREE = 116; // s[11]
	private static final int ICON_AUTO_SWING = 53; // s[12]
	private static final int[] ICON_DIR = { 19, 50, 18, 15 }; // s[14..17]
	private static final int ICON_SLEEP = 80; // s[18]
	private static final int ICON_HEAT = 48; // s[19]
	private static final int ICON_STRONG = 97; // s[20]
	private static final int ICON_TIME_ON = 98; // s[21] and tvTimeOn
	private static final int ICON_LIGHT = 100; // s[22]
	private static final int ICON_TIME_OFF = 104; // s[24] and tvTimeOff
	private static final int ICON_AIRCLEAR = 105; // s[25]
	private static final int ICON_TIMER = 107; // s[26]

	private static final byte[] state = new byte[14];
	private static int group;
	private static boolean dirty;
	private static int sendTicks;
	private static boolean keyHeld;

	/**
	 * Device.HBioctl: op is a Device.OPERATION ordinal.
	 */
	public static int ioctl(int op, Object arg) {
		byte[] report = null;
		int ret = 0;
		synchronized (HbgRemoteSim.class) {
			switch (Device.OPERATION.values()[op]) {
				case HB_IOCTL_INIT: {
					type_updatatime t = (type_updatatime) arg;
					group = t.arc_group & 0xFFFF;
					state[Device.ADR_CKHOUR] = t.clk_hour;
					state[Device.ADR_CKMIN] = t.clk_min;
					dirty = true;
					break;
				}
				case HB_IOCTL_RX_PRO: {
					tagSerialPortRx rx = (tagSerialPortRx) arg;
					byte[] b = rx.RxBuf;
					if (b != null && rx.wRxLen >= 3 + Device.ADR_VAR_LEN && b[0] == 0x16 && b[1] == (byte) 0x8A
							&& b[2] == 0x0E) {
						System.arraycopy(b, 3, state, 0, Device.ADR_VAR_LEN);
						dirty = true;
					}
					rx.wRxPos = rx.wRxLen;
					rx.RxDone = 0;
					break;
				}
				case HB_IOCTL_KeyDn: {
					type_remote_ctl c = (type_remote_ctl) arg;
					group = c.group & 0xFFFF;
					keyHeld = true;
					applyKey(c.keyval);
					report = send();
					ret = Device.SEND_CODE;
					break;
				}
				case HB_IOCTL_KeyUp:
					keyHeld = false;
					break;
				case HB_IOCTL_TIMER100:
					if (sendTicks > 0 && --sendTicks == 0) {
						dirty = true;
					}
					if (dirty) {
						dirty = false;
						ret = Device.UPDATE_ARC_DISP;
					}
					break;
				case HB_IOCTL_SEND_Search: {
					// The test code of a group is the current state sent with that group's codes.
					type_remote_ctl c = (type_remote_ctl) arg;
					group = c.group & 0xFFFF;
					report = send();
					ret = Device.SEND_CODE;
					break;
				}
				default:
					ret = -1;
					break;
			}
		}
		// Outside the lock: watchers may call back into ioctl.
		if (report != null) {
			JniWatched.notifyWatchers(report);
		}
		return ret;
	}

	/**
	 * Device.HBioctlGetArDispData: the 16 LCD bytes, a set bit lights its element.
	 */
	public static byte[] dispData() {
		byte[] d = new byte[16];
		synchronized (HbgRemoteSim.class) {
			int flag = state[Device.ADR_SYSFLAG] & 0xFF;
			if ((flag & Device.SYSFLAG_POWER) != 0) {
				int tmp = state[Device.ADR_TMP] & 0xFF;
				if (tmp >= 10) {
					digit(d, N_TMP_TENS, (tmp / 10) % 10);
				}
				digit(d, N_TMP_ONES, tmp % 10);
				lit(d, ICON_DEGREE);
				int mode = state[Device.ADR_MODE] & 0xFF;
				if (mode < ICON_MODE.length) {
					lit(d, ICON_MODE[mode]);
				}
				int fan = state[Device.ADR_FANLEV] & 0xFF;
				if (fan == 0) {
					lit(d, ICON_FAN_AUTO);
				}
				for (int i = 0; i < fan && i < ICON_FAN_BARS.length; i++) {
					lit(d, ICON_FAN_BARS[i]);
				}
				if (state[Device.ADR_AFANDIR] != 0) {
					lit(d, ICON_AUTO_SWING);
				}
				int dir = state[Device.ADR_MFANDIR] & 0xFF;
				if (dir >= 1 && dir <= ICON_DIR.length) {
					lit(d, ICON_DIR[dir - 1]);
				}
				litIf(d, ICON_SLEEP, flag & Device.SYSFLAG_SLEEP);
				litIf(d, ICON_HEAT, flag & Device.SYSFLAG_HEAT);
				litIf(d, ICON_STRONG, flag & Device.SYSFLAG_STRONG);
				litIf(d, ICON_LIGHT, flag & Device.SYSFLAG_LIGHT);
				litIf(d, ICON_AIRCLEAR, flag & Device.SYSFLAG_AIRCLEAR);
			}
			litIf(d, ICON_TIMER, flag & Device.SYSFLAG_TIME);
			int on = state[Device.ADR_TIMEON] & 0xFF;
			if (on != 0) {
				lit(d, ICON_TIME_ON);
				time(d, on, ON_TENS_B, ON_TENS_C, ON_TENS_AGDE, N_ON_HOUR, N_ON_MIN_TENS, N_ON_MIN_ONES);
			}
			int off = state[Device.ADR_TIMEOFF] & 0xFF;
			if (off != 0) {
				lit(d, ICON_TIME_OFF);
				time(d, off, OFF_TENS_B, OFF_TENS_C, OFF_TENS_AGDE, N_OFF_HOUR, N_OFF_MIN_TENS, N_OFF_MIN_ONES);
			}
			if (sendTicks > 0) {
				lit(d, ICON_SEND);
			}
		}
		return d;
	}

	private static void applyKey(int key) {
		int flag = state[Device.ADR_SYSFLAG] & 0xFF;
		if (key != 0 && (flag & Device.SYSFLAG_POWER) == 0) {
			return;
		}
		switch (key) {
			case 0:
				flag ^= Device.SYSFLAG_POWER;
				break;
			case 1:
			case 2:
				int tmp = (state[Device.ADR_TMP] & 0xFF) + (key == 1 ? 1 : -1);
				state[Device.ADR_TMP] = (byte) Math.max(TMP_MIN, Math.min(TMP_MAX, tmp));
				break;
			case 3:
				state[Device.ADR_MODE] = (byte) (((state[Device.ADR_MODE] & 0xFF) + 1) % ICON_MODE.length);
				break;
			case 4:
				state[Device.ADR_FANLEV] = (byte) (((state[Device.ADR_FANLEV] & 0xFF) + 1) % (ICON_FAN_BARS.length + 1));
				break;
			case 5:
				state[Device.ADR_AFANDIR] = (byte) (state[Device.ADR_AFANDIR] == 0 ? 1 : 0);
				break;
			case 6:
				state[Device.ADR_AFANDIR] = 0;
				state[Device.ADR_MFANDIR] = (byte) ((state[Device.ADR_MFANDIR] & 0xFF) % ICON_DIR.length + 1);
				break;
			case 7:
				state[Device.ADR_TIMEON] = (byte) (((state[Device.ADR_TIMEON] & 0xFF) + 1) % (TIMER_MAX + 1));
				break;
			case 8:
				state[Device.ADR_TIMEOFF] = (byte) (((state[Device.ADR_TIMEOFF] & 0xFF) + 1) % (TIMER_MAX + 1));
				break;
			case 9:
				state[Device.ADR_TIMEON] = 0;
				state[Device.ADR_TIMEOFF] = 0;
				break;
			case 10:
				flag ^= Device.SYSFLAG_SLEEP;
				break;
			case 11:
				flag ^= Device.SYSFLAG_HEAT;
				break;
			case 12:
				flag ^= Device.SYSFLAG_STRONG;
				break;
			case 13:
				flag ^= Device.SYSFLAG_LIGHT;
				break;
			case 14:
				flag ^= Device.SYSFLAG_AIRCLEAR;
				break;
			default:
				return;
		}
		if (state[Device.ADR_TIMEON] != 0 || state[Device.ADR_TIMEOFF] != 0) {
			flag |= Device.SYSFLAG_TIME;
		} else {
			flag &= ~Device.SYSFLAG_TIME;
		}
		state[Device.ADR_SYSFLAG] = (byte) flag;
		state[Device.ADR_KEYVAL] = (byte) key;
		state[Device.ADR_CKHOUR] = (byte) Public.get_current_hour();
		state[Device.ADR_CKMIN] = (byte) Public.get_current_minute();
		dirty = true;
	}

	/**
	 * Sends the state: lights the send icon and returns the report for JniWatched.
	 */
	private static byte[] send() {
		sendTicks = SEND_TICKS;
		dirty = true;
		byte[] b = new byte[5 + Device.ADR_VAR_LEN];
		b[0] = 0x16;
		b[1] = (byte) 0x8A;
		b[2] = 0x0E;
		b[3] = (byte) (group >> 8);
		b[4] = (byte) group;
		System.arraycopy(state, 0, b, 5, Device.ADR_VAR_LEN);
		return b;
	}

	private static void time(byte[] d, int halfHours, int tensB, int tensC, int tensAgde, int[] hour, int[] minTens,
			int[] minOnes) {
		int h = halfHours / 2;
		int m = (halfHours % 2) * 30;
		if (h >= 10) {
			lit(d, tensB);
			if (h / 10 == 1) {
				lit(d, tensC);
			} else {
				lit(d, tensAgde);
			}
		}
		digit(d, hour, h % 10);
		digit(d, minTens, m / 10);
		digit(d, minOnes, m % 10);
	}

	private static void digit(byte[] d, int[] segments, int value) {
		int mask = DIGIT[value];
		for (int s = 0; s < 7; s++) {
			if ((mask & (1 << s)) != 0) {
				lit(d, segments[s]);
			}
		}
	}

	private static void litIf(byte[] d, int bit, int on) {
		if (on != 0) {
			lit(d, bit);
		}
	}

	private static void lit(byte[] d, int bit) {
		d[bit >> 3] |= (byte) (1 << (bit & 7));
	}
}
