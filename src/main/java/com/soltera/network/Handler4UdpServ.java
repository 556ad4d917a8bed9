/*
 * Receives UDP broadcasts that the preceding decoder has already turned into byte arrays. Each one
 * is parsed into a single UdpProtocal and passed to DevListMaker.
 */
package com.soltera.network;

import com.soltera.business.Lol;
import com.soltera.protocol.udpserv.UdpProtocal;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class Handler4UdpServ extends SimpleChannelUpstreamHandler {
	
	private final static String	TAG = "Handler4UdpServ";
	
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {		
		
		Lol.w(TAG, "收到一个完整UDP广播数据，源地址："+e.getRemoteAddress());
		byte[]	protoBuff = (byte[])e.getMessage();
		// Datagrams that fail to parse come back as null and are dropped without further notice.
		UdpProtocal	udpProtocal = UdpProtocal.decomposeProto(protoBuff);
		if (udpProtocal != null)
			DevListMaker.handleUdpCmd(udpProtocal);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		// Errors are only logged; the channel is not closed, so listening continues.
		Lol.e(TAG, "exceptionCaught");
	
	}
	
	
}
