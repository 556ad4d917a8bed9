/*
 * Reacts to idle events from the IdleStateHandler placed ahead of it in the server pipeline.
 * NetServices configures only a 60 s reader timeout there, so READER_IDLE is the case that acts.
 */
package com.soltera.network;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.protocol.app.AppCmd43;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public class LinkState4Server extends IdleStateAwareChannelHandler {

	private String TAG = "LinkState4Server";
	
	public LinkState4Server() {
		
	}
	
	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
		if (e.getState() == IdleState.READER_IDLE) {
			Lol.e(TAG, "读，服务器心跳包空闲,关闭到服务器连接！");
			// 闲置时间太长, 则关闭连接
			e.getChannel().close();
			App.observableAppCmd.setAppCmd(new AppCmd43());
		} else if (e.getState() == IdleState.WRITER_IDLE) {
			Lol.w(TAG, "写，服务器心跳包空闲！");

		} else if (e.getState() == IdleState.ALL_IDLE) {
			Lol.w(TAG, "服务器连接所有心跳空闲！");
		}
	}

}
