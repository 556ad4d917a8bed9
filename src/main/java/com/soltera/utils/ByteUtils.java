package com.soltera.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * 字节数组工具类。多字节整数一律按小端（低字节在前）存取，字符串一律按UTF-8编码。
 */
public final class ByteUtils {
	/** 内部密钥的种子，App启动时由它算出App.innerKey */
	public static final String innerStr = "soltera.inner.key";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteUtils() {
	}

	/** 从src的srcPos起拷贝len个字节到dst的dstPos处 */
	public static void copyArray(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/** 字符串转为UTF-8字节 */
	public static byte[] putString(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** UTF-8字节转为字符串，空数组得到"" */
	public static String getString(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	/** 读取无符号字节，0..255 */
	public static int getUByte(byte[] b, int idx) {
		return b[idx] & 0xFF;
	}

	/** 写入一个字节，注意参数顺序：数组、值、下标 */
	public static void putUByte(byte[] b, int value, int idx) {
		b[idx] = (byte) value;
	}

	/** 读取小端无符号短整数，0..65535 */
	public static int getUShort(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	/** 写入小端短整数（2字节） */
	public static void putUShort(byte[] b, int value, int off) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
	}

	/** 读取小端有符号整数（4字节） */
	public static int getInt(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8)
				| ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
	}

	/** 写入小端整数（4字节） */
	public static void putInt(byte[] b, int value, int off) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
		b[off + 2] = (byte) (value >> 16);
		b[off + 3] = (byte) (value >> 24);
	}

	/** 按列表顺序把各个字节数组首尾相连 */
	public static byte[] toArray(List<byte[]> list) {
		int len = 0;
		for (byte[] b : list) {
			len += b.length;
		}
		byte[] ret = new byte[len];
		int pos = 0;
		for (byte[] b : list) {
			System.arraycopy(b, 0, ret, pos, b.length);
			pos += b.length;
		}
		return ret;
	}

	/** 取子数组（新拷贝），len<=0时返回空数组 */
	public static byte[] getSubArray(byte[] src, int off, int len) {
		if (len <= 0) {
			return new byte[0];
		}
		byte[] ret = new byte[len];
		System.arraycopy(src, off, ret, 0, len);
		return ret;
	}

	/** 大写十六进制串，无分隔符，如"00A1FF" */
	public static String getHexString(byte[] b) {
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			c[i * 2] = HEX[(b[i] >> 4) & 0x0F];
			c[i * 2 + 1] = HEX[b[i] & 0x0F];
		}
		return new String(c);
	}

	/** 十六进制串（大小写均可，无分隔符）转为字节数组，是getHexString的逆操作 */
	public static byte[] getBytesByHex(String hex) {
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/** 日志用的十六进制串，字节间以空格分隔，如"AA AA 01" */
	public static String printHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** 4字节IP地址转为点分十进制串，b[0]在前 */
	public static String getIpString(byte[] b) {
		return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
	}

	/**
	 * 计算设备协议包的校验和：取（第6..9字节清零后的包 + key）的MD5前4字节，写入返回包的第6..9字节。
	 * 返回新数组，原包不变；key为null时按空密钥计算。
	 */
	public static byte[] computeHash(byte[] frame, byte[] key) {
		byte[] ret = frame.clone();
		ret[6] = 0;
		ret[7] = 0;
		ret[8] = 0;
		ret[9] = 0;
		MessageDigest md = md5();
		md.update(ret);
		if (key != null) {
			md.update(key);
		}
		System.arraycopy(md.digest(), 0, ret, 6, 4);
		return ret;
	}

	/** 字符串（UTF-8）的16字节MD5 */
	public static byte[] getMD5Array(String s) {
		return md5().digest(putString(s));
	}

	/** 字符串（UTF-8）的MD5，32位小写十六进制 */
	public static String getMD5HexStr(String s) {
		return getHexString(getMD5Array(s)).toLowerCase(Locale.ROOT);
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
