/*
 * Frames device UDP messages as a fixed 11-byte header (two marker bytes, version, total length,
 * two-byte serial, four-byte sum, command code) followed by command-specific content. Subclasses
 * supply composeCmdContent and decomposeCmdContent. composeProto builds the content first so the
 * length byte can include it. decomposeProto picks a subclass from the command code at offset 10,
 * copies the header fields, slices out the content and lets the subclass decode it; unknown codes,
 * buffers under 11 bytes and length bytes below 11 give null.
 */
package com.soltera.protocol.udpserv;

import com.soltera.business.Lol;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于控制设备的UDP协议的抽象类。
 */
public abstract class UdpProtocal {
	public static final String TAG = "UdpProtocal";
	/**
	 * Offset of the length byte within the frame.
	 */
	public static int ProtoLenPos = 3;
	/**
	 * Byte count of Header, Version, Length, Serial, Sum and CmdCode: 2+1+1+2+4+1.
	 */
	public static int FixHeaderLen = 11;
	public byte[] Header = { (byte) 0xff, (byte) 0xff };
	public byte[] Version = new byte[1];
	public byte[] Length = new byte[1];
	public byte[] Serial = { 1, 0 };
	/**
	 * Sent as four zero bytes unless set; composeProto does not fill it.
	 */
	public byte[] Sum = new byte[4];
	public byte[] CmdCode = new byte[1];
	/**
	 * Empty rather than null until content is composed or sliced in.
	 */
	public byte[] CmdContent = new byte[0];

	/**
	 * 不指定序号
	 */
	public UdpProtocal() {
		super();
	}

	/**
	 * 指定序号
	 * 
	 * @param xID 序号
	 */
	public UdpProtocal(int xID) {
		super();
		// Writes xID into the two Serial bytes through ByteUtils.putUShort.
		ByteUtils.putUShort(Serial, xID, 0);
	}

	public byte[] getCmdCode() {
		return CmdCode;
	}

	public int getCmdCodeInt() {
		// Unsigned read, so a code byte of 0xFF gives 255.
		return ByteUtils.getUByte(CmdCode, 0);
	}

	public void setCmdCode(byte[] cmdCode) {
		CmdCode = cmdCode;
	}

	public void setSerial(int xID) {
		ByteUtils.putUShort(Serial, xID, 0);
	}

	public int getSerial() {
		return ByteUtils.getUShort(Serial, 0);
	}

	public abstract byte[] composeCmdContent();

	public abstract UdpProtocal decomposeCmdContent();

	public byte[] composeProto() {
		// Content must exist before the length byte is computed from its size.
		CmdContent = composeCmdContent();
		// One byte holds the total length, 11 plus the content size; for example, 18 content bytes
		// give 29, and the casts wrap any total beyond the byte range.
		Length[0] = (byte) (FixHeaderLen + (byte) CmdContent.length);
		// Pieces are joined in the order whose offsets decomposeProto reads back.
		List<byte[]> totalBytes = new ArrayList<byte[]>();
		totalBytes.add(Header);
		totalBytes.add(Version);
		totalBytes.add(Length);
		totalBytes.add(Serial);
		totalBytes.add(Sum);
		totalBytes.add(CmdCode);
		totalBytes.add(CmdContent);
		return ByteUtils.toArray(totalBytes);
	}

	/**
	 * 通过给定的字节数组，返回代表该字节数组的协议对象。
	 */
	public static UdpProtocal decomposeProto(byte[] totalBytes) {
		UdpProtocal p = null;
		// A buffer shorter than the fixed header has no command code at offset 10.
		if (totalBytes.length<FixHeaderLen){
			return null;
		}
		// The byte is sign-extended, so 0x01 matches its case while codes above 0x7F appear
		// negative in the log.
		int cmdCode = totalBytes[10];
		switch (cmdCode) {
		case UdpCmdNo01.CommandCode:
			p = new UdpCmdNo01();
			break;
		default:
			break;
		}
		// Unsupported commands are logged and give null.
		if (p == null) {
			Lol.i(TAG, "不支持的设备命令：！" + cmdCode);
			p = null;
		} else {
			p.Header[0] = totalBytes[0];
			p.Header[1] = totalBytes[1];
			p.Version[0] = totalBytes[2];
			p.Length[0] = totalBytes[3];
			// Length is a signed byte, so values 128 to 255 read as negative and are rejected here
			// too.
			if (p.Length[0] < FixHeaderLen) {
				Lol.i(TAG, "不正确的协议长度：！" + p.Length[0]);
				p = null;
			} else {
				p.Serial[0] = totalBytes[4];
				p.Serial[1] = totalBytes[5];
				p.Sum[0] = totalBytes[6];
				p.Sum[1] = totalBytes[7];
				p.Sum[2] = totalBytes[8];
				p.Sum[3] = totalBytes[9];
				p.CmdCode[0] = totalBytes[10];
				// Content runs from offset 11 for the declared length minus 11; a length of 29
				// gives the 18 bytes UdpCmdNo01 needs.
				p.CmdContent = ByteUtils.getSubArray(totalBytes, FixHeaderLen, p.Length[0] - FixHeaderLen);
				// The subclass may return null, which is then passed back to the caller.
				p = p.decomposeCmdContent();
			}
		}
		return p;
	}

}
