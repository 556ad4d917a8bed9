/*
 * Keeps the TCP link to the login server alive and dispatches what it receives. Each incoming
 * frame is split into protocol packets. Packets with command 0x01 and 0xFF can change the target
 * server, send a new login, or send the user back to the login screen; every other packet is
 * published to App.observableAppCmd. Any close of the channel schedules a Task4Reconnect, which
 * reads App.srvIP and App.srvPort at that moment. Rewriting those statics and then closing the
 * channel is therefore how the handler moves to another server.
 */
package com.soltera.network;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.activity.LoginActivity;
import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.json.objects.ServerInfo;
import com.soltera.listitem.ItemUserDropDown;
import com.soltera.protocol.app.AppCmd01;
import com.soltera.protocol.app.AppCmd02;
import com.soltera.protocol.app.AppCmdFF;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.utils.Utils;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.ReadTimeoutException;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.TimerTask;

public class Handler4Server extends SimpleChannelUpstreamHandler {
	
	private final static String	TAG = "Handler4Server";
	/**
	 * Timer owned by this handler; it runs only the delayed reconnect tasks.
	 */
	private HashedWheelTimer timer = new HashedWheelTimer();
	/**
	 * A value of -1 means no successful connect since start or since the last ConnectException;
	 * println uses it to pick the log prefix.
	 */
	private long startTime = -1;
	private ClientBootstrap bootstrap;
	private int maxRetryTimes = 5;
	/**
	 * Counts reconnect attempts since the last successful connect; channelConnected resets it and
	 * Task4Reconnect increments it.
	 */
	private int retryTimes = 0;

	public Handler4Server(ClientBootstrap bootstrap) {
		this.bootstrap = bootstrap;
	}

	/**
	 * Built fresh on each call, so changes made by handleAppCmd01 or Task4Reconnect apply to the
	 * next connect.
	 */
	InetSocketAddress getRemoteAddress() {
		return new InetSocketAddress(App.srvIP, App.srvPort);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
		if (e.getChannel().isOpen()) {
			e.getChannel().close();
		}
		this.println("Closed from server: " + this.getRemoteAddress() + ", Sleeping for: " + App.timeReConnInterval + "ms");
		// Every close schedules exactly one reconnect, whether the server dropped, an idle timeout
		// fired or handleAppCmd01 switched servers. The delay is read now, so the 2000 ms set by
		// handleAppCmd01 applies only to later closes.
		this.timer.newTimeout(new Task4Reconnect(), App.timeReConnInterval, TimeUnit.MILLISECONDS);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// Set only on the first connect after a reset, so the uptime shown by println spans
		// reconnects that did not hit a ConnectException.
		if (this.startTime < 0) {
			this.startTime = System.currentTimeMillis();
		}		
		retryTimes = 0;
		this.println("Connected to: " + this.getRemoteAddress());
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		Lol.w(TAG, "收到来自服务器端一个完整数据！");
		// The NetServices pipeline puts Decoder4Server ahead of this handler, so the message
		// arrives as one complete byte array.
		byte[] protoBuff = (byte[]) e.getMessage();
		// One frame may carry several packets; they are handled in order.
		ArrayList<AppProtocal> pktList = AppProtocal.decomposeProto(protoBuff);
		
		for (int i=0; i<pktList.size(); i++) {		
			AppProtocal	appProtocal = pktList.get(i);
			int cmdCode = appProtocal.getCmdCodeInt();
			Lol.i(TAG, "收到服务器发来的指令，指令号：" +Integer.toHexString(cmdCode));
			
			// A 0x01 packet ends processing of the remaining packets
			if (cmdCode == 0x01) {
				// Besides stopping the loop, the 0x01 packet is never published to observers,
				// because handleAppCmd01 may already have closed the channel.
				handleAppCmd01(appProtocal, e);
				break;
			}

			if (cmdCode == 0xFF) {
				int expCode = handleAppCmdFF(appProtocal);
				Lol.w(TAG, "收到服务器发来的指令，指令号FF后。expCode:" +(expCode));
				// Code 8 silently logs in again with the stored default user; the packet and any
				// later ones in the frame are not published.
				if (expCode == 8) {
					handleExpCode08();
					return;
				}
				// Codes 109, 622 and 623 end processing only when a logged-in user was redirected;
				// if not logged in, the packet falls through and is published like any other.
				if (Utils.isInIntArray(expCode, new int[]{109, 622, 623}) && handleExpCode622()) {
					return;
				}
			}

			// The listed commands also update the device list before publishing; there is no
			// default case.
			switch (cmdCode) {
				case 0x03:
				case 0x05:
				case 0x09:
				case 0x0D:
				case 0x0F:
				case 0x11:
				case 0x13:
				case 0x27:
				case 0x29:
				case 0x2D:
				case 0x2F:
				case 0x31:
				case 0x33:
				case 0x35:
				case 0x45:
				case 0xFC:
					DevListMaker.handelAppCmds(appProtocal, true);
			}
			App.observableAppCmd.setAppCmd(appProtocal);
		}
	}

