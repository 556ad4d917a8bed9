/*
 * Builds and parses the framed packets exchanged between the app and the server. Each command
 * subclass supplies its JSON body through composeOptContent and reads it back in
 * decomposeOptContent. A new object takes the next serial from the shared counter App.xID, and
 * reflection on the subclass's public static CommandCode gives it its own command byte.
 * composeProto asks the subclass for the body, writes the total length and joins the fixed fields
 * in wire order. decomposeProto walks a buffer of back-to-back packets, creating a subclass
 * through newByCode for each known command byte and filling it from the bytes.
 */
package com.soltera.protocol.app;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * App与服务器之间TCP协议的抽象类。<br/>
 * 包格式：Header(2)=AA AA | Version(1) | Length(4，小端，整包长度) | Serial(2，小端) | Sum(4) |
 * CmdCode(1) | OptContent（UTF-8 JSON）。
 */
public abstract class AppProtocal {
	private static final String TAG = "AppProtocal";
	/** Length字段的起始下标 */
	public static int ProtoLenPos = 3;
	/** Length字段之后的下标，也是能读出长度所需的最少字节数 */
	public static int ProtoLenLastPos = 7;
	/** 固定头长度：2+1+4+2+4+1 = 14 */
	public static int FixHeaderLen = 14;
	/**
	 * 各AppCmdXX构造时写入的共享指令号。组包和getCmdCodeInt()不读它，
	 * 每个对象用自己的指令号（见ownCmdCode）。
	 */
	public static byte[] CmdCode = new byte[1];

	private byte[] Header = { (byte) 0xAA, (byte) 0xAA };
	private byte[] Version = { 1 };
	private byte[] Length = new byte[4];
	private byte[] Serial = new byte[2];
	/**
	 * composeProto never fills this, so a newly built object sends four zero bytes here; a decoded
	 * object keeps the bytes it received.
	 */
	private byte[] Sum = new byte[4];
	/** 本对象的指令号：构造的对象取子类的CommandCode，解出的对象取包中的指令号 */
	private byte ownCmdCode;
	/**
	 * Starts empty so getOptContent never returns null, and composeProto replaces it on every
	 * call.
	 */
	protected byte[] OptContent = new byte[0];

	public AppProtocal() {
		super();
		// Masking with 0xFFFF keeps the low 16 bits, so when the counter reaches 65536 the serial
		// wraps back to 0.
		ByteUtils.putUShort(Serial, App.xID.getAndIncrement() & 0xFFFF, 0);
		try {
			// AppCmd12、5C、5D自己声明的CommandCode遮蔽了父类的，getField先找到的正是子类自己的
			ownCmdCode = getClass().getField("CommandCode").getByte(null);
		} catch (Exception e) {
			// A subclass without a public static byte CommandCode fails here at construction,
			// instead of silently sending a zero command byte.
			throw new IllegalStateException(getClass().getName() + " has no CommandCode", e);
		}
	}

	public int getCmdCodeInt() {
		// The mask makes command bytes above 0x7F read as 128 to 255 rather than as negative
		// numbers.
		return ownCmdCode & 0xFF;
	}

	public int getSerial() {
		return ByteUtils.getUShort(Serial, 0);
	}

	/** 设置序号，应答时回填请求的序号 */
	public void setSerial(int xID) {
		ByteUtils.putUShort(Serial, xID, 0);
	}

	/** 解出的包为包中的内容，组过包的对象为最近一次组包的内容 */
	public byte[] getOptContent() {
		return OptContent;
	}

	/** 将OptContent解析为本指令的JSON对象 */
	public abstract void decomposeOptContent();

	/** 组装本指令的JSON内容，无内容时返回new byte[0] */
	public abstract byte[] composeOptContent();

	public abstract AppProtocal getAnswer();

	public byte[] composeProto() {
		// The body must be composed first because its length feeds the Length field; a 30-byte
		// body gives Length 14 + 30 = 44.
		OptContent = composeOptContent();
		ByteUtils.putInt(Length, FixHeaderLen + OptContent.length, 0);
		List<byte[]> totalBytes = new ArrayList<byte[]>();
		totalBytes.add(Header);
		totalBytes.add(Version);
		totalBytes.add(Length);
		totalBytes.add(Serial);
		totalBytes.add(Sum);
		totalBytes.add(new byte[] { ownCmdCode });
		totalBytes.add(OptContent);
		return ByteUtils.toArray(totalBytes);
	}

