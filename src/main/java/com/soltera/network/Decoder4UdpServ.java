/*
 * Frames device command packets received over UDP, using the same layout as the TCP device
 * decoder: two 0xFF header bytes and a one-byte total length at UdpProtocal.ProtoLenPos. Unlike
 * the TCP decoders, a short packet is discarded instead of kept for completion.
 */
package com.soltera.network;

import com.soltera.business.Lol;
import com.soltera.protocol.udpserv.UdpProtocal;
import com.soltera.utils.ByteUtils;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * 功能：用于UDP接收的设备指令包解码<br/>
 * */
public class Decoder4UdpServ extends FrameDecoder {
	private static String TAG = "Decoder4UdpServ";
	
	@Override
	protected byte[] decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		byte[] decoded = null;
		int readebleBytes = buffer.readableBytes();
		Lol.i(TAG, "从网络读取的字节数是："+readebleBytes);
		// A datagram shorter than FixHeaderLen is left in the buffer and null is returned.
		if(readebleBytes >= UdpProtocal.FixHeaderLen) {
			// 包头为两个0xFF
			if(buffer.getByte(buffer.readerIndex())==-1
					&&buffer.getByte(buffer.readerIndex()+1)==-1) {
				byte[] lenBuff = new byte[4];
				// One byte is copied, so the declared length is at most 255.
				buffer.getBytes(buffer.readerIndex()+UdpProtocal.ProtoLenPos, lenBuff, 0, 1);
				int protoLen = ByteUtils.getUByte(lenBuff,0);
				// 判断缓冲中是否有足够的字节（协议定义的长度），否则提示协议定义长度，和缓冲长度，
				// 并清除缓存：UDP包不会续传，残缺的包不能与下一个包拼接
				if(protoLen < UdpProtocal.FixHeaderLen) {
					Lol.e(TAG, "从网络读取到协议长度异常的包，协议长："+protoLen
							+"缓存："+readebleBytes);
					buffer.clear();
				} else if(readebleBytes<protoLen) {
					Lol.e(TAG, "decode从缓存中数据长度不够，协议长："+protoLen
							+"缓存："+readebleBytes);
					buffer.clear();
				} else {/*readebleBytes>=protoLen*/
					decoded = new byte[protoLen];
					buffer.readBytes(decoded, 0, protoLen);
					// The command code is the unsigned byte at offset 10 of the frame; here it is
					// read only for logging.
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

}//public class Decoder4UdpServ extends FrameDecoder
