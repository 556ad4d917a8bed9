/*
 * Builds a protocol frame by hand, passes it to AppProtocal.decomposeProto, and checks that each
 * device in the AppCmd05 JSON list becomes the Dev24GType class of its type and prints the
 * expected toStatusString. Two more tests compose and decompose the binary attribute blocks of
 * Dev24GType05 and Dev24GType0A. They check fixed offsets, a full round trip, and how power maps
 * to bit 0 of the sysflag byte. setUp reads the labels from resources, so the expected strings
 * follow whatever the resources hold.
 */
package com.soltera.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvaza.activity.R;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType02;
import com.soltera.json.objects.Dev24GType03;
import com.soltera.json.objects.Dev24GType04;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType06;
import com.soltera.json.objects.Dev24GType07;
import com.soltera.json.objects.Dev24GType08;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Dev24GType0B;
import com.soltera.json.objects.Dev24GType0C;
import com.soltera.json.objects.Dev24GType0D;
import com.soltera.json.objects.Dev24GType0E;
import com.soltera.json.objects.Dev24GType0F;
import com.soltera.json.objects.Dev24GType10;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.protocol.app.AppCmd05;
import com.soltera.protocol.app.AppProtocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The device list of an AppCmd05 body is read into the class of each device's type, and each
 * device shows its status text. The air-conditioner attribute block survives a round trip, and
 * its power follows bit 0 of sysflag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App.onCreate would start the network threads
public class DeviceListJsonTest {
	/**
	 * These labels are read in setUp and joined into the expected status texts.
	 */
	private String unit, on, off, bright, temp, room, energy;

	@Before
	public void setUp() {
		// The Devices classes read App.mContext, so it must be set before any device is built or
		// printed.
		App.mContext = RuntimeEnvironment.getApplication();
		unit = App.mContext.getString(R.string.devices_cls_t_unit);
		on = App.mContext.getString(R.string.devices_cls_t_on);
		off = App.mContext.getString(R.string.devices_cls_t_off);
		bright = App.mContext.getString(R.string.devices_cls_t4_bright);
		temp = App.mContext.getString(R.string.devices_cls_t5_temp);
		room = App.mContext.getString(R.string.devices_cls_t5_roomtemp);
		energy = App.mContext.getString(R.string.devices_cls_ta_ttpower);
	}

	private static String dev(int type, String power, String extra) {
		// The id is the type as two hex digits followed by fixed digits, so type 0x0A gives
		// 0A000000000001. power and extra are spliced in raw, so extra must start with a comma.
		return String.format("{\"id\":\"%02X000000000001\",\"type\":%d,\"online\":true,\"power\":%s%s}",
				type, type, power, extra);
	}

	/** AA AA | version 1 | length (4, LE) | serial (2, LE) | sum (4) | cmd | JSON. */
	private static byte[] frame(byte cmd, String json) {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		// There are 14 header bytes before the JSON: 2 marker, 1 version, 4 length, 2 serial, 4
		// sum and 1 command. The length counts the whole frame.
		int len = 14 + body.length;
		byte[] f = new byte[len];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xAA;
		f[2] = 1;
		for (int i = 0; i < 4; i++) {
			// The length is little-endian, so a 50-byte frame writes 32 00 00 00.
			f[3 + i] = (byte) (len >> (8 * i));
		}
		// This is the serial's low byte, with f[8] as 0; the sum bytes 9 to 12 stay zero, and the
		// test expects the frame to parse as is.
		f[7] = 7;
		f[13] = cmd;
		System.arraycopy(body, 0, f, 14, body.length);
		return f;
	}