	/**
	 * 解析首尾相连的一个或多个包，每个已知指令号生成对应的AppCmdXX对象并解析其内容。
	 * 未知指令号和内容解析失败的包被跳过；包头或长度异常时停止解析。从不返回null。
	 */
	public static ArrayList<AppProtocal> decomposeProto(byte[] totalBytes) {
		ArrayList<AppProtocal> l = new ArrayList<AppProtocal>();
		int pos = 0;
		// The loop runs only while a full fixed header remains, so a tail of fewer than 14 bytes
		// is dropped without a log.
		while (totalBytes.length - pos >= FixHeaderLen) {
			// A wrong marker means there is no way to find where the next packet starts, so
			// parsing stops and the packets already read are returned.
			if (totalBytes[pos] != (byte) 0xAA || totalBytes[pos + 1] != (byte) 0xAA) {
				Lol.e(TAG, "包头错误：" + ByteUtils.printHexString(ByteUtils.getSubArray(totalBytes, pos, 2)));
				break;
			}
			int protoLen = ByteUtils.getInt(totalBytes, pos + ProtoLenPos);
			// A length under 14 would leave pos still or move it backwards and could loop forever,
			// and a length past the end of the buffer marks a packet that was cut short.
			if (protoLen < FixHeaderLen || protoLen > totalBytes.length - pos) {
				Lol.e(TAG, "不正确的协议长度：" + protoLen + "，剩余字节：" + (totalBytes.length - pos));
				break;
			}
			// The command byte is the last header byte, at offset 13.
			byte code = totalBytes[pos + FixHeaderLen - 1];
			AppProtocal p = newByCode(code);
			if (p == null) {
				Lol.w(TAG, "不支持的指令号：" + Integer.toHexString(code & 0xFF));
			} else {
				p.ownCmdCode = code;
				// Offsets follow the header layout: Version at 2, Length at 3 to 6, Serial at 7
				// and 8, Sum at 9 to 12.
				ByteUtils.copyArray(totalBytes, pos + 2, p.Version, 0, 1);
				ByteUtils.copyArray(totalBytes, pos + ProtoLenPos, p.Length, 0, 4);
				ByteUtils.copyArray(totalBytes, pos + 7, p.Serial, 0, 2);
				ByteUtils.copyArray(totalBytes, pos + 9, p.Sum, 0, 4);
				// For a 20-byte packet the body is the 6 bytes at offsets 14 to 19.
				p.OptContent = ByteUtils.getSubArray(totalBytes, pos + FixHeaderLen, protoLen - FixHeaderLen);
				// A parse failure drops only this packet, and pos still advances below, so later
				// packets in the buffer are still read.
				try {
					p.decomposeOptContent();
					l.add(p);
				} catch (RuntimeException e) {
					Lol.e(TAG, "指令" + Integer.toHexString(code & 0xFF) + "内容解析失败：" + e);
				}
			}
			// Example: a 40-byte buffer holding two 20-byte packets is read at pos 0, then at pos
			// 20, and the loop ends at 40.
			pos += protoLen;
		}
		return l;
	}

