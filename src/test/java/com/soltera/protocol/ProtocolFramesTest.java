/*
 * Sends app-built frames through the same Netty decoders and parsers the app uses on its links,
 * and checks that nothing changes on the way. The server test composes an AppCmd03 reply, splits
 * and joins it to exercise Decoder4Server's framing, then parses it with decomposeProto. The
 * device test has DevCmdNo09 write a frame through NetServices to an embedded channel. It then
 * checks Decoder4Devices' framing, the length byte, the command byte, the checksum and the
 * payload. A last test fixes the little-endian byte order of ByteUtils.
 */
package com.soltera.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Power;
import com.soltera.network.Decoder4Devices;
import com.soltera.network.Decoder4Server;
import com.soltera.network.LanInfo;
import com.soltera.network.NetServices;
import com.soltera.protocol.app.AppCmd03;
import com.soltera.protocol.app.AppCmd04;
import com.soltera.protocol.app.AppCmd2C;
import com.soltera.protocol.app.AppProtocal;
import com.soltera.protocol.dev.DevCmdNo09;
import com.soltera.protocol.json.AppCmdJson03;
import com.soltera.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Frames built by the app go through the app's own Netty decoders and parsers unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App.onCreate would start the network threads
public class ProtocolFramesTest {

	@Before
	public void setUp() {
		App.mContext = RuntimeEnvironment.getApplication(); // Devices constructors read strings
	}

	@After
	public void tearDown() {
		// App.netServices is static; deviceFrameRoundTrip sets it, and it must not carry over into
		// other tests.
		App.netServices = null;
	}

	@Test
	public void serverFrameRoundTrip() {
		AppCmd03 sent = new AppCmd03();
		AppCmdJson03 body = new AppCmdJson03();
		body.setResult(true);
		body.getInfo().setName("user%007");
		sent.setAppCmdJson03(body);
		byte[] frame = sent.composeProto();
		// The int at ProtoLenPos counts the whole frame, header included.
		assertEquals(frame.length, ByteUtils.getInt(frame, AppProtocal.ProtoLenPos));

		// two frames arriving in pieces and back to back come out as two frames
		DecoderEmbedder<byte[]> decoder = new DecoderEmbedder<byte[]>(new Decoder4Server());
		// Five bytes are not a whole frame, so the decoder keeps them and emits nothing.
		decoder.offer(ChannelBuffers.wrappedBuffer(frame, 0, 5));
		assertNull(decoder.poll());
		// The rest of the first frame and a full second frame arrive in one buffer, so the decoder
		// must cut at the length and emit both frames.
		decoder.offer(ChannelBuffers.wrappedBuffer(ByteUtils.getSubArray(frame, 5, frame.length - 5), frame));
		byte[] decoded = decoder.poll();
		assertArrayEquals(frame, decoded);
		assertArrayEquals(frame, decoder.poll());

		// decomposeProto yields one packet for this single frame.
		ArrayList<AppProtocal> pkts = AppProtocal.decomposeProto(decoded);
		assertEquals(1, pkts.size());
		AppCmd03 got = (AppCmd03) pkts.get(0);
		new AppCmd04(); // later constructions switch the static CmdCode ...
		new AppCmd2C();
		assertEquals(0x03, got.getCmdCodeInt()); // ... but not the code of a decoded packet
		assertEquals(sent.getSerial(), got.getSerial());
		// The serial and the optional content must survive the round trip byte for byte.
		assertArrayEquals(sent.getOptContent(), got.getOptContent());
		assertTrue(got.getAppCmdJson03().isResult());
		assertEquals("user%007", got.getAppCmdJson03().getInfo().getName());
	}

	@Test
	public void deviceFrameRoundTrip() {
		byte[] key = { 0x11, 0x22, 0x33, 0x44 };
		// NetServices.sendMsgToDevices hashes the frame and writes it to this channel
		DecoderEmbedder<Object> wire = new DecoderEmbedder<Object>(new SimpleChannelHandler());
		LanInfo li = new LanInfo();
		li.setChannel(wire.getPipeline().getChannel());
		li.setDevKey(key);
		Dev24GType00 dev = new Dev24GType00();
		dev.setId("00A1B2C3D4E5F6"); // a WiFi device is its own parent
		Power p = new Power();
		p.setWay(1);
		p.setOn(true);
		dev.setPower(new Power[] { p });
		dev.setLaninfo(li);
		// send goes through App.netServices, so it must exist here; it writes to li's channel, not
		// to a server.
		App.netServices = new NetServices();
		new DevCmdNo09().send(dev);
		// The written bytes arrive as a ChannelBuffer on the embedded channel.
		ChannelBuffer out = (ChannelBuffer) wire.poll();
		byte[] sent = new byte[out.readableBytes()];
		out.readBytes(sent);

		DecoderEmbedder<byte[]> decoder = new DecoderEmbedder<byte[]>(new Decoder4Devices());
		decoder.offer(ChannelBuffers.wrappedBuffer(sent));
		byte[] decoded = decoder.poll();
		assertArrayEquals(sent, decoded);
		// Byte 3 holds the whole frame's length, and byte 10 holds the command code.
		assertEquals(decoded.length, ByteUtils.getUByte(decoded, 3));
		assertEquals(0x09, ByteUtils.getUByte(decoded, 10));
		// Recomputing the hash with the key leaves the frame equal, so the hash written by send is
		// the one this key gives.
		assertArrayEquals(decoded, ByteUtils.computeHash(decoded, key)); // checksum verifies
		List<byte[]> record = new ArrayList<byte[]>();
		record.add(ByteUtils.getBytesByHex("00A1B2C3D4E5F6"));
		record.add(dev.composeRealAttr());
		// The payload after byte 11 is the device id as seven bytes, followed by its attribute
		// bytes. For this Type00 with way 1 on, the switch layout makes those 0x40, 0x40.
		assertArrayEquals(ByteUtils.toArray(record), ByteUtils.getSubArray(decoded, 11, decoded.length - 11));
	}

	@Test
	public void littleEndianRoundTrips() {
		byte[] b = new byte[4];
		ByteUtils.putUShort(b, 0xBEEF, 0);
		// The low byte comes first: 0xBEEF stores 0xEF at index 0.
		assertEquals(0xEF, ByteUtils.getUByte(b, 0));
		assertEquals(0xBEEF, ByteUtils.getUShort(b, 0));
		ByteUtils.putInt(b, -123456789, 0);
		// Signed ints round-trip, sign bit included.
		assertEquals(-123456789, ByteUtils.getInt(b, 0));
		ByteUtils.putInt(b, 0x01020304, 0);
		// 0x01020304 is stored as 04 03 02 01.
		assertEquals("04030201", ByteUtils.getHexString(b));
		assertEquals(1, ByteUtils.getUShort(new byte[] { 1, 0 }, 0)); // UdpProtocal's default serial
	}
}