	@Test
	public void appCmd05ListYieldsTypedDevicesAndStatus() {
		String p1on = "[{\"way\":0,\"on\":true}]";
		String p1off = "[{\"way\":0,\"on\":false}]";
		// Each power entry is a way with its state; p2 is two-way with way 1 on and way 2 off.
		String p2 = "[{\"way\":0,\"on\":true},{\"way\":1,\"on\":false}]";
		// The list holds one device of each type 0x00 to 0x10 in order, then a type-255 camera, so
		// for the first 17 entries the index equals the type.
		String json = "[" + dev(0x00, p2, "") + ","
				+ dev(0x01, p1off, "") + ","
				+ dev(0x02, p1off, "") + ","
				+ dev(0x03, p1off, "") + ","
				+ dev(0x04, p1on, ",\"light\":50") + ","
				+ dev(0x05, p1on, ",\"group\":12,\"tmp\":26,\"sysflag\":1,\"roomtemp\":24") + ","
				+ dev(0x06, p1on, ",\"brightness1\":120") + ","
				+ dev(0x07, p1off, "") + ","
				+ dev(0x08, p1on, "") + ","
				+ dev(0x09, p1off, "") + ","
				+ dev(0x0A, p1off, ",\"tmp\":22,\"roomtemp\":127,\"ttpower\":1.5,\"voltage\":220.5") + ","
				+ dev(0x0B, p2, ",\"brightness2\":30") + ","
				+ dev(0x0C, p2, ",\"brightness1\":40") + ","
				+ dev(0x0D, p1on, ",\"brightness\":70") + ","
				+ dev(0x0E, p1off, "") + ","
				+ dev(0x0F, p1on, ",\"brightness1\":10") + ","
				+ dev(0x10, "[{\"way\":0,\"on\":true},{\"way\":1,\"on\":false}]", "") + ","
				+ "{\"id\":\"FF000000000001\",\"type\":255,\"online\":true,\"power\":[],\"sn\":\"CAM1\",\"pwd\":\"pw\"}"
				+ "]";

		ArrayList<AppProtocal> ps = AppProtocal.decomposeProto(frame(AppCmd05.CommandCode, json));
		// A frame carries one command, so exactly one protocol object comes back.
		assertEquals(1, ps.size());
		ArrayList<Devices> list = ((AppCmd05) ps.get(0)).getDevList();

		Class<?>[] classes = { Dev24GType00.class, Dev24GType01.class, Dev24GType02.class,
				Dev24GType03.class, Dev24GType04.class, Dev24GType05.class, Dev24GType06.class,
				Dev24GType07.class, Dev24GType08.class, Dev24GType09.class, Dev24GType0A.class,
				Dev24GType0B.class, Dev24GType0C.class, Dev24GType0D.class, Dev24GType0E.class,
				Dev24GType0F.class, Dev24GType10.class, Dev24GTypeFF.class };
		// The status starts with one bracketed entry per way, each followed by a space; way 1
		// carries the unit label, later ways only their number.
		String u1on = "[" + unit + " 1:" + on + "] ";
		String u1off = "[" + unit + " 1:" + off + "] ";
		String u2 = u1on + "[2:" + off + "] ";
		// After the ways come brightness for 0x04, 0x06, 0x0B, 0x0C, 0x0D and 0x0F, set and room
		// temperature in ℃ for 0x05, and energy for 0x0A; 0x10 and the camera print nothing. 0x0A
		// drops the trailing space and prints ttpower with two decimals, so 1.5 becomes 1.50kWh;
		// its tmp and roomtemp are not shown.
		String[] status = { u2, u1off, u1off, u1off, u1on + bright + ":50",
				u1on + temp + ":26℃ " + room + ":24℃",
				u1on + bright + ":120", u1off, u1on, u1off,
				u1off.trim() + " " + energy + ":1.50kWh",
				u2 + bright + ":30", u2 + bright + ":40", u1on + bright + ":70", u1off,
				u1on + bright + ":10", "", "" };

		// The sizes are compared first because the loop below would not notice extra devices.
		assertEquals(classes.length, list.size());
		for (int i = 0; i < classes.length; i++) {
			Devices d = list.get(i);
			// The class is compared with assertSame, so a subclass or a plain Devices fails.
			assertSame("device " + i, classes[i], d.getClass());
			assertEquals("status of " + d.getId(), status[i], d.toStatusString());
		}
		// Fields that toStatusString does not show are checked directly.
		assertEquals(12, ((Dev24GType05) list.get(5)).getGroup());
		assertEquals(220.5f, ((Dev24GType0A) list.get(10)).getVoltage(), 0f);
		assertEquals("CAM1", ((Dev24GTypeFF) list.get(17)).getSn());
	}

