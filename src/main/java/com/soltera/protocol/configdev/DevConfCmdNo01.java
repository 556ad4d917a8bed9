/*
 * Holds the one-byte result a device returns after configuration, and decoding copies only the
 * first body byte.
 */
package com.soltera.protocol.configdev;

import com.soltera.utils.ByteUtils;

/**
 * 协议命令编号：0x01<br>
 * 协议名称：设备配置结果。内容为1字节结果，1表示成功。
 */
public class DevConfCmdNo01 extends DevConfProtocal {
	public static final String TAG = "DevConfCmdNo01";
	public static final byte CommandCode = 0x01;
	private byte[] result = new byte[1];

	public DevConfCmdNo01() {
		super();
		CmdCode[0] = CommandCode;
	}

	public int getResultInt() {
		return ByteUtils.getUByte(result, 0);
	}

	@Override
	public byte[] composeCmdContent() {
		// Returns the field itself, so the body sent is exactly the one stored byte.
		return result;
	}

	@Override
	public DevConfProtocal decomposeCmdContent() {
		if (CmdContent.length < 1) {
			return null;
		}
		ByteUtils.copyArray(CmdContent, 0, result, 0, 1);
		return this;
	}

}
