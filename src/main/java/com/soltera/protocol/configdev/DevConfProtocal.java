/*
 * Parses the configuration replies a device sends in AP mode, reusing the fields, header length
 * and length offset of DevProtocal.
 */
package com.soltera.protocol.configdev;

import com.soltera.business.Lol;
import com.soltera.protocol.dev.DevProtocal;
import com.soltera.utils.ByteUtils;

/**
 * 配置处于AP模式的设备所用UDP协议的抽象类。<br/>
 * 包格式与设备协议（DevProtocal）相同。
 */
public abstract class DevConfProtocal extends DevProtocal {
	public static final String TAG = "DevConfProtocal";

	/** 解析CmdContent，内容不足时返回null */
	public abstract DevConfProtocal decomposeCmdContent();

	/**
	 * 通过设备的应答数据，返回代表它的协议对象。
	 * 包头或长度不对、指令号未知、内容不足时返回null。
	 */
	public static DevConfProtocal decomposeProto(byte[] totalBytes) {
		// Requires a full header and the FF FF marker before anything else is read.
		if (totalBytes.length < FixHeaderLen
				|| totalBytes[0] != (byte) 0xff || totalBytes[1] != (byte) 0xff) {
			return null;
		}
		// The length is one unsigned byte, so no packet exceeds 255 bytes, and bytes after
		// protoLen are ignored.
		int protoLen = ByteUtils.getUByte(totalBytes, ProtoLenPos);
		if (protoLen < FixHeaderLen || protoLen > totalBytes.length) {
			Lol.i(TAG, "不正确的协议长度：" + protoLen);
			return null;
		}
		DevConfProtocal p = null;
		// Only the result command is decoded; any other byte, including the one DevConfCmdNo00
		// sends, yields null.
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
