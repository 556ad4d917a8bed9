/*
 * Feeds DevListMaker every server reply that changes the device, favourite or scene lists, and
 * checks the static lists after each reply. fromServer turns a reply into bytes with composeProto
 * and back with decomposeProto before passing each packet to handelAppCmds, so the framing is
 * exercised too. setUp creates a NetServices whose private channel field is filled, by reflection,
 * with an embedded channel to serve as the live server link. tearDown drops it and empties all
 * three lists, since they are static and shared between tests. Replies that carry a result flag
 * are also sent refused, to show that a refusal leaves the lists unchanged.
 */
package com.soltera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltera.AppTestCase;
import com.soltera.app.App;
import com.soltera.json.objects.Dev24GType00;
import com.soltera.json.objects.Dev24GType01;
import com.soltera.json.objects.Dev24GType09;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.protocol.app.*;
import com.soltera.protocol.json.*;
import com.soltera.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * DevListMaker merges the server's replies into App.devList, favorList and sceneList; each reply is
 * framed, decoded and handed over as Handler4Server does, on a live server link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // App.onCreate would start the network threads
public class DevListMakerTest {
    private static final String CENTER = "0002AB00000001", SOCKET = "0002AB00000002", PLUG = "0002AB00000003";
    private static final String LIGHT = "01000000A00001", LAMP = "01000000A00002";

    @Before
    public void setUp() {
        App.mContext = RuntimeEnvironment.getApplication();
        App.netServices = new NetServices();
        // channel is private, hence ReflectionHelpers; the embedded channel needs no socket.
        ReflectionHelpers.setField(App.netServices, "channel",
                new DecoderEmbedder<Object>(new SimpleChannelHandler()).getPipeline().getChannel());
    }

    @After
    public void tearDown() {
        App.netServices = null;
        App.devList.clear();
        App.favorList.clear();
        App.sceneList.clear();
    }

    private static void fromServer(AppProtocal reply) {
        // A composed frame may decode into more than one packet, so each is handed on in turn;
        // true marks them as coming from the server.
        for (AppProtocal p : AppProtocal.decomposeProto(reply.composeProto())) {
            DevListMaker.handelAppCmds(p, true);
        }
    }

    private static Devices dev(Devices d, String id, String pid, boolean online, boolean... ways) {
        // The trailing booleans go to AppTestCase.dev as the ways' states. Online is set
        // afterwards because that helper takes no such argument.
        AppTestCase.dev(d, id, pid, ways).setOnline(online);
        return d;
    }

    /** A control centre on another Wi-Fi than the phone's (no LAN link) */
    private static Devices center(boolean online) {
        Devices c = dev(new Dev24GType09(), CENTER, "", online);
        DevExtraInfo ni = new DevExtraInfo();
        ni.setId(CENTER);
        ni.setApmac("02AB00BADBAD");
        ni.setIscenter(true);
        c.setNetinfo(ni);
        return c;
    }

    private static ArrayList<Devices> list(Devices... devs) {
        return new ArrayList<Devices>(Arrays.asList(devs));
    }

    private static List<String> ids() {
        List<String> l = new ArrayList<String>();
        for (Devices d : App.devList) l.add(d.getId());
        return l;
    }

    private static Devices app(String id) {
        // Returns the very object held in App.devList for that id, which lets tests check that an
        // object is updated in place.
        return Utils.getDevPtrFromList(App.devList, id);
    }

