/*
 * Holds the device parsed from a control reply body; getDev stays null until a body of at least
 * DevIdLen bytes is decoded.
 */
package com.soltera.protocol.dev;

import com.soltera.json.objects.Devices;

/**
 * 协议命令编号：0x0B<br>
 * 协议名称：设备控制应答（设备状态）。内容为一条设备记录：7字节设备ID + 真实属性数据。
 */
public class DevCmdNo0B extends DevProtocal {
	public static final String TAG = "DevCmdNo0B";
	public static final byte CommandCode = 0x0B;
	private Devices dev;

	public DevCmdNo0B() {
		super();
		CmdCode[0] = CommandCode;
	}

	public Devices getDev() {
		return dev;
	}

	@Override
	public byte[] composeCmdContent() {
		return composeDevRecord(dev);
	}

	@Override
	public DevProtocal decomposeCmdContent() {
		if (CmdContent.length < DevIdLen) {
			return null;
		}
		// The whole body, including the 7-byte ID, is parsed as one record.
		dev = Devices.decomposeRealDev(CmdContent);
		return this;
	}

}
