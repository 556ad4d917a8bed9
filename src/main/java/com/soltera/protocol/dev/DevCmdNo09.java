/*
 * Sends one device's state over the local network through its parent's LAN channel, wrapping the
 * device record in a device packet.
 */
package com.soltera.protocol.dev;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;
import com.soltera.network.LanInfo;

/**
 * 协议命令编号：0x09<br>
 * 协议名称：局域网控制设备。内容为一条设备记录：7字节设备ID + 真实属性数据，
 * 经父设备（WiFi设备即自身）的局域网连接发出。
 */
public class DevCmdNo09 extends DevProtocal {
	public static final String TAG = "DevCmdNo09";
	public static final byte CommandCode = 0x09;
	private Devices dev;

	public DevCmdNo09() {
		super();
		CmdCode[0] = CommandCode;
	}

	public void send(Devices dev) {
		// Stored before the checks so that composeCmdContent, which composeProto calls, can read
		// it.
		this.dev = dev;
		Devices pdev = dev.getParent();
		LanInfo li = (pdev == null) ? null : pdev.getLaninfo();
		// With no parent, no LAN info, no channel or no network service, the packet is dropped
		// with only a warning and the caller is not told.
		if (li == null || li.getChannel() == null || App.netServices == null) {
			Lol.w(TAG, "设备无局域网连接，未发送：" + dev.getId());
			return;
		}
		Lol.i(TAG, "向设备发送的指令号：" + Integer.toHexString(CommandCode));
		App.netServices.sendMsgToDevices(composeProto(), li);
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
		dev = Devices.decomposeRealDev(CmdContent);
		return this;
	}

}
