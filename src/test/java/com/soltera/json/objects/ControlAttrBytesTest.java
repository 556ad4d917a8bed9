/*
 * Checks, per device type, that the control attribute bytes round-trip. ways builds Power arrays
 * from a mask byte and a state byte, composeRealAttr turns them into bytes, decomposeRealAttr
 * reads bytes back, and text prints the ways for a compact comparison. The switch types share one
 * two-byte layout and are tested in a loop. The dimmable, colour and tunable-white types each have
 * their own layout and their own test. setUp gives App a context before each test.
 */
package com.soltera.json.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.soltera.app.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The attribute bytes of the devices the control screens drive (types 00-03, 04, 06/0B/0C/0F, 07,
 * 0D, 10): composeRealAttr writes them in the order decomposeRealAttr reads, way 0 is the top bit,
 * values above 127 stay unsigned, and input that is too short reads as all off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App.onCreate would start the network threads
public class ControlAttrBytesTest {

    @Before
    public void setUp() {
        // The Devices constructors used below need App.mContext. The Robolectric application
        // stands in for the one App would create.
        App.mContext = RuntimeEnvironment.getApplication();
    }

    /** One Power per bit of mask (0x80 = way 0), on where state has the bit */
    private static Power[] ways(int mask, int state) {
        List<Power> l = new ArrayList<Power>();
        // w counts down from the top bit. For mask 0xA1 (1010 0001), the bits 0x80, 0x20 and 0x01
        // give ways 0, 2 and 7, so the Powers come out in ascending way order.
        for (int w = 0; w < 8; w++) {
            if ((mask & (0x80 >> w)) != 0) {
                Power p = new Power();
                p.setWay(w);
                // Only ways present in mask are created, and state bits outside mask are ignored.
                // For example, state 0x21 with mask 0xA1 turns on ways 2 and 7 and leaves way 0
                // off.
                p.setOn((state & (0x80 >> w)) != 0);
                l.add(p);
            }
        }
        return l.toArray(new Power[0]);
    }

    /** "way:1|0 ..." */
    private static String text(Power[] power) {
        StringBuilder sb = new StringBuilder();
        for (Power p : power) {
            sb.append(p.getWay()).append(p.isOn() ? ":1 " : ":0 ");
        }
        // trim drops the trailing space, so an empty array prints as an empty string.
        return sb.toString().trim();
    }

    @Test
    public void switchWaysAreAMaskAndAStateByte() {
        // All six types share the switch layout: byte 0 is the mask of ways present and byte 1
        // holds their on states.
        Devices[] types = { new Dev24GType00(), new Dev24GType01(), new Dev24GType02(), new Dev24GType03(),
                new Dev24GType07(), new Dev24GType10() };
        for (Devices d : types) {
            String t = d.getClass().getSimpleName();
            d.setPower(ways(0xA1, 0x21));
            // The three Powers from ways(0xA1, 0x21) fold back into exactly the mask and state
            // bytes they came from.
            assertArrayEquals(t, new byte[] { (byte) 0xA1, 0x21 }, d.composeRealAttr());
            d.setPower(ways(0x40, 0x40)); // a command for one way only
            assertArrayEquals(t, new byte[] { 0x40, 0x40 }, d.composeRealAttr());
            // Mask 0xFF lists all eight ways. State 0x81 sets only the top and bottom bits, so
            // only ways 0 and 7 read as on.
            d.decomposeRealAttr(new byte[] { (byte) 0xFF, (byte) 0x81 });
            assertEquals(t, "0:1 1:0 2:0 3:0 4:0 5:0 6:0 7:1", text(d.getPower()));
            // A single byte has no state byte. These types then report no ways at all, rather than
            // eight ways that are off.
            d.decomposeRealAttr(new byte[] { (byte) 0xFF });
            assertEquals(t, 0, d.getPower().length);
        }
    }