	/**
	 * Sets App.isBackDeny in every case; returns true only when it actually reset the user and
	 * opened the login screen.
	 */
	private boolean handleExpCode622() {
		boolean ret = true;
		App.isBackDeny = true;
		if (App.isLogin){
			unSetDefUser();
			goRelogin();
		}else{
			ret = false;
		}
		return ret;
	}

	private void goRelogin() {
		Intent intent = new Intent();
		// NEW_TASK is needed because the activity is started from App.mContext rather than from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(App.mContext, LoginActivity.class);
		App.mContext.startActivity(intent);
		App.cleanact();
	}
	

	private void unSetDefUser() {
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setPrettyPrinting()
				.create();
		Type Type_UserInfoList_json = new TypeToken<ArrayList<ItemUserDropDown>>() {
		}.getType();
		
		String userList_Json = MyPreference.getUserList(App.mContext);
		ArrayList<ItemUserDropDown> userList = gson.fromJson(userList_Json,	Type_UserInfoList_json);
		ItemUserDropDown udd;
		Iterator<ItemUserDropDown> i = userList.iterator();
		while (i.hasNext()) {
			udd = i.next();
			if (udd.isDef()){
				udd.setLast(true);
			}
			udd.setDef(false);
		}

		userList_Json = gson.toJson(userList);
		MyPreference.setUserList(App.mContext, userList_Json);
	}	

	private void handleExpCode08() {
		ItemUserDropDown	iu = MyPreference.getDefUser();
		if (iu != null && iu.getUser()!=null && iu.getPass()!=null) {	
			// The user name is suffixed with App.oemNo; nothing is sent unless a default user with
			// both name and password is stored.
			new AppCmd02().send(iu.getUser()+App.oemNo, iu.getPass());
		}
	}

