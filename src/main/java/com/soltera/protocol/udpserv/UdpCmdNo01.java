/*
 * Decodes the content of a 0x01 UDP message into device MAC, device type, device IP, access-point
 * MAC and a center flag, kept as raw byte arrays. Getters turn those bytes into hex or IP strings,
 * an unsigned int, or a boolean. UdpProtocal.decomposeProto creates this class when byte 10 is
 * 0x01, fills CmdContent, then calls decomposeCmdContent; composing content is not done here.
 */
package com.soltera.protocol.udpserv;

import com.soltera.utils.ByteUtils;

/**
 * 协议命令编号：0x01<br>
 * 协议名称：设备在线信息
 */
public class UdpCmdNo01 extends UdpProtocal {
	public static final String TAG = "UdpCmdNo01";
	public static final byte CommandCode = 0x01;
	/**
	 * Sum of the field sizes 6+1+4+6+1; shorter content is rejected.
	 */
	public static int ProtoLen = 18;
	public byte[] devMac = new byte[6];
	public byte[] devType = new byte[1];
	public byte[] devIp = new byte[4];
	public byte[] apMac = new byte[6];
	public byte[] isCenter = new byte[1];

	public UdpCmdNo01() {
		super();
		// Stamps the command code so a new instance reports 0x01 before any parsing.
		CmdCode[0] = CommandCode;
	}

	public String getDevMac() {
		return ByteUtils.getHexString(devMac);
	}

	public int getDevType() {
		// Read unsigned, so a byte of 0xFF gives 255, not -1.
		return ByteUtils.getUByte(devType, 0);
	}

	public String getDevIp() {
		return ByteUtils.getIpString(devIp);
	}

	public String getApMac() {
		return ByteUtils.getHexString(apMac);
	}

	/**
	 * Any byte other than 0x01 reads as false.
	 */
	public boolean getIsCenter() {
		return isCenter[0] == 0x01;
	}

	@Override
	public byte[] composeCmdContent() {
		return null;
	}

	@Override
	public UdpProtocal decomposeCmdContent() {
		UdpCmdNo01 ret = this;
		// Offsets 0, 6, 7, 11 and 17 follow the field sizes in declaration order; bytes past the
		// 18th are ignored.
		if (CmdContent != null && CmdContent.length >= ProtoLen) {
			ByteUtils.copyArray(CmdContent, 0, devMac, 0, devMac.length);
			ByteUtils.copyArray(CmdContent, 6, devType, 0, devType.length);
			ByteUtils.copyArray(CmdContent, 7, devIp, 0, devIp.length);
			ByteUtils.copyArray(CmdContent, 11, apMac, 0, apMac.length);
			ByteUtils.copyArray(CmdContent, 17, isCenter, 0, isCenter.length);
		} else {
			// Null here makes decomposeProto return null for short content.
			ret = null;
		}
		return ret;
	}

}
