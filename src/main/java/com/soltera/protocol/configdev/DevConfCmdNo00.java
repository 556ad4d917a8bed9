/*
 * Builds and reads the body of the configuration command that hands a network name and password to
 * a device in AP mode, keeping both strings as UTF-8 bytes.
 */
package com.soltera.protocol.configdev;

import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议命令编号：0x00<br>
 * 协议名称：下发WiFi网络名称和密码。内容：1字节ssid长度 + UTF-8 ssid + 1字节密码长度 + UTF-8密码。
 */
public class DevConfCmdNo00 extends DevConfProtocal {
	public static final String TAG = "DevConfCmdNo00";
	public static final byte CommandCode = 0x00;
	private byte[] ssid = new byte[0];
	private byte[] pass = new byte[0];

	public DevConfCmdNo00() {
		super();
		CmdCode[0] = CommandCode;
	}

	public void setParams(String ssid, String pass) {
		this.ssid = ByteUtils.putString(ssid);
		this.pass = ByteUtils.putString(pass);
	}

	@Override
	public byte[] composeCmdContent() {
		List<byte[]> l = new ArrayList<byte[]>();
		// Each length prefix is a single byte, so each string must stay within 255 bytes to be
		// framed as written.
		l.add(new byte[] { (byte) ssid.length });
		l.add(ssid);
		l.add(new byte[] { (byte) pass.length });
		l.add(pass);
		return ByteUtils.toArray(l);
	}

	@Override
	public DevConfProtocal decomposeCmdContent() {
		if (CmdContent.length < 1) {
			return null;
		}
		int ssidLen = ByteUtils.getUByte(CmdContent, 0);
		// Checking 2 + ssidLen also guarantees that the password length byte at index 1 + ssidLen
		// exists; for content [3,a,b,c,2,x,y] ssid is bytes 1 to 3 and pass is bytes 5 to 6.
		if (CmdContent.length < 2 + ssidLen) {
			return null;
		}
		int passLen = ByteUtils.getUByte(CmdContent, 1 + ssidLen);
		if (CmdContent.length < 2 + ssidLen + passLen) {
			return null;
		}
		ssid = ByteUtils.getSubArray(CmdContent, 1, ssidLen);
		pass = ByteUtils.getSubArray(CmdContent, 2 + ssidLen, passLen);
		return this;
	}

}