	/**
	 * Stores the key and user IP, always re-sends the login, then chooses a server once. After
	 * isIspReady is set, later 0x01 packets skip the selection.
	 */
	private void handleAppCmd01(AppProtocal	appProtocal,MessageEvent e) {
		AppCmd01	appCmd01 = (AppCmd01) appProtocal;
		App.initKey = appCmd01.getAppCmdJson01().getKey();
		App.userIp = appCmd01.getAppCmdJson01().getIp();
		Lol.i(TAG, "获取到新的 UserIP是: "+App.userIp);
		
		//	Found the suitable server IP Address , and reconnect to server;
		ArrayList<ServerInfo>	sis = appCmd01.getAppCmdJson01().getServers();
		boolean isValid = appCmd01.getAppCmdJson01().isIsvalid();
		Lol.i(TAG, "向服务器发送重新登录AppCmd02指令 : " + getRemoteAddress());
		ItemUserDropDown	iu = MyPreference.getDefUser();
		if (iu != null && iu.getUser()!=null && iu.getPass()!=null) {
			new AppCmd02().send(iu.getUser()+App.oemNo, iu.getPass());
		}
		
		if (!App.isIspReady) {
			int myIspId = Utils.getMyIspID(App.userIp);
			// The current server is kept when it is valid and its ISP matches the one derived from
			// the user IP, or when isSameIsp is false.
			if (isValid && (App.srvISP == myIspId || App.isSameIsp==false)) {
				App.isIspReady = true;
				App.timeReConnInterval = 2*1000;
				saveCurrServer();
			} else {
				// Otherwise the server for the user's ISP is taken from the list. If its IP
				// differs, the new address is stored and the channel is closed, so channelClosed
				// reconnects to it.
				ServerInfo	si = Utils.getServerFromList(myIspId, sis);
				if (! si.getIp().equals(App.srvIP)) {
					App.srvIP = si.getIp();
					App.srvISP = si.getIsp();
					App.srvPort = si.getAport();
					if (e.getChannel().isOpen()) {
						e.getChannel().close();
					}
				} else {
					App.isIspReady = true;
					App.timeReConnInterval = 2*1000;
					saveCurrServer();
				}
			}
		}
	}

	private int handleAppCmdFF(AppProtocal appProtocal) {
		AppCmdFF	appCmdFF 	= (AppCmdFF) appProtocal;
		return appCmdFF.getAppCmdJsonFF().getCode();
	}

	/**
	 * Every branch ends by closing the channel, which leads to channelClosed and a reconnect. Only
	 * a ConnectException resets startTime, so logs show the server as down.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		Throwable cause = e.getCause();
		if (cause instanceof ConnectException) {
			startTime = -1;
			this.println("TCP ConnectException ");
		} else if (cause instanceof UnresolvedAddressException) {
			this.println("UnresolvedAddressException.");
		} else if (cause instanceof ReadTimeoutException) {
			this.println("TCP ReadTimeoutException.");
		} else if (cause instanceof SocketException) {
			this.println("TCP SocketException.");
		}else {
			this.println("Other TCP Exception.");
			cause.printStackTrace();
		}
		if (ctx.getChannel().isOpen()) {
			ctx.getChannel().close();
		}
	}

	/**
	 * For example, 75 s after startTime the prefix reads "[UPTIME:    75s]", with the seconds
	 * padded to width 5.
	 */
	void println(String msg) {
		if (this.startTime < 0) {
			System.err.format("[SERVER IS DOWN] %s%n", msg);
		} else {
			System.err.format("[UPTIME: %5ds] %s%n",
					(System.currentTimeMillis() - this.startTime) / 1000, msg);
		}
	}
	
	/**
	 * NetServices.run reads these values at the next start and connects directly to this server.
	 */
	private void saveCurrServer() {
		MyPreference.setLastISP(App.mContext,App.srvISP);
		MyPreference.setLastIP(App.mContext,App.srvIP);
		Lol.e(TAG,"保存当前服务器IP地址："+App.srvIP);
	}
	

	public class Task4Reconnect implements TimerTask {

		public Task4Reconnect() {
		}

		@Override
		public void run(Timeout timeout) {
			// With maxRetryTimes at 5, attempts 1 to 5 use the current server and attempt 6 onward
			// use sosIP/sosPort. A later successful connect resets the count but leaves srvIP at
			// the fallback.
			retryTimes++;
			// Too many failed attempts: switch to the fallback server
			if (retryTimes>maxRetryTimes){
				App.srvIP = App.sosIP;
				App.srvPort = App.sosPort;	
			}
			Handler4Server.this.println("Reconnecting to Server: " + Handler4Server.this.getRemoteAddress());
			try {
				// The new channel replaces the one NetServices writes to; an exception thrown here
				// is only logged, and nothing reschedules from this method.
				App.netServices.setChannel(bootstrap.connect(getRemoteAddress()).getChannel());
			} catch (Exception e) {
				Lol.i(TAG, "Reconnect server exception! "+e.getCause());
			} 
		}
	}	
}