    @Test
    public void dimmableLightIsPowerBitAndLight() {
        Dev24GType04 d = new Dev24GType04();
        // Type 04 has one way: byte 0 carries its state bit and byte 1 the light level.
        d.setPower(ways(0x80, 0x80));
        d.setLight(15);
        assertArrayEquals(new byte[] { (byte) 0x80, 15 }, d.composeRealAttr());
        // (byte) 200 is -56 as a signed byte, and getLight must read it back as 200.
        d.decomposeRealAttr(new byte[] { (byte) 0x80, (byte) 200 });
        assertEquals("0:1 200", text(d.getPower()) + " " + d.getLight());
        // Without the light byte, the one way is still listed but reads as off, and the light
        // reads as 0. The switch types instead list no ways in this case.
        d.decomposeRealAttr(new byte[] { (byte) 0x80 });
        assertEquals("0:0 0", text(d.getPower()) + " " + d.getLight());
    }

    @Test
    public void colourLightsAreElevenBytes() {
        // The layout, by the getters below, is: subtype, power state byte, brightness1, colortemp,
        // brightness2, R, G, B, mode, freq, reserve. The values 255 and 128 check unsigned reads.
        byte[] b = { 2, (byte) 0x80, 3, 127, 15, (byte) 255, (byte) 128, 1, 15, 9, 3 };
        // decomposeRealAttr is declared to return a Devices, hence the cast back to the concrete
        // type.
        Dev24GType06 d = (Dev24GType06) new Dev24GType06().decomposeRealAttr(b);
        // Power byte 0x80 sets way 0 only.
        assertEquals("0:1", text(d.getPower()));
        assertEquals("2 3 127 15 255 128 1 15 9 3", d.getSubtype() + " " + d.getBrightness1() + " " + d.getColortemp()
                + " " + d.getBrightness2() + " " + d.getR() + " " + d.getG() + " " + d.getB() + " " + d.getMode()
                + " " + d.getFreq() + " " + d.getReserve());
        assertArrayEquals(b, d.composeRealAttr());
        // Type 0F reads and writes the same eleven bytes as type 06.
        assertArrayEquals(b, ((Dev24GType0F) new Dev24GType0F().decomposeRealAttr(b)).composeRealAttr());

        // The controllers have two ways, white (0) and RGB (1).
        for (Dev24GType06 c : new Dev24GType06[] { new Dev24GType0B(), new Dev24GType0C() }) {
            // Ways 0 and 1 are present, and only way 1 (bit 0x40) is on.
            c.setPower(ways(0xC0, 0x40));
            byte[] cb = c.composeRealAttr();
            // Byte 1 holds only the state bits, not a mask: 0x40 means way 1 is on.
            assertEquals(0x40, cb[1]);
            assertEquals("0:0 1:1", text(c.decomposeRealAttr(cb).getPower()));
            // Ten bytes is one short of the layout. Both ways are still listed, but both read as
            // off.
            assertEquals("0:0 1:0", text(c.decomposeRealAttr(new byte[10]).getPower()));
        }
    }

    @Test
    public void tunableWhiteIsPowerBrightnessTemperatureMode() {
        Dev24GType0D d = new Dev24GType0D();
        d.setPower(ways(0x80, 0x80));
        d.setBrightness(15);
        d.setColortemp(127);
        d.setMode(3);
        byte[] b = d.composeRealAttr();
        // There are four bytes: power state, brightness, colortemp and mode.
        assertArrayEquals(new byte[] { (byte) 0x80, 15, 127, 3 }, b);
        // Brightness 250 checks an unsigned read, and power byte 0 leaves way 0 off.
        Dev24GType0D back = (Dev24GType0D) new Dev24GType0D().decomposeRealAttr(new byte[] { 0, (byte) 250, 0, 2 });
        assertEquals("0:0 250 2", text(back.getPower()) + " " + back.getBrightness() + " " + back.getMode());
        // Decoding the composed bytes into an object that already holds other values must
        // overwrite every field, so that composing again yields the same four bytes.
        assertArrayEquals(b, back.decomposeRealAttr(b).composeRealAttr());
    }
}
