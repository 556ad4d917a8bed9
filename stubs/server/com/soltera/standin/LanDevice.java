/*
 * Stand-in for a Wi-Fi device on the phone's LAN (a Wi-Fi switch or a control center with its
 * 2.4G sub-devices). It announces itself with UdpCmdNo01 to the app's UDP port, accepts the app's
 * TCP link at its own loopback address on the device port, sends DevCmdNo00 (its key) and
 * DevCmdNo02 (its devices), answers each DevCmdNo09 control with DevCmdNo0B (its new state) and
 * each keep-alive DevCmdNo00 with its key. Its frames carry ByteUtils.computeHash with its key,
 * as NetServices does for the app's frames. Listens only on this machine.
 */
package com.soltera.standin;

import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.network.Decoder4Devices;
import com.soltera.protocol.dev.DevCmdNo00;
import com.soltera.protocol.dev.DevCmdNo02;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.protocol.dev.DevCmdNo0A;
import com.soltera.protocol.dev.DevCmdNo0B;
import com.soltera.protocol.dev.DevProtocal;
import com.soltera.protocol.udpserv.UdpCmdNo01;
import com.soltera.utils.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * Usage: {@code new LanDevice("127.0.0.2", 220, apMac, key, self, subDevices...)}, {@code start()},
 * then {@code announce(App.udpPort)} once the app knows the device (its id "00"+MAC is in the
 * list the cloud sent); {@code stop()} at the end. self is the Wi-Fi device itself (id "00" + its
 * MAC, empty pid); with sub-devices it announces itself as a control center.
 */
public class LanDevice {

    private final String ip;
    private final int port;
    /** the phone's AP (BSSID) the device sits on, 12 hex characters */
    private final String apMacHex;
    private final byte[] key;
    /** self first, then the sub-devices: the device's own state */
    private final List<Devices> devs = new ArrayList<Devices>();
    private ServerBootstrap bootstrap;
    private final ChannelGroup channels = new DefaultChannelGroup("lan-standin");
    private CloudServer cloud;
    private int badSums;

    public LanDevice(String ip, int port, String apMac, byte[] key, Devices self, Devices... subDevices) {
        this.ip = ip;
        this.port = port;
        this.apMacHex = apMac;
        this.key = key;
        devs.add(self);
        devs.addAll(Arrays.asList(subDevices));
    }

