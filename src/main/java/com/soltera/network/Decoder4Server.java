/*
 * Frames commands arriving from the server over TCP: a frame starts with two 0xAA bytes and holds
 * its total length as a four-byte int at AppProtocal.ProtoLenPos. Returning null leaves bytes
 * buffered until more arrive; a full frame is read out and handed on as a byte array; bad headers
 * or lengths discard the whole buffer.
 */
package com.soltera.network;

import com.soltera.business.Lol;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.ByteUtils;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * 功能：用于TCP接收解码服务器下发指令<br/>
 * */
public class Decoder4Server extends FrameDecoder{
	private static String TAG = "Decoder4Server";
	
	@Override
	protected byte[] decode(ChannelHandlerContext ctx, Channel channel,
			ChannelBuffer buffer) throws Exception {
		byte[] bs = null;
		int readebleBytes = buffer.readableBytes();
		Lol.i(TAG, "从网络读取的字节数是："+readebleBytes);
		// ProtoLenLastPos serves both as the minimum buffered size before the header is inspected
		// and as the smallest accepted frame length.
		if(readebleBytes >= AppProtocal.ProtoLenLastPos) {
			// 包头为两个0xAA
			if(buffer.getByte(buffer.readerIndex())==-86
					&&buffer.getByte(buffer.readerIndex()+1)==-86) {
				byte[] lenBuff = new byte[4];
				buffer.getBytes(buffer.readerIndex()+AppProtocal.ProtoLenPos, lenBuff, 0, 4);
				int protoLen = ByteUtils.getInt(lenBuff,0);
				// 判断缓冲中是否有足够的字节（协议定义的长度），否则提示协议定义长度，和缓冲长度
				if(protoLen < AppProtocal.ProtoLenLastPos) {
					Lol.e(TAG, "从网络读取到协议长度异常的包，协议长："+protoLen
							+"，缓存："+readebleBytes);
					buffer.clear();
				} else if(readebleBytes<protoLen) {
					Lol.e(TAG, "接收缓存中数据长度不够，协议长："+protoLen
							+"，缓存："+readebleBytes);
				} else {/*readebleBytes>=protoLen*/
					Lol.i(TAG, "接收缓存中数据长度足够，协议长："+protoLen
							+"，缓存："+readebleBytes);
					byte[] decoded = new byte[protoLen];
					buffer.readBytes(decoded, 0, protoLen);
					bs = decoded;
				} // if(readebleBytes<protoLen)
			} else {/* 接收到非本协议的异常包，做异常处理 */
				// The unrecognised bytes are read out only so they can be logged as hex before the
				// buffer is cleared.
				byte[] decoded = new byte[readebleBytes];
				buffer.readBytes(decoded, 0, readebleBytes);
				String exs = ByteUtils.printHexString(decoded);
				Lol.e(TAG, "从网络读取到非本协议的异常包:"+exs);
				buffer.clear(); // TODO 暂时清除缓存，以后要对异常数据包进行研究，以便确定合适的处理方法
			}
		}
		return bs;
	}

}