	@Test
	public void airConditionerAttributesRoundTrip() {
		Dev24GType05 t05 = new Dev24GType05();
		// 513 is 0x0201, so b[1] holds the low byte 0x01 and b[2] the high byte 0x02, as asserted
		// below.
		t05.setGroup(513);
		t05.setMode(2);
		t05.setTmp(26);
		t05.setKeyval(9);
		// Bit 0 of 0x81 is set and power is on, so the composed sysflag stays 0x81.
		t05.setSysflag((byte) 0x81);
		t05.setCkmin(59);
		// A negative room temperature must come back as -3 after decoding.
		t05.setRoomtemp(-3);
		t05.getPower()[0].setOn(true);
		byte[] b = t05.composeRealAttr();
		// The block is exactly protoLen bytes, and the state bytes start at offset 3 after the
		// group: tmp is at 3+1, keyval at 3+9 and sysflag at 3+10.
		assertEquals(Dev24GType05.protoLen, b.length);
		assertEquals(0x01, b[1]);
		assertEquals(0x02, b[2]);
		assertEquals(26, b[3 + 1]);
		assertEquals(9, b[3 + 9]);
		assertEquals((byte) 0x81, b[3 + 10]);

		Dev24GType05 back = (Dev24GType05) new Dev24GType05().decomposeRealAttr(b);
		// Composing the decoded object again gives the same bytes, so no field is lost or moved.
		assertArrayEquals(b, back.composeRealAttr());
		assertEquals(513, back.getGroup());
		assertEquals(-3, back.getRoomtemp());
		assertTrue(back.getPower()[0].isOn());

		Dev24GType0A t0a = new Dev24GType0A();
		t0a.setGroup(7);
		t0a.setTmp(20);
		t0a.setRoomtemp(0x66);
		t0a.setTtpower(12.34f);
		t0a.setKw(0.1234f);
		t0a.setVoltage(221.5f);
		t0a.setCurrent(0.567f);
		t0a.setCoeff(0.98f);
		byte[] a = t0a.composeRealAttr();
		assertEquals(Dev24GType0A.protoLen, a.length);
		// The room temperature of the 0A block is written unchanged at byte 17, right after the 14
		// state bytes.
		assertEquals(0x66, a[17]);
		Dev24GType0A back0a = (Dev24GType0A) new Dev24GType0A().decomposeRealAttr(a);
		assertArrayEquals(a, back0a.composeRealAttr());
		// The tolerance is zero, so every float must decode to exactly the value composed.
		assertEquals(12.34f, back0a.getTtpower(), 0f);
		assertEquals(0.1234f, back0a.getKw(), 0f);
		assertEquals(221.5f, back0a.getVoltage(), 0f);
		assertEquals(0.567f, back0a.getCurrent(), 0f);
		assertEquals(0.98f, back0a.getCoeff(), 0f);
		// The clone carries every attribute, since its composed bytes equal the original's.
		assertArrayEquals(a, ((Dev24GType0A) back0a.clone()).composeRealAttr());
	}

	@Test
	public void powerIsBitZeroOfSysflag() {
		// The buffer the remote screens build: group and the 14 state bytes only.
		byte[] nb = new byte[Dev24GType05.protoLen];
		// The rest of the block stays zero, and the next step shows that only bit 0 of sysflag
		// decides power, not the 0x80 bit.
		nb[3 + 10] = (byte) 0x81;
		Dev24GType05 t05 = (Dev24GType05) new Dev24GType05().decomposeRealAttr(nb);
		assertTrue(t05.getPower()[0].isOn());
		nb[3 + 10] = (byte) 0x80;
		// Decoding into the same object again must also clear power, not only set it.
		t05.decomposeRealAttr(nb);
		assertFalse(t05.getPower()[0].isOn());

		byte[] nba = new byte[Dev24GType0A.protoLen];
		// Dev24GType0A reads power from the same sysflag offset, 3+10.
		nba[3 + 10] = 0x01;
		Dev24GType0A t0a = (Dev24GType0A) new Dev24GType0A().decomposeRealAttr(nba);
		assertTrue(t0a.getPower()[0].isOn());

		// Switched through its power array, the device sends the power bit set in sysflag.
		Dev24GType05 sw = new Dev24GType05();
		// The other sysflag bits are kept, so 0x20 with power on composes as 0x21.
		sw.setSysflag(0x20);
		sw.getPower()[0].setOn(true);
		assertEquals(0x21, sw.composeRealAttr()[3 + 10]);
		sw.getPower()[0].setOn(false);
		// Power decides bit 0 even when setSysflag runs after setOn, so 0x21 with power off still
		// composes as 0x20.
		sw.setSysflag(0x21);
		assertEquals(0x20, sw.composeRealAttr()[3 + 10]);
	}
}