    public void start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(() -> Channels.pipeline(new Decoder4Devices(), new Handler()));
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.tcpNoDelay", true);
        channels.add(bootstrap.bind(new InetSocketAddress(ip, port)));
    }

    public void stop() {
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    /** Sends one UdpCmdNo01 announcement to the app's UDP port on 127.0.0.1. */
    public void announce(int udpPort) throws IOException {
        Devices self = devs.get(0);
        UdpCmdNo01 u = new UdpCmdNo01() {
            @Override
            public byte[] composeCmdContent() {
                // UdpCmdNo01 only reads; the content is the fields in the order decomposeCmdContent reads them
                return ByteUtils.toArray(Arrays.asList(devMac, devType, devIp, apMac, isCenter));
            }
        };
        u.devMac = ByteUtils.getBytesByHex(getMac());
        u.devType[0] = (byte) self.getType();
        u.devIp = InetAddress.getByName(ip).getAddress();
        u.apMac = ByteUtils.getBytesByHex(apMacHex);
        u.isCenter[0] = (byte) (devs.size() > 1 ? 1 : 0);
        byte[] b = u.composeProto();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), udpPort));
        }
    }

    /**
     * Registers with the cloud stand-in as a real device does over its own link: the cloud gets
     * its state and LAN address, and passes on the controls the app sends through the cloud.
     */
    public void reportTo(CloudServer cloud) {
        this.cloud = cloud;
        for (Devices d : getDevices()) {
            cloud.deviceReport(d, d == devs.get(0) ? getNetinfo() : null, d == devs.get(0) ? this : null);
        }
    }

    /** The LAN address the device has: id, AP MAC, IP, control center or not */
    public DevExtraInfo getNetinfo() {
        DevExtraInfo ni = new DevExtraInfo();
        ni.setId(devs.get(0).getId());
        ni.setApmac(apMacHex);
        ni.setDevip(ip);
        ni.setIscenter(devs.size() > 1);
        return ni;
    }

    /** The MAC: the id without its 1-byte type prefix */
    public String getMac() {
        return devs.get(0).getId().substring(2);
    }

    /** The device's own state (self first); do not modify */
    public synchronized List<Devices> getDevices() {
        return Collections.unmodifiableList(new ArrayList<Devices>(devs));
    }

    /** True while the app holds a TCP link to the device */
    public boolean isLinked() {
        for (Channel ch : channels) {
            if (ch.isConnected()) return true;
        }
        return false;
    }

    /** Frames from the app whose checksum did not match the device's key */
    public synchronized int getBadSums() {
        return badSums;
    }

    /** A new state set from outside (the cloud, a person at the switch): reported to the app with DevCmdNo0A */
    public synchronized void setState(Devices state) {
        Devices d = find(state.getId());
        if (d == null) return;
        d.updateStatsByDev(state);
        sendRecord(new DevCmdNo0A() {
            @Override
            public byte[] composeCmdContent() {
                return composeDevRecord(d);
            }
        }, -1);
    }

    private class Handler extends SimpleChannelUpstreamHandler {
        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
            send(e.getChannel(), keyFrame(), -1);
            DevCmdNo02 list = new DevCmdNo02();
            list.getDevList().addAll(getDevices());
            send(e.getChannel(), list, -1);
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            handle(e.getChannel(), (byte[]) e.getMessage());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getCause().printStackTrace();
            e.getChannel().close();
        }
    }

    private void handle(Channel ch, byte[] frame) {
        Devices changed = null;
        synchronized (this) {
            byte[] sum = ByteUtils.getSubArray(frame, 6, 4);
            if (!Arrays.equals(sum, ByteUtils.getSubArray(ByteUtils.computeHash(frame, key), 6, 4))) {
                badSums++;
                return;
            }
            int serial = ByteUtils.getUShort(frame, 4);
            int cmd = ByteUtils.getUByte(frame, 10);
            byte[] content = ByteUtils.getSubArray(frame, DevProtocal.FixHeaderLen,
                    ByteUtils.getUByte(frame, DevProtocal.ProtoLenPos) - DevProtocal.FixHeaderLen);
            if (cmd == DevCmdNo00.CommandCode) {
                // the app's keep-alive
                send(ch, keyFrame(), serial);
            } else if (cmd == DevCmdNo09.CommandCode && content.length >= DevProtocal.DevIdLen) {
                Devices d = find(ByteUtils.getHexString(ByteUtils.getSubArray(content, 0, DevProtocal.DevIdLen)));
                if (d == null) return;
                Power[] known = d.getPower();
                int room = d instanceof Dev24GType05 ? ((Dev24GType05) d).getRoomtemp() : 0;
                d.decomposeRealAttr(ByteUtils.getSubArray(content, DevProtocal.DevIdLen,
                        content.length - DevProtocal.DevIdLen));
                d.setPower(CloudServer.allWays(known, d.getPower()));
                if (d instanceof Dev24GType05) {
                    // an air conditioner measures its room temperature itself: a control does not set it
                    ((Dev24GType05) d).setRoomtemp(room);
                }
                send(ch, new DevCmdNo0B() {
                    @Override
                    public byte[] composeCmdContent() {
                        return composeDevRecord(d);
                    }
                }, serial);
                changed = d;
            }
        }
        // outside this lock: the cloud calls setState while holding its own
        if (changed != null && cloud != null) {
            cloud.deviceReport(changed, null, null);
        }
    }

    private DevCmdNo00 keyFrame() {
        return new DevCmdNo00() {
            @Override
            public byte[] composeCmdContent() {
                return key;
            }
        };
    }

    private void sendRecord(DevProtocal p, int serial) {
        for (Channel ch : channels) {
            if (ch.isConnected()) send(ch, p, serial);
        }
    }

    /** serial -1 keeps the frame's own serial, otherwise the request's is echoed */
    private void send(Channel ch, DevProtocal p, int serial) {
        if (serial >= 0) {
            ByteUtils.putUShort(p.Serial, serial, 0);
        }
        ch.write(ChannelBuffers.wrappedBuffer(ByteUtils.computeHash(p.composeProto(), key)));
    }

    private Devices find(String id) {
        for (Devices d : devs) {
            if (d.getId().equalsIgnoreCase(id)) return d;
        }
        return null;
    }
}
