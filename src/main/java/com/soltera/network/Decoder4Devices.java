/*
 * Splits a device TCP byte stream into frames for Netty: each frame starts with two 0xFF bytes and
 * carries its total length in one unsigned byte at DevProtocal.ProtoLenPos. decode returns null to
 * wait for more bytes, or returns a complete frame copied out of the buffer, which FrameDecoder
 * passes to the next handler. Malformed input is dropped by clearing the whole buffer.
 * isCheckSumRight compares a received frame's checksum with one recomputed using the peer's key.
 */
package com.soltera.network;

import com.soltera.business.Lol;
import com.soltera.protocol.dev.DevProtocal;
import com.soltera.utils.ByteUtils;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class Decoder4Devices extends FrameDecoder {
	private static final String TAG = "Decoder4Devices";
	
	@Override
	protected byte[] decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		byte[] decoded=null;
		int readebleBytes = buffer.readableBytes();
		// With fewer than FixHeaderLen bytes, null is returned and FrameDecoder calls decode again
		// when more data arrives.
		if(readebleBytes >= DevProtocal.FixHeaderLen) {
			// 包头为两个0xFF
			if(buffer.getByte(buffer.readerIndex())==-1
					&&buffer.getByte(buffer.readerIndex()+1)==-1) {
				byte[] lenBuff = new byte[4];
				// Only one byte is copied into the four-byte array, so the declared length is 0 to
				// 255.
				buffer.getBytes(buffer.readerIndex()+DevProtocal.ProtoLenPos, lenBuff, 0, 1);
				int protoLen = ByteUtils.getUByte(lenBuff,0);
				// 判断缓冲中是否有足够的字节（协议定义的长度），否则提示协议定义长度，和缓冲长度
				if(protoLen < DevProtocal.FixHeaderLen) {
					Lol.e(TAG, "从网络读取到协议长度异常的包，协议长："+protoLen
							+"缓存："+readebleBytes);
					buffer.clear();
				} else if(readebleBytes<protoLen) {
					Lol.i(TAG, "decode从缓存中数据长度不够，协议长："+protoLen
							+"缓存："+readebleBytes);
				} else {/*readebleBytes>=protoLen*/
					decoded = new byte[protoLen];
					// readBytes advances the reader index past this frame, so any following bytes
					// start the next decode call.
					buffer.readBytes(decoded, 0, protoLen);
					int cmdCode = ByteUtils.getUByte(decoded, 10);
					Lol.i(TAG, "收到设备数据包，指令号："+cmdCode);
					Lol.i(TAG, "收到设备指令内容："+ByteUtils.getHexString(decoded));
				} // if(readebleBytes<protoLen)
			} else {/* 接收到非本协议的异常包，做异常处理 */
				Lol.e(TAG, "从网络读取到非本协议的异常包！");
				buffer.clear(); // TODO 暂时清除缓存，以后要对异常数据包进行研究，以便确定合适的处理方法
			}
		} // if(readebleBytes >= FixHeaderLen)
		return decoded;
	}

	/**
	 * 功能：校验接收到的协议包的校验和，校验不通返回false<br/>
	 * 参数：<br/>
	 * byte[]：需要校验的字节数组
	 * devKey：校验用的密钥，是另一端发过来的
	 * */
	private boolean isCheckSumRight(byte[] decoded,byte[] devKey) {
		// The checksum is the four bytes at offsets 6 to 9; the recomputed hash is read at the
		// same offsets and both are compared as ints.
		byte[] checksum1 = ByteUtils.getSubArray(decoded, 6, 4);
		Lol.i(TAG, "check sum1: "+ByteUtils.getHexString(checksum1));
		byte[] new_decoded = ByteUtils.computeHash(decoded,
				devKey);
		byte[] checksum2 = ByteUtils.getSubArray(new_decoded, 6, 4);
		Lol.i(TAG, "check sum2: "+ByteUtils.getHexString(checksum2));
		return ByteUtils.getInt(checksum1, 0)==ByteUtils.getInt(checksum2, 0);
	}//private boolean isCheckSumRight(byte[] decoded,byte[] devKey)

}//public class Decoder4Devices extends FrameDecoder
