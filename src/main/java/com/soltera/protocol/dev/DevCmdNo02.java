/*
 * Reads and writes a list of device records, each prefixed by its byte length; composeDevRecord
 * builds each record and Devices.decomposeRealDev parses it.
 */
package com.soltera.protocol.dev;

import com.soltera.json.objects.Devices;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议命令编号：0x02<br>
 * 协议名称：子设备列表。内容为若干设备记录，每条记录前有1字节的记录长度。
 */
public class DevCmdNo02 extends DevProtocal {
	public static final String TAG = "DevCmdNo02";
	public static final byte CommandCode = 0x02;
	private ArrayList<Devices> devList = new ArrayList<Devices>();

	public DevCmdNo02() {
		super();
		CmdCode[0] = CommandCode;
	}

	public ArrayList<Devices> getDevList() {
		return devList;
	}

	@Override
	public byte[] composeCmdContent() {
		List<byte[]> l = new ArrayList<byte[]>();
		for (Devices dev : devList) {
			byte[] record = composeDevRecord(dev);
			// The prefix is one byte, so each record must be at most 255 bytes.
			l.add(new byte[] { (byte) record.length });
			l.add(record);
		}
		return ByteUtils.toArray(l);
	}

	@Override
	public DevProtocal decomposeCmdContent() {
		// Records go into a fresh list that replaces devList only after every record passes, so a
		// rejected packet leaves devList as it was; empty content gives an empty list.
		ArrayList<Devices> list = new ArrayList<Devices>();
		int pos = 0;
		while (pos < CmdContent.length) {
			int recordLen = ByteUtils.getUByte(CmdContent, pos);
			// 记录不足7字节的设备ID，或被截断时，整包无效
			if (recordLen < DevIdLen || pos + 1 + recordLen > CmdContent.length) {
				return null;
			}
			list.add(Devices.decomposeRealDev(ByteUtils.getSubArray(CmdContent, pos + 1, recordLen)));
			// For content [8, 8 bytes, 7, 7 bytes] records start at 0 and 9, and the loop ends at
			// 17.
			pos += 1 + recordLen;
		}
		devList = list;
		return this;
	}

}
