/*
 * Carries the device key as the raw body of its command and hands it back unchanged on compose.
 */
package com.soltera.protocol.dev;

/**
 * 协议命令编号：0x00<br>
 * 协议名称：设备密钥。设备连上后先发来本指令，内容即为密钥，此后双方的校验和都用它计算。
 * App发出的无内容0x00包用作保活（见LinkState4Client），设备可回以带密钥的0x00包。
 */
public class DevCmdNo00 extends DevProtocal {
	public static final String TAG = "DevCmdNo00";
	public static final byte CommandCode = 0x00;
	private byte[] keys = new byte[0];

	public DevCmdNo00() {
		super();
		CmdCode[0] = CommandCode;
	}

	public byte[] getKeys() {
		return keys;
	}

	@Override
	public byte[] composeCmdContent() {
		return keys;
	}

	@Override
	public DevProtocal decomposeCmdContent() {
		// 空密钥无法用于校验，视为无效包
		if (CmdContent.length < 1) {
			return null;
		}
		// Keeps the received body array itself, not a copy, so later changes to one show in the
		// other.
		keys = CmdContent;
		return this;
	}

}