    @Test
    public void devicesFollowServerReplies() {
        AppCmd05 c05 = new AppCmd05();
        c05.setDevList(list(center(true), dev(new Dev24GType01(), LIGHT, CENTER, true, true, false),
                dev(new Dev24GType00(), SOCKET, "", true, false)));
        fromServer(c05);
        // The list keeps the order in which the server sent the devices.
        assertEquals(Arrays.asList(CENTER, LIGHT, SOCKET), ids());
        Devices center = app(CENTER), light = app(LIGHT);

        // the full list: the missing go, the new come, the known are updated in place, the offline reset
        Devices renamed = center(true);
        // The centre is otherwise equal but carries a new name, to see the name copied onto the
        // existing object.
        renamed.setName("客厅");
        c05.setDevList(list(renamed, dev(new Dev24GType01(), LIGHT, CENTER, false, true, true),
                dev(new Dev24GType00(), PLUG, "", true, true)));
        fromServer(c05);
        assertEquals(Arrays.asList(CENTER, LIGHT, PLUG), ids());
        // The result is the same object, not a replacement, so references taken before the merge
        // stay valid.
        assertSame(center, app(CENTER));
        assertEquals("客厅", center.getName());
        // LIGHT was reported offline with both ways on; going offline resets both ways to off.
        assertFalse(light.isOnline() || light.getPower()[0].isOn() || light.getPower()[1].isOn());

        AppCmd09 c09 = new AppCmd09();
        // This is a single-device update that brings the light back online with way 1 on.
        c09.setDev(dev(new Dev24GType01(), LIGHT, CENTER, true, false, true));
        fromServer(c09);
        assertTrue(light.isOnline() && light.getPower()[1].isOn());

        // an offline control centre in a status list takes its sub-devices' state along
        AppCmdFC fc = new AppCmdFC();
        fc.setDevList(list(center(false)));
        fromServer(fc);
        // LIGHT's pid is CENTER, so the offline centre also forces the light offline and its way 1
        // off, although only the centre was in the list.
        assertFalse(center.isOnline() || light.isOnline() || light.getPower()[1].isOn());

        AppCmdJson0D j0d = new AppCmdJson0D();
        j0d.setResult(true);
        j0d.setInfo(dev(new Dev24GType00(), SOCKET, "", true, false));
        AppCmd0D c0d = new AppCmd0D();
        c0d.setAppCmdJson0D(j0d);
        fromServer(c0d);
        AppCmdJson0F j0f = new AppCmdJson0F();
        j0f.setResult(true);
        j0f.setInfo(dev(new Dev24GType01(), LAMP, CENTER, true, false));
        AppCmd0F c0f = new AppCmd0F();
        c0f.setAppCmdJson0F(j0f);
        fromServer(c0f);
        // The 0D and 0F replies each append their device to the end of the list.
        assertEquals(Arrays.asList(CENTER, LIGHT, PLUG, SOCKET, LAMP), ids());

        AppCmdJson13 j13 = new AppCmdJson13();
        j13.setResult(true);
        j13.setInfo(dev(new Dev24GType00(), PLUG, "", true, false));
        j13.getInfo().setName("台灯");
        j13.getInfo().setPlace("卧室");
        AppCmd13 c13 = new AppCmd13();
        c13.setAppCmdJson13(j13);
        fromServer(c13);
        // The edit reply sets the name and the place from its info.
        assertEquals("台灯 卧室", app(PLUG).getName() + " " + app(PLUG).getPlace());
        assertTrue(app(PLUG).getPower()[0].isOn()); // the state is not the edit's

        // a deleted control centre takes its sub-devices and its favourite along; a refusal changes nothing
        FavorateDevices fav = new FavorateDevices();
        fav.setDevId(CENTER);
        // This favourite points at the centre and should be removed along with it.
        App.favorList.add(fav);
        AppCmdJson11 j11 = new AppCmdJson11();
        j11.setResult(true);
        j11.setInfo(center(true));
        AppCmd11 c11 = new AppCmd11();
        c11.setAppCmdJson11(j11);
        // Deleting CENTER also removes LIGHT and LAMP, because their pid is CENTER.
        fromServer(c11);
        j11.setResult(false);
        j11.setInfo(app(SOCKET));
        // The result is false, so SOCKET stays.
        fromServer(c11);
        // PLUG and SOCKET remain, in their original order.
        assertEquals(Arrays.asList(PLUG, SOCKET), ids());
        assertEquals(0, App.favorList.size());
    }

    private static FavorateDevices fav(String id, int order) {
        FavorateDevices f = new FavorateDevices();
        f.setDevId(id);
        f.setOrder(order);
        return f;
    }

