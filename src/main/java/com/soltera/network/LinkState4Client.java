/*
 * Reacts to Netty idle events on device connections. A read timeout closes the channel, and a
 * write timeout sends a keepalive to the device bound to that channel. An all-idle event is only
 * logged.
 */
package com.soltera.network;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.dev.DevCmdNo00;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

/**
 * 设备连接的空闲处理。一个实例被所有设备管道共用，所以不保存任何状态。
 */
public class LinkState4Client extends IdleStateAwareChannelHandler {

	private static final String TAG = "LinkState4Client";

	public LinkState4Client() {

	}

	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
		if (e.getState() == IdleState.READER_IDLE) {
			Lol.e(TAG, "读，设备心跳包空闲,关闭到设备连接！");
			// 关闭后由Handler4Devices.channelClosed清除密钥、重连并通知界面
			e.getChannel().close();
		} else if (e.getState() == IdleState.WRITER_IDLE) {
			Lol.w(TAG, "写，设备心跳包空闲，发送保活包！");
			// 保活包为无内容的0x00指令，按该设备的密钥计算校验和
			LanInfo li = null;
			// The devList lock is held only for the search, and the send happens after it is
			// released, so the send never runs while other threads wait on the list.
			synchronized (App.devList) {
				for (Devices dev : App.devList) {
					LanInfo l = dev.getLaninfo();
					if (l != null && l.getChannelId() == e.getChannel().getId()) {
						li = l;
						break;
					}
				}
			}
			// When no device is bound to this channel, no keepalive is sent.
			if (li != null) {
				App.netServices.sendMsgToDevices(new DevCmdNo00().composeProto(), li);
			}
		} else if (e.getState() == IdleState.ALL_IDLE) {
			Lol.w(TAG, "设备连接所有心跳空闲！");
		}
	}

}
