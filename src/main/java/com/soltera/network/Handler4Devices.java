/*
 * Netty upstream handler for the TCP links to LAN devices; it shares App.devList with the rest of
 * the program and locks it for every lookup or update. Decoded frames are parsed into device
 * commands, and key, device-list and single-device messages update that shared state and are
 * republished as app commands through App.observableAppCmd. When a channel closes, its device's
 * key is cleared and a timer task reconnects to the device's LAN address, rebinding the device to
 * the new channel ID. Errors close the channel, which leads into the same close-and-reconnect
 * path.
 */
package com.soltera.network;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd05;
import com.soltera.protocol.app.AppCmd09;
import com.soltera.protocol.app.AppCmd43;
import com.soltera.protocol.dev.DevCmdNo00;
import com.soltera.protocol.dev.DevCmdNo02;
import com.soltera.protocol.dev.DevCmdNo0A;
import com.soltera.protocol.dev.DevCmdNo0B;
import com.soltera.protocol.dev.DevProtocal;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.TimerTask;

/**
 * 功能：处理设备发来的指令，决定最终执行内容<br/>
 *
 * 参数：App.srvIP必须已经赋好值 <br/>
 * */
public class Handler4Devices extends SimpleChannelUpstreamHandler {
    private static final String TAG = "Handler4Devices";
	/** 用于在连接关闭后定时执行重连任务 */
	private HashedWheelTimer timer = new HashedWheelTimer();
    /** 首次连接成功的时间，连接失败时重置为-1 */
    private long startTime = -1;
    /**用于建立到设备的连接*/
    private ClientBootstrap bootstrap;

