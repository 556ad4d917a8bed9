package com.soltera.protocol.configdev;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置处于AP模式的设备所用UDP协议的抽象类。<br/>
 * 包格式与设备协议相同：Header(2)=FF FF | Version(1) | Length(1，无符号，整包长度) |
 * Serial(2，小端) | Sum(4) | CmdCode(1) | CmdContent。
 */
public abstract class DevConfProtocal {
	public static final String TAG = "DevConfProtocal";
	/** Length字节的下标 */
	public static int ProtoLenPos = 3;
	/** 固定头长度：2+1+1+2+4+1 = 11 */
	public static int FixHeaderLen = 11;
	public byte[] Header = { (byte) 0xff, (byte) 0xff };
	public byte[] Version = new byte[1];
	public byte[] Length = new byte[1];
	public byte[] Serial = new byte[2];
	public byte[] Sum = new byte[4];
	public byte[] CmdCode = new byte[1];
	public byte[] CmdContent = new byte[0];

	public DevConfProtocal() {
		super();
		ByteUtils.putUShort(Serial, App.xID.getAndIncrement() & 0xFFFF, 0);
	}

	public int getCmdCodeInt() {
		return ByteUtils.getUByte(CmdCode, 0);
	}

	public abstract byte[] composeCmdContent();

	/** 解析CmdContent，内容不足时返回null */
	public abstract DevConfProtocal decomposeCmdContent();

	public byte[] composeProto() {
		CmdContent = composeCmdContent();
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
	 * 通过设备的应答数据，返回代表它的协议对象。
	 * 包头或长度不对、指令号未知、内容不足时返回null。
	 */
	public static DevConfProtocal decomposeProto(byte[] totalBytes) {
		if (totalBytes.length < FixHeaderLen
				|| totalBytes[0] != (byte) 0xff || totalBytes[1] != (byte) 0xff) {
			return null;
		}
		int protoLen = ByteUtils.getUByte(totalBytes, ProtoLenPos);
		if (protoLen < FixHeaderLen || protoLen > totalBytes.length) {
			Lol.i(TAG, "不正确的协议长度：" + protoLen);
			return null;
		}
		DevConfProtocal p = null;
		switch (totalBytes[10]) {
		case DevConfCmdNo01.CommandCode:
			p = new DevConfCmdNo01();
			break;
		default:
			Lol.i(TAG, "不支持的配置命令：" + ByteUtils.getUByte(totalBytes, 10));
			return null;
		}
		ByteUtils.copyArray(totalBytes, 2, p.Version, 0, 1);
		ByteUtils.copyArray(totalBytes, 3, p.Length, 0, 1);
		ByteUtils.copyArray(totalBytes, 4, p.Serial, 0, 2);
		ByteUtils.copyArray(totalBytes, 6, p.Sum, 0, 4);
		p.CmdContent = ByteUtils.getSubArray(totalBytes, FixHeaderLen, protoLen - FixHeaderLen);
		return p.decomposeCmdContent();
	}

}