	/**
	 * A command byte with no case returns null, so a command class that is missing here has its
	 * packets logged and skipped by decomposeProto.
	 */
	private static AppProtocal newByCode(byte code) {
		// Each label must be a compile-time byte constant, and two classes declaring the same
		// CommandCode would not compile as duplicate labels.
		switch (code) {
		case AppCmd00.CommandCode: return new AppCmd00();
		case AppCmd01.CommandCode: return new AppCmd01();
		case AppCmd02.CommandCode: return new AppCmd02();
		case AppCmd03.CommandCode: return new AppCmd03();
		case AppCmd04.CommandCode: return new AppCmd04();
		case AppCmd05.CommandCode: return new AppCmd05();
		case AppCmd06.CommandCode: return new AppCmd06();
		case AppCmd07.CommandCode: return new AppCmd07();
		case AppCmd08.CommandCode: return new AppCmd08();
		case AppCmd09.CommandCode: return new AppCmd09();
		case AppCmd0A.CommandCode: return new AppCmd0A();
		case AppCmd0B.CommandCode: return new AppCmd0B();
		case AppCmd0C.CommandCode: return new AppCmd0C();
		case AppCmd0D.CommandCode: return new AppCmd0D();
		case AppCmd0E.CommandCode: return new AppCmd0E();
		case AppCmd0F.CommandCode: return new AppCmd0F();
		case AppCmd10.CommandCode: return new AppCmd10();
		case AppCmd11.CommandCode: return new AppCmd11();
		case AppCmd12.CommandCode: return new AppCmd12();
		case AppCmd13.CommandCode: return new AppCmd13();
		case AppCmd14.CommandCode: return new AppCmd14();
		case AppCmd15.CommandCode: return new AppCmd15();
		case AppCmd16.CommandCode: return new AppCmd16();
		case AppCmd17.CommandCode: return new AppCmd17();
		case AppCmd18.CommandCode: return new AppCmd18();
		case AppCmd19.CommandCode: return new AppCmd19();
		case AppCmd20.CommandCode: return new AppCmd20();
		case AppCmd21.CommandCode: return new AppCmd21();
		case AppCmd22.CommandCode: return new AppCmd22();
		case AppCmd23.CommandCode: return new AppCmd23();
		case AppCmd24.CommandCode: return new AppCmd24();
		case AppCmd25.CommandCode: return new AppCmd25();
		case AppCmd26.CommandCode: return new AppCmd26();
		case AppCmd27.CommandCode: return new AppCmd27();
		case AppCmd28.CommandCode: return new AppCmd28();
		case AppCmd29.CommandCode: return new AppCmd29();
		case AppCmd2A.CommandCode: return new AppCmd2A();
		case AppCmd2B.CommandCode: return new AppCmd2B();
		case AppCmd2C.CommandCode: return new AppCmd2C();
		case AppCmd2D.CommandCode: return new AppCmd2D();
		case AppCmd2E.CommandCode: return new AppCmd2E();
		case AppCmd2F.CommandCode: return new AppCmd2F();
		case AppCmd30.CommandCode: return new AppCmd30();
		case AppCmd31.CommandCode: return new AppCmd31();
		case AppCmd32.CommandCode: return new AppCmd32();
		case AppCmd33.CommandCode: return new AppCmd33();
		case AppCmd34.CommandCode: return new AppCmd34();
		case AppCmd35.CommandCode: return new AppCmd35();
		case AppCmd36.CommandCode: return new AppCmd36();
		case AppCmd37.CommandCode: return new AppCmd37();
		case AppCmd38.CommandCode: return new AppCmd38();
		case AppCmd39.CommandCode: return new AppCmd39();
		case AppCmd3A.CommandCode: return new AppCmd3A();
		case AppCmd3B.CommandCode: return new AppCmd3B();
		case AppCmd3C.CommandCode: return new AppCmd3C();
		case AppCmd3D.CommandCode: return new AppCmd3D();
		case AppCmd40.CommandCode: return new AppCmd40();
		case AppCmd41.CommandCode: return new AppCmd41();
		case AppCmd43.CommandCode: return new AppCmd43();
		case AppCmd44.CommandCode: return new AppCmd44();
		case AppCmd45.CommandCode: return new AppCmd45();
		case AppCmd46.CommandCode: return new AppCmd46();
		case AppCmd47.CommandCode: return new AppCmd47();
		case AppCmd5C.CommandCode: return new AppCmd5C();
		case AppCmd5D.CommandCode: return new AppCmd5D();
		case AppCmdFC.CommandCode: return new AppCmdFC();
		case AppCmdFD.CommandCode: return new AppCmdFD();
		case AppCmdFE.CommandCode: return new AppCmdFE();
		case AppCmdFF.CommandCode: return new AppCmdFF();
		default: return null;
		}
	}
}
