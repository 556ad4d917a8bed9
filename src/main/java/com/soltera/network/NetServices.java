/*
 * Starts all networking on its own Looper thread. It builds a TCP bootstrap for the login server,
 * a TCP bootstrap for LAN devices and a UDP listener for broadcasts. It connects once to the
 * server and binds the UDP port, then blocks in Looper.loop. Device channels are opened later on
 * demand, and Handler4Server's reconnect task swaps the server channel through setChannel.
 */
package com.soltera.network;

import android.os.Looper;

import com.soltera.app.App;
import com.soltera.business.Lol;
import com.soltera.business.MyPreference;
import com.soltera.utils.ByteUtils;
import com.soltera.utils.Utils;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.DefaultChannelPipeline;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictor;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.oio.OioDatagramChannelFactory;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timer;

public class NetServices implements Runnable {

	private ClientBootstrap bootstrapS;
	private ClientBootstrap bootstrapC;
	// 登录服务器的管道通道
	private Channel channel;
	/**
	 * One static timer is shared by the idle handlers of all pipelines.
	 */
	private static Timer trigger = new HashedWheelTimer();

	private ChannelPipelineFactory factoryDevices;
	private ConnectionlessBootstrap bootstrapUdp;
	private String	TAG = "NetServices";
	/**
	 * A single static instance is added to every device pipeline, so all device channels share it.
	 */
	public static ChannelHandler linkStateC = new LinkState4Client() ;
	
	@Override
	public void run() {
		Looper.prepare();

		bootstrapS = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));

		ChannelPipelineFactory factoryServer = new ChannelPipelineFactory() {
			// Handlers are created once per factory, so every server channel reuses the same
			// Handler4Server and its retry and uptime state survives reconnects. READER_IDLE fires
			// after 60 s without data.
			private final ChannelHandler idleState = new IdleStateHandler(trigger, 60, 0, 0);
			private final ChannelHandler linkState = new LinkState4Server();
			private final ChannelHandler decoder = new Decoder4Server();
			private final ChannelHandler handler = new Handler4Server(bootstrapS);

			@Override
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = new DefaultChannelPipeline();
				pipeline.addLast("idleStateS", idleState);
				pipeline.addLast("linkStateS", linkState);
				pipeline.addLast("decoderS", decoder);
				pipeline.addLast("handlerS", handler);

				return pipeline;
			}
		};

		bootstrapS.setPipelineFactory(factoryServer);
		bootstrapS.setOption("tcpNoDelay", true);
		bootstrapS.setOption("keepAlive", true);
		bootstrapS.setOption("connectTimeout", 20000);
		bootstrapS.setOption("receiveBufferSize", 1048576);
		bootstrapS.setOption("receiveBufferSizePredictor",new FixedReceiveBufferSizePredictor(1048576));
		
		int lastISP =  MyPreference.getLastISP(App.mContext);
		String lastIP =  MyPreference.getLastIP(App.mContext);
		Lol.e(TAG, "最有一次保存的IP地址："+lastIP);
		Utils.printIspName(lastISP);
		// The saved server from saveCurrServer replaces the defaults only when both saved values
		// pass this check; otherwise App.srvIP and srvISP keep their values.
		if (lastISP!=99 && !lastIP.equals("")){
			App.srvISP = lastISP;
			App.srvIP = lastIP;
		}

		// Connect is asynchronous; the channel is returned at once, so isServerReachable may be
		// false until it completes.
		channel = bootstrapS.connect(
				new InetSocketAddress(App.srvIP, App.srvPort)).getChannel();
		
		// 连接设备
		bootstrapC = new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		factoryDevices = new ChannelPipelineFactory() {
			// Device links: reader idle after 65 s, writer idle after 30 s, no all-idle timeout.
			private final ChannelHandler idleStateC = new IdleStateHandler(trigger, 65, 30, 0);
			private final ChannelHandler decodeC = new Decoder4Devices();
			private final ChannelHandler handlerC = new Handler4Devices(bootstrapC);
			
			@Override
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = new DefaultChannelPipeline();
				pipeline.addLast("idleStateC", idleStateC);
				pipeline.addLast("linkStateC", linkStateC);
				pipeline.addLast("decoderC", decodeC);
				pipeline.addLast("handlerC", handlerC);
		
				return pipeline;
			}
		};
		
		bootstrapC.setPipelineFactory(factoryDevices);
		bootstrapC.setOption("tcpNoDelay", true);
		bootstrapC.setOption("keepAlive", true);
		bootstrapC.setOption("connectTimeout", 20000);
		bootstrapC.setOption("receiveBufferSize", 1048576);
		bootstrapC.setOption("receiveBufferSizePredictor",new FixedReceiveBufferSizePredictor(1048576));
		
		// 接收UDP广播包
		bootstrapUdp = new ConnectionlessBootstrap(new OioDatagramChannelFactory(Executors.newCachedThreadPool()));
		bootstrapUdp.setOption("tcpNoDelay", true);
		bootstrapUdp.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() throws Exception {
				ChannelPipeline pipeline = new DefaultChannelPipeline();
				pipeline.addLast("decoderU", new Decoder4UdpServ());
				pipeline.addLast("handlerU", new Handler4UdpServ());
				return pipeline;
			}
		});
		// Listens on App.udpPort on all local interfaces.
		bootstrapUdp.bind(new InetSocketAddress(App.udpPort));
		Lol.w(TAG, "UDP服务启动完成，监听端口："+App.udpPort);
		
		// Blocks for the life of the thread, so run never returns normally.
		android.os.Looper.loop();
	}

	/**
	 * Needs run to have built bootstrapC first; the returned channel may still be connecting.
	 */
	public Channel makeLanChannel(InetSocketAddress inet) {
		return bootstrapC.connect(inet).getChannel();
	}

	public void sendMsgToServer(byte[] b) {
		// Writes are dropped silently when no server channel exists. The log follows queuing the
		// write, not its completion.
		if (channel != null) {			
			channel.write(ChannelBuffers.wrappedBuffer(b));
			Lol.i(TAG, "向服务器发送成功,长度："+b.length);
		}
	}

	public void sendMsgToDevices(byte[] pktRaw, LanInfo li) {
		Channel channel = li.getChannel();
		Lol.i(TAG, "向设备发送成功,长度："+pktRaw.length);

		byte[]	devKey = li.getDevKey();
		// The whole packet passes through computeHash with the per-device key before writing; li
		// must carry a channel.
		byte[]  pktData = ByteUtils.computeHash(pktRaw, devKey);
		Lol.i(TAG, "向设备发送指令内容："+ByteUtils.getHexString(pktData));
		channel.write(ChannelBuffers.wrappedBuffer(pktData));
	}

	public boolean isServerReachable() {
		// 查看管道对象不为空，而且状态是连接上的
		return (channel != null) && channel.isConnected();
	}
	
	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	
}
