package www.glinkwin.com.netcamera;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the network camera library's camera settings (the class of Net.camInfo): the
 * camera's id and its Wi-Fi, password, address and server settings, and their 768-byte block
 * as Net.getCamInfo/setCamInfo carry it.
 *
 * Block layout (this stand-in's own): the members in the order below, each in a fixed slot of
 * UTF-8 bytes padded with zeros (at least one zero ends each slot), the rest of the block zero.
 */
public class CamInfo {
	public static final int SIZE = 768;
	/** Slot sizes of cid dhcp ssid keyFromat keyIdx key pwd ip mask gateway dns encry srvURL. */
	private static final int[] SLOT = { 32, 4, 64, 4, 4, 128, 32, 16, 16, 16, 16, 4, 128 };

	public String cid = "";
	public String dhcp = "";
	public String ssid = "";
	public String keyFromat = "";
	public String keyIdx = "";
	public String key = "";
	public String pwd = "";
	public String ip = "";
	public String mask = "";
	public String gateway = "";
	public String dns = "";
	public String encry = "";
	public String srvURL = "";

	/**
	 * Reads the members from a block. False when the block is short or holds no camera id.
	 */
	public boolean byteArrayToClassMember(byte[] p) {
		if (p == null || p.length < SIZE) {
			return false;
		}
		String[] v = new String[SLOT.length];
		int pos = 0;
		for (int i = 0; i < SLOT.length; i++) {
			int n = 0;
			while (n < SLOT[i] && p[pos + n] != 0) {
				n++;
			}
			v[i] = new String(p, pos, n, StandardCharsets.UTF_8);
			pos += SLOT[i];
		}
		if (v[0].length() == 0) {
			return false;
		}
		cid = v[0];
		dhcp = v[1];
		ssid = v[2];
		keyFromat = v[3];
		keyIdx = v[4];
		key = v[5];
		pwd = v[6];
		ip = v[7];
		mask = v[8];
		gateway = v[9];
		dns = v[10];
		encry = v[11];
		srvURL = v[12];
		return true;
	}

	/**
	 * Writes the members into a block. False (block untouched) when a member is missing or does
	 * not fit its slot.
	 */
	public boolean classMemberToByteArray(byte[] p) {
		if (p == null || p.length < SIZE) {
			return false;
		}
		String[] v = { cid, dhcp, ssid, keyFromat, keyIdx, key, pwd, ip, mask, gateway, dns, encry, srvURL };
		byte[][] enc = new byte[v.length][];
		for (int i = 0; i < v.length; i++) {
			if (v[i] == null) {
				return false;
			}
			enc[i] = v[i].getBytes(StandardCharsets.UTF_8);
			if (enc[i].length >= SLOT[i]) {
				return false;
			}
		}
		Arrays.fill(p, 0, SIZE, (byte) 0);
		int pos = 0;
		for (int i = 0; i < v.length; i++) {
			System.arraycopy(enc[i], 0, p, pos, enc[i].length);
			pos += SLOT[i];
		}
		return true;
	}
}
