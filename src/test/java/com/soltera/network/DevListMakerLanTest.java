/*
 * Drives DevListMaker with UDP announcements and device lists to check when a control centre keeps
 * its LAN link. It also checks when its sub-devices, found through their pid, count as reachable
 * over that link. Devices are built by dev and put straight into the static App.devList. setUp
 * makes PHONE_AP the phone's AP, so an announcement or list naming OTHER_AP is on a different
 * network. handleAppCmd05 is called with true for the server's list and with false for a device's
 * own list, and the two merge differently. tearDown empties App.devList, which all tests share.
 */
package com.soltera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.Power;
import com.soltera.protocol.udpserv.UdpCmdNo01;
import com.soltera.utils.ByteUtils;

import java.util.Arrays;

import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * DevListMaker's handling of what LAN devices announce and send, and the LAN link of a sub-device
 * through its parent. No NetServices runs here: a link the rules must not open would fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DevListMakerLanTest {
    private static final String PHONE_AP = "02AB00C0FFEE";
    /**
     * OTHER_AP differs from App.apMAC, so naming it moves the centre off the phone's network.
     */
    private static final String OTHER_AP = "02AB00BADBAD";
    private static final String CENTER = "0002AB00000001";
    private static final String LIGHT = "01000000A00001";

    @Before
    public void setUp() {
        App.mContext = RuntimeEnvironment.getApplication();
        App.apMAC = PHONE_AP;
    }

    @After
    public void tearDown() {
        // App.devList is static; without clearing it, devices from one test would be found by the
        // next.
        App.devList.clear();
    }

    /** An online device whose way 0 is in the given state, on the LAN of apMac if that is not null. */
    private static Devices dev(Devices d, String id, String pid, boolean on, String apMac) {
        d.setId(id);
        d.setPid(pid);
        d.setOnline(true);
        Power p = new Power();
        p.setOn(on);
        d.setPower(new Power[] { p });
        // Only devices given an AP get netinfo. Sub-devices have none and reach the LAN only
        // through their parent.
        if (apMac != null) {
            DevExtraInfo ni = new DevExtraInfo();
            ni.setId(id);
            ni.setApmac(apMac);
            ni.setDevip("127.0.0.2");
            ni.setIscenter(true);
            d.setNetinfo(ni);
        }
        return d;
    }

    /** A centre linked as Handler4Devices leaves it after the key: a connected channel and the key. */
    private static Devices linkedCenter() {
        Devices c = dev(new Dev24GType09(), CENTER, "", true, PHONE_AP);
        LanInfo li = new LanInfo();
        // The pipeline of a DecoderEmbedder supplies a channel without a socket, which the link
        // checks accept as made. A plain new LanInfo has no channel.
        li.setChannel(new DecoderEmbedder<Object>(new SimpleChannelHandler()).getPipeline().getChannel());
        // Reachability needs this key as well as the channel; the test below clears the key to
        // show this.
        li.setDevKey(new byte[] { 7 });
        c.setLaninfo(li);
        return c;
    }

    private static UdpCmdNo01 announcement(String mac, String apMac) {
        UdpCmdNo01 u = new UdpCmdNo01();
        u.devMac = ByteUtils.getBytesByHex(mac);
        u.devIp = new byte[] { 127, 0, 0, 2 };
        u.apMac = ByteUtils.getBytesByHex(apMac);
        // Setting the first byte of isCenter to 1 marks the announcer as a centre.
        u.isCenter[0] = 1;
        return u;
    }

    @Test
    public void linkIsKeptOnPhonesApOnlyAndServesSubDevices() {
        Devices center = linkedCenter();
        Devices light = dev(new Dev24GType01(), LIGHT, CENTER, false, null);
        Devices orphan = dev(new Dev24GType01(), "01000000A00002", "0002AB0000000F", false, null);
        App.devList.addAll(Arrays.asList(center, light, orphan));
        // The light's pid is CENTER, whose link has both a channel and a key. The orphan's parent
        // id is not in App.devList.
        assertTrue(light.isLanReachable());
        assertFalse(orphan.isLanReachable());
        center.getLaninfo().setDevKey(null);
        assertFalse(light.isLanReachable());
        center.getLaninfo().setDevKey(new byte[] { 7 });
        // a link whose channel is not made yet
        LanInfo linked = center.getLaninfo();
        center.setLaninfo(new LanInfo());
        center.getLaninfo().setDevKey(new byte[] { 7 });
        // A key alone is not enough, because the fresh LanInfo has no channel.
        assertFalse(light.isLanReachable());
        center.setLaninfo(linked);

        // an unknown device is not linked; the server's list on the same AP keeps the link
        DevListMaker.handleUdpCmd01(announcement("02AB0000000F", PHONE_AP));
        LanInfo li = center.getLaninfo();
        // The clones keep the server's objects apart from those in App.devList, so the merge must
        // update in place. assertSame then shows that the centre keeps its LanInfo.
        DevListMaker.handleAppCmd05(Arrays.asList(dev(new Dev24GType09(), CENTER, "", true, PHONE_AP),
                light.clone(), orphan.clone()), true);
        assertSame(li, center.getLaninfo());
        assertEquals(3, App.devList.size());

        // the centre announces itself on another AP: the link goes, and the server's list does the same
        DevListMaker.handleUdpCmd01(announcement(CENTER.substring(2), OTHER_AP));
        assertNull(center.getLaninfo());
        assertEquals(OTHER_AP, center.getNetinfo().getApmac());
        assertFalse(light.isLanReachable());

        center.setLaninfo(li);
        // The full server list now places the centre on OTHER_AP, so the restored link is dropped
        // again. The light and the orphan, absent from this list, are removed.
        DevListMaker.handleAppCmd05(Arrays.asList(dev(new Dev24GType09(), CENTER, "", true, OTHER_AP)), true);
        assertNull(center.getLaninfo());
        assertEquals(1, App.devList.size());
    }

    @Test
    public void devicesOwnListOnlyUpdatesKnownDevices() {
        Devices light = dev(new Dev24GType01(), LIGHT, CENTER, false, null);
        Devices lamp = dev(new Dev24GType01(), "01000000A00002", CENTER, true, null);
        App.devList.addAll(Arrays.asList(linkedCenter(), light, lamp));
        Devices lampOff = dev(new Dev24GType01(), "01000000A00002", CENTER, true, null);
        // lampOff has the same id as lamp but is reported offline.
        lampOff.setOnline(false);
        // the light takes its reported state, the lamp reported offline is reset, the unknown device is left out
        DevListMaker.handleAppCmd05(Arrays.asList(dev(new Dev24GType01(), LIGHT, CENTER, true, null),
                lampOff, dev(new Dev24GType01(), "01000000A00003", CENTER, true, null)), false);
        // The count is still 3 because A00003 was not added.
        assertEquals(3, App.devList.size());
        assertTrue(light.getPower()[0].isOn());
        assertFalse(lamp.isOnline());
        // Going offline also resets the lamp's way to off, even though the report had it on.
        assertFalse(lamp.getPower()[0].isOn());
    }
}