    public Handler4Devices(ClientBootstrap bootstrap) {
    	this.bootstrap = bootstrap;
    }

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
    	int chId = ctx.getChannel().getId();
        println("Closed from Dev for Channel ID: "+chId
                +", Sleeping for: " + App.timeReConnInterval + "s");
    	if(e.getChannel().isOpen()) e.getChannel().close();
    	synchronized (App.devList) {
    		// Clearing drops the key received on the old connection; messageReceived stores a new
    		// one when command 00 arrives.
    		Devices dev = findDevByChId(App.devList, chId);
    		if(dev != null) dev.getLaninfo().setDevKey(null);
		}
    	// The delay is App.timeReConnInterval in milliseconds; the task carries the closed channel
    	// ID because the device record still holds it until the reconnect replaces it.
    	timer.newTimeout(new Task4Reconnect(chId), App.timeReConnInterval, TimeUnit.MILLISECONDS);
    	// AppCmd43 is published on both close and connect.
    	App.observableAppCmd.setAppCmd(new AppCmd43());
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// startTime is set only while negative, so reconnects keep the original uptime base until
		// a ConnectException resets it.
		if(startTime < 0){
            startTime = System.currentTimeMillis();
        }
        synchronized (App.devList) {
        	Devices dev = findDevByChId(App.devList, ctx.getChannel().getId());
        	if(dev!=null && dev.getNetinfo()!=null)
            println("Connected to Dev: "+dev.getNetinfo().getDevip());
		}
		App.observableAppCmd.setAppCmd(new AppCmd43());
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		byte[] protoBuff = (byte[]) e.getMessage();
		// decomposeProto returns null for frames it cannot parse; those are ignored.
		DevProtocal devProtocal = DevProtocal.decomposeProto(protoBuff);
		if(devProtocal!=null) {
			int cmdCode = devProtocal.getCmdCodeInt();
			Lol.i(TAG, "收到设备发来的指令，指令号："+cmdCode+", Channel ID: "+ctx.getChannel().getId());
			if(cmdCode==DevCmdNo00.CommandCode) {
				// 记录设备发来的密钥
				synchronized (App.devList) {
					Devices dev = findDevByChId(App.devList,
							ctx.getChannel().getId());
					// An unknown channel returns from the whole method; the later checks could not
					// match command 00 anyway.
					if(dev==null) return;
					dev.getLaninfo().setDevKey(((DevCmdNo00)devProtocal).getKeys());
				}
			}
			if(cmdCode==DevCmdNo02.CommandCode) {
				ArrayList<Devices> devList = ((DevCmdNo02) devProtocal).getDevList();
				if(devList==null) return;
				AppCmd05 appCmd05 = new AppCmd05();
				appCmd05.setDevList(devList);
				// The list is passed to DevListMaker.handelAppCmds with false, then the same
				// AppCmd05 object is published.
				DevListMaker.handelAppCmds(appCmd05,false);
				App.observableAppCmd.setAppCmd(appCmd05);
				
			}
			// Commands 0A and 0B both carry one device and are handled alike, wrapped in an
			// AppCmd09.
			if(cmdCode==DevCmdNo0A.CommandCode||cmdCode==DevCmdNo0B.CommandCode) {
				Devices dev = null;
				if(cmdCode==DevCmdNo0A.CommandCode)
				dev = ((DevCmdNo0A) devProtocal).getDev();
				if(cmdCode==DevCmdNo0B.CommandCode)
				dev = ((DevCmdNo0B) devProtocal).getDev();
				if(dev!=null) {
					AppCmd09 appCmd09 = new AppCmd09();
					appCmd09.setDev(dev);
					DevListMaker.handelAppCmds(appCmd09, false);
					App.observableAppCmd.setAppCmd(appCmd09);
				}
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		Throwable cause = e.getCause();
		if (cause instanceof ConnectException) {
            // Resetting startTime makes println report the device as down until the next
            // successful connect.
            startTime = -1;
            println("TCP ConnectException ");
        } else if(cause instanceof UnresolvedAddressException) {
        	println("UnresolvedAddressException.");
        	// After an unresolved address, the bootstrap's default target becomes App.srvIP and
        	// App.srvPort; connects that pass their own address are not affected.
        	bootstrap.setOption("remoteAddress", new InetSocketAddress(
					App.srvIP, App.srvPort));
        } else if(cause instanceof ReadTimeoutException) {
        	println("TCP ReadTimeoutException.");
        } else if(cause instanceof SocketException){
        	println("TCP SocketException.");
        } else {
            println("Other TCP Exception.");
            cause.printStackTrace();
        }
        // Closing fires channelClosed, which schedules the reconnect.
        if(ctx.getChannel().isOpen()) {
	    	ctx.getChannel().close();
        }
	}	
	
    void println(String msg) {
        if (startTime < 0) {
            System.err.format("[DEVICE IS DOWN] %s%n", msg);
        } else {
        	// Uptime is whole seconds in a five-wide field: a start 65,400 ms ago prints [UPTIME:
        	// 65s].
        	System.err.format("[UPTIME: %5ds] %s%n", (System.currentTimeMillis() - startTime) / 1000, msg);
        }
    }
    
    /** 按通道ID在设备列表中查找设备，找不到返回null */
    private Devices findDevByChId(List<Devices> list,int chId) {
    	// Linear scan returning the first device whose LanInfo has this channel ID; devices
    	// without LanInfo are skipped. Every caller here holds the App.devList lock during the
    	// scan.
    	Iterator<Devices> itN = list.iterator();
    	Devices dev = null;
		while(itN.hasNext()) {
			dev = itN.next();
			LanInfo li = dev.getLaninfo();
			if(li==null) continue;
			if(li.getChannelId() == chId) return dev;
		}
    	return null;
    }
    
	/**
	 * 功能：用于连接关闭后启动重连任务。
	 * 在channelClosed()中被执行 <br/>
	 * 参数：<br/>
	 * 1.已关闭连接的通道ID<br/>
	 * */
	public class Task4Reconnect implements TimerTask {
		/**
		 * ID of the closed channel, used to find the device whose LanInfo still records it.
		 */
		private int chId;

		public Task4Reconnect(int chId) {
			this.chId = chId;
		}

		@Override
		public void run(Timeout timeout) throws Exception {
			// The lock is held through connect and rebinding, so no other lookup sees the device
			// between the old and new channel IDs.
			synchronized (App.devList) {
				Devices dev = findDevByChId(App.devList, chId);
				// A device that was removed or has no network info is not reconnected.
				if(dev==null||dev.getNetinfo()==null)return;
				String rIp = dev.getNetinfo().getDevip();
				Lol.i(TAG, "Begin a reconnect device task to: "+rIp);
				println("Reconnecting to Dev: "+rIp);
				InetSocketAddress inet = new InetSocketAddress(rIp,
						dev.getLanPort());
				// 异步重新连接设备
				Channel ch = bootstrap.connect(inet).getChannel();
				// 更新设备的通道及通道ID
				dev.getLaninfo().setChannel(ch);
				// Storing the new ID lets later events on the new channel, including a further
				// close if this connect fails, find this device.
				dev.getLaninfo().setChannelId(ch.getId());
			}
		}

	}//public class Task4Reconnect implements TimerTask
    
}