    private static List<String> favorites() {
        List<String> l = new ArrayList<String>();
        for (FavorateDevices f : App.favorList) l.add(f.getDevId());
        return l;
    }

    @Test
    public void favoritesFollowServerReplies() {
        AppCmd2D c2d = new AppCmd2D();
        // The favourites are given in the order PLUG, SOCKET, LIGHT, with orders 2, 0 and 1.
        c2d.setFavorList(new ArrayList<FavorateDevices>(Arrays.asList(fav(PLUG, 2), fav(SOCKET, 0), fav(LIGHT, 1))));
        fromServer(c2d);
        // The favourites are sorted by order: 0 is SOCKET, 1 is LIGHT and 2 is PLUG.
        assertEquals(Arrays.asList(SOCKET, LIGHT, PLUG), favorites());

        AppCmdJson27 j27 = new AppCmdJson27();
        j27.setResult(true);
        j27.setInfo(fav(LAMP, 3));
        AppCmd27 c27 = new AppCmd27();
        c27.setAppCmdJson27(j27);
        // The reply is accepted, so LAMP is appended with order 3.
        fromServer(c27);
        j27.setResult(false);
        j27.setInfo(fav(CENTER, 4));
        // The reply is refused, so CENTER is not added.
        fromServer(c27);
        AppCmdJson29 j29 = new AppCmdJson29();
        j29.setResult(true);
        j29.setInfo(fav(LIGHT, 1));
        AppCmd29 c29 = new AppCmd29();
        c29.setAppCmdJson29(j29);
        // This removes LIGHT, matched by its device id.
        fromServer(c29);
        // The result is SOCKET, PLUG, LAMP: the removal keeps the order of the remaining
        // favourites.
        assertEquals(Arrays.asList(SOCKET, PLUG, LAMP), favorites());

        c2d.setFavorList(new ArrayList<FavorateDevices>());
        // An empty full list clears the favourites rather than being ignored.
        fromServer(c2d);
        assertEquals(0, App.favorList.size());
    }

    private static SceneMode scene(String id, String name, int order) {
        SceneMode s = new SceneMode();
        s.setId(id);
        s.setName(name);
        s.setOrder(order);
        return s;
    }

    @Test
    public void scenesFollowServerReplies() {
        AppCmd35 c35 = new AppCmd35();
        // The orders 5, 1 and 3 are out of sequence so that the final list shows sorting by order.
        c35.setSceneList(new ArrayList<SceneMode>(Arrays.asList(scene("S2", "离家", 5), scene("S1", "回家", 1), scene("S5", "影院", 3))));
        fromServer(c35);
        AppCmdJson2F j2f = new AppCmdJson2F();
        j2f.setResult(true);
        j2f.setScene(scene("S3", "睡眠", 6));
        AppCmd2F c2f = new AppCmd2F();
        c2f.setAppCmdJson2F(j2f);
        // S3 is added with order 6.
        fromServer(c2f);
        j2f.setResult(false);
        j2f.setScene(scene("S4", "阅读", 7));
        // The reply is refused, so S4 is not added.
        fromServer(c2f);
        AppCmdJson33 j33 = new AppCmdJson33();
        j33.setResult(true);
        j33.setScene(scene("S1", "到家", 1));
        // The edit replaces the name and the image number of S1, matched by id.
        j33.getScene().setImageno(4);
        AppCmd33 c33 = new AppCmd33();
        c33.setAppCmdJson33(j33);
        fromServer(c33);
        AppCmdJson31 j31 = new AppCmdJson31();
        j31.setResult(true);
        // Only the id matters for deletion: an empty name and order 0 still remove S5.
        j31.setScene(scene("S5", "", 0));
        AppCmd31 c31 = new AppCmd31();
        c31.setAppCmdJson31(j31);
        fromServer(c31);

        List<String> l = new ArrayList<String>();
        for (SceneMode s : App.sceneList) l.add(s.getName() + s.getImageno());
        // The scenes are S1 (order 1), S2 (5) and S3 (6), sorted by order. Scenes never given an
        // image number read as 0.
        assertEquals(Arrays.asList("到家4", "离家0", "睡眠0"), l);
    }
}
