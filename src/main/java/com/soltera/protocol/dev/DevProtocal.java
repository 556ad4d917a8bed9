/*
 * Frames the packets exchanged with devices on the local network. Subclasses supply the body
 * through composeCmdContent and read it back in decomposeCmdContent, while this class writes and
 * parses the fixed 11-byte header. A new object takes its serial from the shared App.xID counter,
 * and each subclass constructor writes its command byte into CmdCode. decomposeProto picks a
 * subclass by the command byte and returns whatever that subclass's decomposeCmdContent returns,
 * so a body that is too short also gives null.
 */
package com.soltera.protocol.dev;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App与局域网设备之间TCP协议的抽象类。<br/>
 * 包格式：Header(2)=FF FF | Version(1) | Length(1，无符号，整包长度) | Serial(2，小端) | Sum(4) |
 * CmdCode(1) | CmdContent。Sum由发送方用ByteUtils.computeHash和设备密钥填写。
 */
public abstract class DevProtocal {
	public static final String TAG = "DevProtocal";
	/** Length字节的下标 */
	public static int ProtoLenPos = 3;
	/** 固定头长度：2+1+1+2+4+1 = 11 */
	public static int FixHeaderLen = 11;
	/** 设备记录中设备ID的字节数 */
	public static final int DevIdLen = 7;
	public byte[] Header = { (byte) 0xff, (byte) 0xff };
	public byte[] Version = new byte[1];
	public byte[] Length = new byte[1];
	public byte[] Serial = new byte[2];
	public byte[] Sum = new byte[4];
	public byte[] CmdCode = new byte[1];
	public byte[] CmdContent = new byte[0];

	public DevProtocal() {
		super();
		// Only the low 16 bits are kept, so the serial wraps from 65535 to 0.
		ByteUtils.putUShort(Serial, App.xID.getAndIncrement() & 0xFFFF, 0);
	}

	public int getCmdCodeInt() {
		return ByteUtils.getUByte(CmdCode, 0);
	}

	public abstract byte[] composeCmdContent();

	/** 解析CmdContent，内容不足时返回null */
	public abstract DevProtocal decomposeCmdContent();

	/** 组包，Sum保持为0，由NetServices.sendMsgToDevices计算 */
	public byte[] composeProto() {
		CmdContent = composeCmdContent();
		// Length is one byte, so the body must stay within 255 - 11 = 244 bytes; a 7-byte body
		// gives Length 18.
		ByteUtils.putUByte(Length, FixHeaderLen + CmdContent.length, 0);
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
	 * 包不完整、指令号未知或内容不足时返回null。
	 */
	public static DevProtocal decomposeProto(byte[] totalBytes) {
		// Fields are read at fixed offsets from index 0, so the array must start at a packet
		// boundary; bytes beyond protoLen are ignored.
		if (totalBytes.length < FixHeaderLen) {
			return null;
		}
		int protoLen = ByteUtils.getUByte(totalBytes, ProtoLenPos);
		// A protoLen under 11 would make the body length negative, and one above the array length
		// means the packet was cut short.
		if (protoLen < FixHeaderLen || protoLen > totalBytes.length) {
			Lol.i(TAG, "不正确的协议长度：" + protoLen);
			return null;
		}
		DevProtocal p = null;
		// Only 0x00, 0x02, 0x0A and 0x0B are decoded here; DevCmdNo09 has no case, so a packet
		// with its code returns null.
		switch (totalBytes[10]) {
		case DevCmdNo00.CommandCode:
			p = new DevCmdNo00();
			break;
		case DevCmdNo02.CommandCode:
			p = new DevCmdNo02();
			break;
		case DevCmdNo0A.CommandCode:
			p = new DevCmdNo0A();
			break;
		case DevCmdNo0B.CommandCode:
			p = new DevCmdNo0B();
			break;
		default:
			Lol.i(TAG, "不支持的设备命令：" + ByteUtils.getUByte(totalBytes, 10));
			return null;
		}
		ByteUtils.copyArray(totalBytes, 0, p.Header, 0, 2);
		ByteUtils.copyArray(totalBytes, 2, p.Version, 0, 1);
		ByteUtils.copyArray(totalBytes, 3, p.Length, 0, 1);
		ByteUtils.copyArray(totalBytes, 4, p.Serial, 0, 2);
		ByteUtils.copyArray(totalBytes, 6, p.Sum, 0, 4);
		// The wire byte is copied over the constructor's value, and the two match because the
		// switch chose the class by this byte.
		ByteUtils.copyArray(totalBytes, 10, p.CmdCode, 0, 1);
		p.CmdContent = ByteUtils.getSubArray(totalBytes, FixHeaderLen, protoLen - FixHeaderLen);
		return p.decomposeCmdContent();
	}

	/** 设备记录：7字节设备ID + 设备的真实属性数据 */
	protected static byte[] composeDevRecord(Devices dev) {
		List<byte[]> l = new ArrayList<byte[]>();
		l.add(ByteUtils.getBytesByHex(dev.getId()));
		l.add(dev.composeRealAttr());
		return ByteUtils.toArray(l);
	}

}
