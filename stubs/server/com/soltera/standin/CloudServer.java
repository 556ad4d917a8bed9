/*
 * Stand-in for the cloud server (the platform the app reaches at App.srvIP:App.srvPort).
 * It listens only on this machine, greets each connection with AppCmd01, answers each request
 * as the platform does (accounts, devices, favourites, scenes and their devices, schedule tasks)
 * and keeps everything in memory. Frames are built and read with the app's own AppProtocal
 * classes; failures are answered with AppCmdFF carrying the request's serial and a CvMapping code.
 * Runs in the app's JVM (the Devices classes need App.mContext when seeding or decoding).
 */
package com.soltera.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltera.json.adpaters.Adapter4Devices;
import com.soltera.json.objects.DevExtraInfo;
import com.soltera.json.objects.Dev24GType05;
import com.soltera.json.objects.Dev24GType0A;
import com.soltera.json.objects.Dev24GTypeFF;
import com.soltera.json.objects.Devices;
import com.soltera.json.objects.FavorateDevices;
import com.soltera.json.objects.Power;
import com.soltera.json.objects.SceneDevices;
import com.soltera.json.objects.SceneMode;
import com.soltera.json.objects.ScheduleTask;
import com.soltera.json.objects.ServerInfo;
import com.soltera.json.objects.UserInfo;
import com.soltera.listitem.ItemSceneDevices;
import com.soltera.listitem.ItemScheduleTask;
import com.soltera.network.Decoder4Server;
import com.soltera.protocol.app.*;
import com.soltera.protocol.json.*;
import com.soltera.utils.ByteUtils;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
 * Usage: {@code new CloudServer("127.0.0.1", 220).start()}, seed with addAccount/addDevice/...,
 * read the state with the get... methods, {@code stop()} at the end. Seeding and reading may
 * happen at any time; all state is guarded by this object's lock.
 */
public class CloudServer {

    /** CvMapping codes used for failed requests */
    public static final int ERR_OPERATION = 0;        // 操作错误 (unknown scene, schedule, favourite ...)
    public static final int ERR_ILLEGAL_CALL = 6;     // 非法调用 (request the platform does not serve)
    public static final int ERR_RELOGIN = 8;          // not logged in: Handler4Server re-sends the login
    public static final int ERR_DEV_OFFLINE = 10;     // 设备离线
    public static final int ERR_NO_USER = 101;        // 登录用户不存在
    public static final int ERR_WRONG_MAIL = 103;     // email地址不正确
    public static final int ERR_WRONG_PASS = 104;     // 密码不正确
    public static final int ERR_USER_EXISTS = 106;    // 用户姓名已经占用
    public static final int ERR_BAD_USERID = 107;     // 用户ID不合法
    public static final int ERR_EMPTY_FIELD = 110;    // 注册页面存在空项目
    public static final int ERR_NO_DEVICE = 201;      // 没有用户设备
    public static final int ERR_DEV_BOUND = 502;      // 设备已经绑定
    public static final int ERR_DEV_PASS = 506;       // 设备密码不正确

    /** The app closes the link after 60 s without reads, so a keep-alive FC [] goes out this often */
    public static final long KEEP_ALIVE_SECONDS = 30;

    private final String host;
    private final int port;
    private ServerBootstrap bootstrap;
    private final ChannelGroup channels = new DefaultChannelGroup("cloud-standin");
    /** channel → the user name as sent at login ("user%007") */
    private final Map<Channel, String> sessions = new ConcurrentHashMap<Channel, String>();
    private ScheduledExecutorService keepAlive;

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** every device that exists (bound or not), by id, with its password */
    private final Map<String, String> devicePass = new HashMap<String, String>();
    private final Map<String, Devices> unbound = new LinkedHashMap<String, Devices>();
    private final Map<String, LanDevice> lanDevices = new HashMap<String, LanDevice>();

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Devices.class, new Adapter4Devices<Devices>())
            .excludeFieldsWithoutExposeAnnotation().create();

    /** One account with everything the platform keeps for it */
    private static class Account {
        final UserInfo info = new UserInfo();
        final List<Devices> devices = new ArrayList<Devices>();
        final List<FavorateDevices> favorites = new ArrayList<FavorateDevices>();
        final List<SceneMode> scenes = new ArrayList<SceneMode>();
        final List<ItemSceneDevices> sceneDevices = new ArrayList<ItemSceneDevices>();
        final List<ItemScheduleTask> schedules = new ArrayList<ItemScheduleTask>();
    }

    public CloudServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    // ================================ lifecycle ================================

    public void start() {
        bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(() -> Channels.pipeline(new Decoder4Server(), new Handler()));
        bootstrap.setOption("reuseAddress", true);
        bootstrap.setOption("child.tcpNoDelay", true);
        channels.add(bootstrap.bind(new InetSocketAddress(host, port)));
        keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "cloud-standin keep-alive");
            t.setDaemon(true);
            return t;
        });
        keepAlive.scheduleAtFixedRate(() -> {
            for (Channel ch : channels) {
                if (ch.isConnected()) {
                    write(ch, new AppCmdFC());
                }
            }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
    }

    public void stop() {
        keepAlive.shutdownNow();
        channels.close().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** Number of app connections open now */
    public int getConnectionCount() {
        int n = 0;
        for (Channel ch : channels) {
            if (ch.isConnected()) n++;
        }
        return n;
    }

    // ================================ seeding ================================

    /** Creates an account; user is the name without the OEM suffix the app appends ("%007"). */
    public synchronized UserInfo addAccount(String user, String pass, String email, String phone) {
        Account a = new Account();
        a.info.setName(user);
        a.info.setPass(pass);
        a.info.setEmail(email);
        a.info.setPhone(phone);
        a.info.setUserid(newId());
        accounts.put(user, a);
        return a.info;
    }

    /** Binds a device to the account, as if the user had added it earlier (its password is ""). */
    public synchronized void addDevice(String user, Devices dev) {
        devicePass.put(dev.getId(), "");
        accounts.get(user).devices.add(dev);
    }

    /** Another client of the user deletes the device (as its 0x10 would); this app hears of it at its next list load. */
    public synchronized void removeDevice(String user, String devId) {
        Account a = accounts.get(user);
        a.devices.remove(findDev(a, devId));
        removeRefs(a, devId);
    }

    /** A device that exists but belongs to nobody yet: the app can add it with 0C (Wi-Fi) or 0E (2.4G). */
    public synchronized void addFactoryDevice(Devices dev, String pass) {
        devicePass.put(dev.getId(), pass);
        unbound.put(dev.getId(), dev);
    }

    public synchronized FavorateDevices addFavorite(String user, String devId, int order) {
        FavorateDevices f = new FavorateDevices();
        f.setDevId(devId);
        f.setOrder(order);
        accounts.get(user).favorites.add(f);
        return f;
    }

    /** Returns the scene with the id the platform gave it. */
    public synchronized SceneMode addScene(String user, String name, int imageno, int order) {
        return newScene(accounts.get(user), name, imageno, order);
    }

    public synchronized ItemSceneDevices addSceneDevice(String user, String sceneId, Devices ctrl, boolean enabled) {
        ItemSceneDevices item = new ItemSceneDevices();
        SceneDevices sd = new SceneDevices();
        sd.setSceneid(sceneId);
        sd.setEnabled(enabled);
        item.setScenedev(sd);
        item.setCtrlinfo(ctrl);
        accounts.get(user).sceneDevices.add(item);
        return item;
    }

    /** Stores the task under a new id (set on task) and returns it. */
    public synchronized ItemScheduleTask addSchedule(String user, ScheduleTask task, Devices ctrl) {
        task.setId(newId());
        ItemScheduleTask item = new ItemScheduleTask();
        item.setSchedinfo(task);
        item.setCtrlinfo(ctrl);
        accounts.get(user).schedules.add(item);
        return item;
    }

    /**
     * The platform ends the user's logins, as after its restart (a negative code: nothing is sent,
     * the next request gets FF 8) or when it refuses the user (AppCmdFF with code, e.g. 623, is pushed).
     */
    public synchronized void endSessions(String user, int code) {
        for (Channel ch : new ArrayList<Channel>(sessions.keySet())) {
            if (userOf(sessions.get(ch)).equals(user)) {
                sessions.remove(ch);
                if (code >= 0) {
                    fail(ch, new AppCmdFF(), code, "session ended");
                }
            }
        }
    }

    /**
     * What a device tells the platform over its own link: its state (may be null) and its LAN
     * address (may be null). A registered LanDevice also receives the controls the app sends here.
     */
    public synchronized void deviceReport(Devices state, DevExtraInfo netinfo, LanDevice lan) {
        String id = state != null ? state.getId() : netinfo.getId();
        if (lan != null) {
            lanDevices.put(id, lan);
        }
        for (Account a : accounts.values()) {
            Devices d = findDev(a, id);
            if (d == null) continue;
            if (state != null) d.updateStatsByDev(state);
            if (netinfo != null) d.setNetinfo(netinfo);
        }
    }

    // ================================ state for asserts ================================

    /** The account's data (name without OEM suffix, password, userid, email, phone, offset); null if none */
    public synchronized UserInfo getAccount(String user) {
        Account a = accounts.get(user);
        return a == null ? null : a.info;
    }

    public synchronized List<String> getUsers() {
        return new ArrayList<String>(accounts.keySet());
    }

    /** The users logged in on the open connections (one entry per connection) */
    public synchronized List<String> getLoggedInUsers() {
        List<String> l = new ArrayList<String>();
        for (String wire : sessions.values()) {
            l.add(userOf(wire));
        }
        return l;
    }

    public synchronized List<Devices> getDevices(String user) {
        return new ArrayList<Devices>(accounts.get(user).devices);
    }

    public synchronized List<FavorateDevices> getFavorites(String user) {
        return sortedFavorites(accounts.get(user));
    }

    public synchronized List<SceneMode> getScenes(String user) {
        return sortedScenes(accounts.get(user));
    }

    public synchronized List<ItemSceneDevices> getSceneDevices(String user, String sceneId) {
        return sceneDevicesOf(accounts.get(user), sceneId);
    }

    public synchronized List<ItemScheduleTask> getSchedules(String user, String devId) {
        return schedulesOf(accounts.get(user), devId);
    }

    /** Devices nobody has bound yet */
    public synchronized List<Devices> getFactoryDevices() {
        return new ArrayList<Devices>(unbound.values());
    }

    // ================================ protocol ================================

    private class Handler extends SimpleChannelUpstreamHandler {
        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channels.add(e.getChannel());
            AppCmdJson01 j = new AppCmdJson01();
            j.setKey(newId());
            // The client's address is left empty: with 7 or more characters the app asks an
            // outside ISP lookup service for it (Utils.getIspInfo), and no run may contact that.
            j.setIp("");
            j.setIsvalid(true);
            ServerInfo si = new ServerInfo();
            si.setIp(host);
            si.setIsp(99);
            si.setAport(port);
            ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();
            servers.add(si);
            j.setServers(servers);
            AppCmd01 c = new AppCmd01();
            c.setAppCmdJson01(j);
            write(e.getChannel(), c);
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            sessions.remove(e.getChannel());
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            for (AppProtocal req : AppProtocal.decomposeProto((byte[]) e.getMessage())) {
                handle(e.getChannel(), req);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            e.getCause().printStackTrace();
            e.getChannel().close();
        }
    }

    private synchronized void handle(Channel ch, AppProtocal req) {
        int code = req.getCmdCodeInt();
        String body = ByteUtils.getString(req.getOptContent());
        switch (code) {
        case 0x02:
            login(ch, req, gson.fromJson(body, AppCmdJson02.class));
            return;
        case 0x0A:
            register(ch, req, gson.fromJson(body, AppCmdJson0A.class));
            return;
        case 0x46:
            resetPass(ch, req, gson.fromJson(body, AppCmdJson46.class));
            return;
        }
        String wire = sessions.get(ch);
        Account a = wire == null ? null : accounts.get(userOf(wire));
        if (a == null) {
            fail(ch, req, ERR_RELOGIN, "not logged in");
            return;
        }
        switch (code) {
        case 0x04: devList(ch, req, a, gson.fromJson(body, AppCmdJson04.class)); break;
        case 0x06: poll(ch, req, a, gson.fromJson(body, AppCmdJson06.class)); break;
        case 0x08: control(ch, req, a, gson.fromJson(body, Devices.class)); break;
        case 0x0C: addWiFiDev(ch, req, a, gson.fromJson(body, AppCmdJson0C.class)); break;
        case 0x0E: add24GDev(ch, req, a, gson.fromJson(body, AppCmdJson0E.class)); break;
        case 0x10: delDev(ch, req, a, gson.fromJson(body, AppCmdJson10.class)); break;
        case 0x12: editDev(ch, req, a, gson.fromJson(body, Devices.class)); break;
        case 0x14: editUser(ch, req, a, wire, gson.fromJson(body, AppCmdJson14.class)); break;
        case 0x18: addSched(ch, req, a, gson.fromJson(body, AppCmdJson18.class)); break;
        case 0x20: editSched(ch, req, a, gson.fromJson(body, AppCmdJson20.class)); break;
        case 0x22: delSched(ch, req, a, gson.fromJson(body, AppCmdJson22.class)); break;
        case 0x24: listSched(ch, req, a, gson.fromJson(body, AppCmdJson24.class)); break;
        case 0x26: addFavor(ch, req, a, gson.fromJson(body, AppCmdJson26.class)); break;
        case 0x28: delFavor(ch, req, a, gson.fromJson(body, AppCmdJson28.class)); break;
        case 0x2A: reorderFavor(ch, req, a, gson.<List<FavorateDevices>>fromJson(body,
                new TypeToken<List<FavorateDevices>>() {}.getType())); break;
        case 0x2C: listFavor(ch, req, a); break;
        case 0x2E: addScene(ch, req, a, gson.fromJson(body, AppCmdJson2E.class)); break;
        case 0x30: delScene(ch, req, a, gson.fromJson(body, AppCmdJson30.class)); break;
        case 0x32: editScene(ch, req, a, gson.fromJson(body, AppCmdJson32.class)); break;
        case 0x34: listScene(ch, req, a); break;
        case 0x44: reorderScene(ch, req, a, gson.<List<SceneMode>>fromJson(body,
                new TypeToken<List<SceneMode>>() {}.getType())); break;
        case 0x5C: defaultScenes(ch, req, a, gson.<List<SceneMode>>fromJson(body,
                new TypeToken<List<SceneMode>>() {}.getType())); break;
        case 0x36: addSceneDev(ch, req, a, gson.fromJson(body, ItemSceneDevices.class)); break;
        case 0x38: delSceneDev(ch, req, a, gson.fromJson(body, AppCmdJson38.class)); break;
        case 0x3A: editSceneDev(ch, req, a, gson.fromJson(body, ItemSceneDevices.class)); break;
        case 0x3C: listSceneDev(ch, req, a, gson.fromJson(body, AppCmdJson3C.class)); break;
        default: fail(ch, req, ERR_ILLEGAL_CALL, "unsupported command " + Integer.toHexString(code));
        }
    }

    // ---------------- accounts ----------------

    private void login(Channel ch, AppProtocal req, AppCmdJson02 q) {
        Account a = accounts.get(userOf(q.getName()));
        if (a == null) {
            fail(ch, req, ERR_NO_USER, "no such user");
        } else if (!a.info.getPass().equals(q.getPass())) {
            fail(ch, req, ERR_WRONG_PASS, "wrong password");
        } else {
            sessions.put(ch, q.getName());
            AppCmdJson03 j = new AppCmdJson03();
            j.setResult(true);
            j.setInfo(publicInfo(a, q.getName()));
            AppCmd03 r = new AppCmd03();
            r.setAppCmdJson03(j);
            reply(ch, req, r);
        }
    }

    private void register(Channel ch, AppProtocal req, AppCmdJson0A q) {
        String user = userOf(q.getName());
        if (user.isEmpty() || q.getPass().isEmpty() || q.getEmail().isEmpty()) {
            fail(ch, req, ERR_EMPTY_FIELD, "empty field");
        } else if (accounts.containsKey(user)) {
            fail(ch, req, ERR_USER_EXISTS, "user exists");
        } else {
            addAccount(user, q.getPass(), q.getEmail(), q.getPhone());
            Account a = accounts.get(user);
            a.info.setOffset(q.getOffset());
            a.info.setLocale(q.getLocale());
            // registering logs the connection in: the app sends its default scenes (5C) next
            sessions.put(ch, q.getName());
            AppCmdJson0B j = new AppCmdJson0B();
            j.setResult(true);
            j.setInfo(publicInfo(a, q.getName()));
            AppCmd0B r = new AppCmd0B();
            r.setAppCmdJson0B(j);
            reply(ch, req, r);
        }
    }

    private void resetPass(Channel ch, AppProtocal req, AppCmdJson46 q) {
        Account a = accounts.get(userOf(q.getUser()));
        if (a == null) {
            fail(ch, req, ERR_NO_USER, "no such user");
        } else if (!a.info.getEmail().equalsIgnoreCase(q.getEmail())) {
            fail(ch, req, ERR_WRONG_MAIL, "wrong email");
        } else {
            // the new password is "mailed": readable through getAccount(user).getPass()
            a.info.setPass(String.format("%06d", random.nextInt(1000000)));
            AppCmdJson47 j = new AppCmdJson47();
            j.setResult(true);
            AppCmd47 r = new AppCmd47();
            r.setAppCmdJson47(j);
            reply(ch, req, r);
        }
    }

    private void editUser(Channel ch, AppProtocal req, Account a, String wire, AppCmdJson14 q) {
        UserInfo in = q.getInfo();
        if (!a.info.getUserid().equals(in.getUserid())) {
            fail(ch, req, ERR_BAD_USERID, "wrong userid");
            return;
        }
        if (q.isChangepass()) {
            if (!a.info.getPass().equals(q.getOldpass())) {
                fail(ch, req, ERR_WRONG_PASS, "wrong old password");
                return;
            }
            a.info.setPass(in.getPass());
        } else {
            a.info.setEmail(in.getEmail());
            a.info.setPhone(in.getPhone());
            a.info.setOffset(in.getOffset());
        }
        AppCmdJson15 j = new AppCmdJson15();
        j.setResult(true);
        j.setInfo(publicInfo(a, wire));
        AppCmd15 r = new AppCmd15();
        r.setAppCmdJson15(j);
        reply(ch, req, r);
    }

    // ---------------- devices ----------------

    private void devList(Channel ch, AppProtocal req, Account a, AppCmdJson04 q) {
        AppCmd05 r = new AppCmd05();
        r.setDevList(new ArrayList<Devices>(a.devices));
        // AppCmd05 keeps the MD5 of the list text it got and AppCmd04 sends it back: the same
        // MD5 means the app's list is current, so only the states go out (FC); "780525" or any
        // other value gets the whole list.
        String md5 = ByteUtils.getMD5HexStr(ByteUtils.getString(r.composeOptContent()));
        if (md5.equalsIgnoreCase(q.getMd5())) {
            AppCmdFC fc = new AppCmdFC();
            fc.setDevList(new ArrayList<Devices>(a.devices));
            reply(ch, req, fc);
        } else {
            reply(ch, req, r);
        }
    }

    private void poll(Channel ch, AppProtocal req, Account a, AppCmdJson06 q) {
        Devices d = findDev(a, q.getDevid());
        if (d == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        AppCmd09 r = new AppCmd09();
        r.setDev(d);
        reply(ch, req, r);
    }

    private void control(Channel ch, AppProtocal req, Account a, Devices q) {
        Devices d = findDev(a, q.getId());
        if (d == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        Devices parent = d.isWiFiDev() ? d : findDev(a, d.getPid());
        if (!onlineFlag(d) || parent == null || !onlineFlag(parent)) {
            fail(ch, req, ERR_DEV_OFFLINE, "device offline");
            return;
        }
        q.setPower(allWays(d.getPower(), q.getPower()));
        Devices before = d.clone();
        d.updateStatsByDev(q);
        if (d instanceof Dev24GType05) {
            // an air conditioner measures its room temperature itself: a control does not set it
            ((Dev24GType05) d).setRoomtemp(((Dev24GType05) before).getRoomtemp());
        }
        if (d instanceof Dev24GType0A && q instanceof Dev24GType0A) {
            meterCommand((Dev24GType0A) d, (Dev24GType0A) before, ((Dev24GType0A) q).getRoomtemp());
        }
        LanDevice lan = lanDevices.get(parent.getId());
        if (lan != null) {
            lan.setState(d);
        }
        // the new state goes to every connection of the owner; the requester's copy carries its serial
        for (Map.Entry<Channel, String> s : sessions.entrySet()) {
            if (accounts.get(userOf(s.getValue())) == a) {
                AppCmd09 r = new AppCmd09();
                r.setDev(d);
                reply(s.getKey(), req, r);
            }
        }
    }

    /**
     * A switch command may carry only the ways it changes (DevSettingT0to3Activity sends the
     * tapped way alone): the ways it leaves out keep their known state.
     */
    static Power[] allWays(Power[] known, Power[] sent) {
        if (sent.length >= known.length) {
            return sent;
        }
        Power[] all = new Power[known.length];
        for (int i = 0; i < known.length; i++) {
            all[i] = new Power();
            all[i].setWay(known[i].getWay());
            all[i].setOn(known[i].isOn());
            for (Power p : sent) {
                if (p.getWay() == known[i].getWay()) {
                    all[i].setOn(p.isOn());
                }
            }
        }
        return all;
    }

    /**
     * An energy-metering air conditioner (0A) measures its energy itself: the roomtemp of a control
     * is a command slot (100 resets the energy count, 0x66 asks for the readings the 09 reply
     * carries), and readings sent by the app are not taken.
     */
    private static void meterCommand(Dev24GType0A d, Dev24GType0A before, int slot) {
        d.setTtpower(slot == 100 ? 0 : before.getTtpower());
        d.setKw(before.getKw());
        d.setVoltage(before.getVoltage());
        d.setCurrent(before.getCurrent());
        d.setCoeff(before.getCoeff());
    }

    private void addWiFiDev(Channel ch, AppProtocal req, Account a, AppCmdJson0C q) {
        String id = null;
        for (String k : devicePass.keySet()) {
            if (k.length() == 14 && k.substring(2).equalsIgnoreCase(q.getMac())) id = k;
        }
        Devices d = bindable(ch, req, id, q.isReqpass(), q.getPass());
        if (d == null) return;
        d.setPid("");
        d.setName(q.getName());
        d.setPlace(q.getPlace());
        a.devices.add(d);
        AppCmdJson0D j = new AppCmdJson0D();
        j.setResult(true);
        j.setInfo(d);
        AppCmd0D r = new AppCmd0D();
        r.setAppCmdJson0D(j);
        reply(ch, req, r);
    }

    private void add24GDev(Channel ch, AppProtocal req, Account a, AppCmdJson0E q) {
        if (findDev(a, q.getPid()) == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such control center");
            return;
        }
        Devices d = bindable(ch, req, q.getSn().toUpperCase(), true, q.getPass());
        if (d == null) return;
        d.setPid(q.getPid());
        d.setName(q.getName());
        d.setPlace(q.getPlace());
        a.devices.add(d);
        AppCmdJson0F j = new AppCmdJson0F();
        j.setResult(true);
        j.setInfo(d);
        AppCmd0F r = new AppCmd0F();
        r.setAppCmdJson0F(j);
        reply(ch, req, r);
    }

    /** The unbound device with this id, taken out of the factory list; null after an FF reply */
    private Devices bindable(Channel ch, AppProtocal req, String id, boolean checkPass, String pass) {
        if (id == null || !devicePass.containsKey(id)) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return null;
        }
        if (!unbound.containsKey(id)) {
            fail(ch, req, ERR_DEV_BOUND, "device already bound");
            return null;
        }
        if (checkPass && !devicePass.get(id).equals(pass)) {
            fail(ch, req, ERR_DEV_PASS, "wrong device password");
            return null;
        }
        return unbound.remove(id);
    }

    private void delDev(Channel ch, AppProtocal req, Account a, AppCmdJson10 q) {
        Devices d = findDev(a, q.getDevid());
        if (d == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        // a Wi-Fi device takes its sub-devices along; all go back to the factory list
        Iterator<Devices> it = a.devices.iterator();
        while (it.hasNext()) {
            Devices o = it.next();
            if (o == d || (d.isWiFiDev() && d.getId().equalsIgnoreCase(o.getPid()))) {
                it.remove();
                unbound.put(o.getId(), o);
                removeRefs(a, o.getId());
            }
        }
        AppCmdJson11 j = new AppCmdJson11();
        j.setResult(true);
        j.setInfo(d);
        AppCmd11 r = new AppCmd11();
        r.setAppCmdJson11(j);
        reply(ch, req, r);
    }

    private void removeRefs(Account a, String devId) {
        a.favorites.removeIf(f -> f.getDevId().equalsIgnoreCase(devId));
        a.sceneDevices.removeIf(s -> s.getCtrlinfo().getId().equalsIgnoreCase(devId));
        a.schedules.removeIf(s -> s.getCtrlinfo().getId().equalsIgnoreCase(devId));
    }

    private void editDev(Channel ch, AppProtocal req, Account a, Devices q) {
        Devices d = findDev(a, q.getId());
        if (d == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        d.setName(q.getName());
        d.setPlace(q.getPlace());
        if (d instanceof Dev24GTypeFF && q instanceof Dev24GTypeFF) {
            ((Dev24GTypeFF) d).setSn(((Dev24GTypeFF) q).getSn());
            ((Dev24GTypeFF) d).setPwd(((Dev24GTypeFF) q).getPwd());
        }
        AppCmdJson13 j = new AppCmdJson13();
        j.setResult(true);
        j.setInfo(d);
        AppCmd13 r = new AppCmd13();
        r.setAppCmdJson13(j);
        reply(ch, req, r);
    }

    // ---------------- schedule tasks ----------------

    private void addSched(Channel ch, AppProtocal req, Account a, AppCmdJson18 q) {
        if (q.getCtrlinfo() == null || findDev(a, q.getCtrlinfo().getId()) == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        ItemScheduleTask item = addSchedule(userOf(a), q.getSchedinfo(), q.getCtrlinfo());
        AppCmdJson19 j = new AppCmdJson19();
        j.setResult(true);
        j.setSchedinfo(item.getSchedinfo());
        j.setCtrlnfo(item.getCtrlinfo());
        AppCmd19 r = new AppCmd19();
        r.setAppCmdJson19(j);
        reply(ch, req, r);
    }

    private void editSched(Channel ch, AppProtocal req, Account a, AppCmdJson20 q) {
        ItemScheduleTask item = findSched(a, q.getSchedinfo().getId());
        if (item == null) {
            fail(ch, req, ERR_OPERATION, "no such task");
            return;
        }
        item.setSchedinfo(q.getSchedinfo());
        if (q.getCtrlinfo() != null) {
            item.setCtrlinfo(q.getCtrlinfo());
        }
        AppCmdJson21 j = new AppCmdJson21();
        j.setResult(true);
        j.setSchedinfo(item.getSchedinfo());
        j.setCtrlnfo(item.getCtrlinfo());
        AppCmd21 r = new AppCmd21();
        r.setAppCmdJson21(j);
        reply(ch, req, r);
    }

    private void delSched(Channel ch, AppProtocal req, Account a, AppCmdJson22 q) {
        ItemScheduleTask item = findSched(a, q.getSchedid());
        if (item == null) {
            fail(ch, req, ERR_OPERATION, "no such task");
            return;
        }
        a.schedules.remove(item);
        AppCmdJson23 j = new AppCmdJson23();
        j.setResult(true);
        j.setSchedinfo(item.getSchedinfo());
        AppCmd23 r = new AppCmd23();
        r.setAppCmdJson23(j);
        reply(ch, req, r);
    }

    private void listSched(Channel ch, AppProtocal req, Account a, AppCmdJson24 q) {
        AppCmd25 r = new AppCmd25();
        r.setSchedTaskList(schedulesOf(a, q.getDevid()));
        reply(ch, req, r);
    }

    // ---------------- favourites ----------------

    private void addFavor(Channel ch, AppProtocal req, Account a, AppCmdJson26 q) {
        if (findDev(a, q.getDevId()) == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
            return;
        }
        if (findFavor(a, q.getDevId()) != null) {
            fail(ch, req, ERR_OPERATION, "already a favourite");
            return;
        }
        AppCmdJson27 j = new AppCmdJson27();
        j.setResult(true);
        j.setInfo(addFavorite(userOf(a), q.getDevId(), q.getOrder()));
        AppCmd27 r = new AppCmd27();
        r.setAppCmdJson27(j);
        reply(ch, req, r);
    }

    private void delFavor(Channel ch, AppProtocal req, Account a, AppCmdJson28 q) {
        FavorateDevices f = findFavor(a, q.getDevId());
        if (f == null) {
            fail(ch, req, ERR_OPERATION, "not a favourite");
            return;
        }
        a.favorites.remove(f);
        AppCmdJson29 j = new AppCmdJson29();
        j.setResult(true);
        j.setInfo(f);
        AppCmd29 r = new AppCmd29();
        r.setAppCmdJson29(j);
        reply(ch, req, r);
    }

    private void reorderFavor(Channel ch, AppProtocal req, Account a, List<FavorateDevices> q) {
        for (FavorateDevices n : q) {
            FavorateDevices f = findFavor(a, n.getDevId());
            if (f != null) f.setOrder(n.getOrder());
        }
        AppCmdJson2B j = new AppCmdJson2B();
        j.setResult(true);
        AppCmd2B r = new AppCmd2B();
        r.setAppCmdJson2B(j);
        reply(ch, req, r);
    }

    private void listFavor(Channel ch, AppProtocal req, Account a) {
        AppCmd2D r = new AppCmd2D();
        r.setFavorList(sortedFavorites(a));
        reply(ch, req, r);
    }

    // ---------------- scenes ----------------

    private void addScene(Channel ch, AppProtocal req, Account a, AppCmdJson2E q) {
        replyScene(ch, req, new AppCmd2F(), newScene(a, q.getName(), q.getImageno(), q.getOrder()));
    }

    private void delScene(Channel ch, AppProtocal req, Account a, AppCmdJson30 q) {
        SceneMode s = findScene(a, q.getSceneid());
        if (s == null) {
            fail(ch, req, ERR_OPERATION, "no such scene");
            return;
        }
        a.scenes.remove(s);
        a.sceneDevices.removeIf(d -> d.getScenedev().getSceneid().equals(s.getId()));
        replyScene(ch, req, new AppCmd31(), s);
    }

    private void editScene(Channel ch, AppProtocal req, Account a, AppCmdJson32 q) {
        SceneMode s = findScene(a, q.getId());
        if (s == null) {
            fail(ch, req, ERR_OPERATION, "no such scene");
            return;
        }
        s.setName(q.getName());
        s.setImageno(q.getImageno());
        s.setOrder(q.getOrder());
        replyScene(ch, req, new AppCmd33(), s);
    }

    private void replyScene(Channel ch, AppProtocal req, AppProtocal r, SceneMode s) {
        AppCmdJson2F j = r instanceof AppCmd2F ? new AppCmdJson2F()
                : r instanceof AppCmd31 ? new AppCmdJson31() : new AppCmdJson33();
        j.setResult(true);
        j.setScene(s);
        if (r instanceof AppCmd2F) ((AppCmd2F) r).setAppCmdJson2F(j);
        if (r instanceof AppCmd31) ((AppCmd31) r).setAppCmdJson31((AppCmdJson31) j);
        if (r instanceof AppCmd33) ((AppCmd33) r).setAppCmdJson33((AppCmdJson33) j);
        reply(ch, req, r);
    }

    private void listScene(Channel ch, AppProtocal req, Account a) {
        AppCmd35 r = new AppCmd35();
        r.setSceneList(sortedScenes(a));
        reply(ch, req, r);
    }

    private void reorderScene(Channel ch, AppProtocal req, Account a, List<SceneMode> q) {
        for (SceneMode n : q) {
            SceneMode s = findScene(a, n.getId());
            if (s != null) s.setOrder(n.getOrder());
        }
        AppCmdJson45 j = new AppCmdJson45();
        j.setResult(true);
        AppCmd45 r = new AppCmd45();
        r.setAppCmdJson45(j);
        reply(ch, req, r);
    }

    private void defaultScenes(Channel ch, AppProtocal req, Account a, List<SceneMode> q) {
        for (SceneMode n : q) {
            newScene(a, n.getName(), n.getImageno(), n.getOrder());
        }
        AppCmdJson45 j = new AppCmdJson45();
        j.setResult(true);
        AppCmd5D r = new AppCmd5D();
        r.setAppCmdJson45(j);
        reply(ch, req, r);
    }

    // ---------------- scene devices ----------------

    private void addSceneDev(Channel ch, AppProtocal req, Account a, ItemSceneDevices q) {
        String sceneId = q.getScenedev().getSceneid();
        if (findScene(a, sceneId) == null) {
            fail(ch, req, ERR_OPERATION, "no such scene");
        } else if (q.getCtrlinfo() == null || findDev(a, q.getCtrlinfo().getId()) == null) {
            fail(ch, req, ERR_NO_DEVICE, "no such device");
        } else if (findSceneDev(a, sceneId, q.getCtrlinfo().getId()) != null) {
            fail(ch, req, ERR_OPERATION, "device already in scene");
        } else {
            a.sceneDevices.add(q);
            replySceneDev(ch, req, new AppCmd37(), q);
        }
    }

    private void delSceneDev(Channel ch, AppProtocal req, Account a, AppCmdJson38 q) {
        ItemSceneDevices s = findSceneDev(a, q.getSceneid(), q.getDevid());
        if (s == null) {
            fail(ch, req, ERR_OPERATION, "device not in scene");
            return;
        }
        a.sceneDevices.remove(s);
        replySceneDev(ch, req, new AppCmd39(), s);
    }

    private void editSceneDev(Channel ch, AppProtocal req, Account a, ItemSceneDevices q) {
        ItemSceneDevices s = q.getCtrlinfo() == null ? null
                : findSceneDev(a, q.getScenedev().getSceneid(), q.getCtrlinfo().getId());
        if (s == null) {
            fail(ch, req, ERR_OPERATION, "device not in scene");
            return;
        }
        s.getScenedev().setEnabled(q.getScenedev().isEnabled());
        s.setCtrlinfo(q.getCtrlinfo());
        replySceneDev(ch, req, new AppCmd3B(), s);
    }

    private void replySceneDev(Channel ch, AppProtocal req, AppProtocal r, ItemSceneDevices s) {
        AppCmdJson37 j = r instanceof AppCmd37 ? new AppCmdJson37()
                : r instanceof AppCmd39 ? new AppCmdJson39() : new AppCmdJson3B();
        j.setResult(true);
        j.setScenedev(s.getScenedev());
        j.setCtrlinfo(s.getCtrlinfo());
        if (r instanceof AppCmd37) ((AppCmd37) r).setAppCmdJson37(j);
        if (r instanceof AppCmd39) ((AppCmd39) r).setAppCmdJson39((AppCmdJson39) j);
        if (r instanceof AppCmd3B) ((AppCmd3B) r).setAppCmdJson3B((AppCmdJson3B) j);
        reply(ch, req, r);
    }

    private void listSceneDev(Channel ch, AppProtocal req, Account a, AppCmdJson3C q) {
        AppCmd3D r = new AppCmd3D();
        r.setSceneDevList(sceneDevicesOf(a, q.getSceneid()));
        reply(ch, req, r);
    }

    // ================================ helpers ================================

    private void reply(Channel ch, AppProtocal req, AppProtocal r) {
        r.setSerial(req.getSerial());
        write(ch, r);
    }

    private void fail(Channel ch, AppProtocal req, int code, String info) {
        AppCmdJsonFF j = new AppCmdJsonFF();
        j.setCode(code);
        j.setInfo(info);
        AppCmdFF r = new AppCmdFF();
        r.setAppCmdJsonFF(j);
        reply(ch, req, r);
    }

    private void write(Channel ch, AppProtocal p) {
        ch.write(ChannelBuffers.wrappedBuffer(p.composeProto()));
    }

    /** "alice%007" → "alice" */
    private static String userOf(String wireName) {
        int i = wireName.indexOf('%');
        return i < 0 ? wireName : wireName.substring(0, i);
    }

    private String userOf(Account a) {
        return a.info.getName();
    }

    /** What the platform tells about a user: no password, the name as the app sent it */
    private static UserInfo publicInfo(Account a, String wireName) {
        UserInfo u = new UserInfo();
        u.setName(wireName);
        u.setUserid(a.info.getUserid());
        u.setEmail(a.info.getEmail());
        u.setPhone(a.info.getPhone());
        u.setOffset(a.info.getOffset());
        u.setLocale(a.info.getLocale());
        return u;
    }

    /** 16 hex characters: scene ids must be longer than 10 (ScenarioUpdateActivity) */
    private String newId() {
        return String.format("%016X", random.nextLong());
    }

    /** The device's own online flag (Devices.isOnline() asks the app's connections instead) */
    private boolean onlineFlag(Devices d) {
        return gson.toJsonTree(d).getAsJsonObject().get("online").getAsBoolean();
    }

    private static Devices findDev(Account a, String id) {
        for (Devices d : a.devices) {
            if (d.getId().equalsIgnoreCase(id)) return d;
        }
        return null;
    }

    private static FavorateDevices findFavor(Account a, String devId) {
        for (FavorateDevices f : a.favorites) {
            if (f.getDevId().equalsIgnoreCase(devId)) return f;
        }
        return null;
    }

    private static SceneMode findScene(Account a, String id) {
        for (SceneMode s : a.scenes) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    private static ItemSceneDevices findSceneDev(Account a, String sceneId, String devId) {
        for (ItemSceneDevices s : a.sceneDevices) {
            if (s.getScenedev().getSceneid().equals(sceneId)
                    && s.getCtrlinfo().getId().equalsIgnoreCase(devId)) return s;
        }
        return null;
    }

    private static ItemScheduleTask findSched(Account a, String id) {
        for (ItemScheduleTask s : a.schedules) {
            if (s.getSchedinfo().getId().equals(id)) return s;
        }
        return null;
    }

    private SceneMode newScene(Account a, String name, int imageno, int order) {
        SceneMode s = new SceneMode();
        s.setId(newId());
        s.setName(name);
        s.setImageno(imageno);
        s.setOrder(order);
        a.scenes.add(s);
        return s;
    }

    private static ArrayList<FavorateDevices> sortedFavorites(Account a) {
        ArrayList<FavorateDevices> l = new ArrayList<FavorateDevices>(a.favorites);
        l.sort(Comparator.comparingInt(FavorateDevices::getOrder));
        return l;
    }

    private static ArrayList<SceneMode> sortedScenes(Account a) {
        ArrayList<SceneMode> l = new ArrayList<SceneMode>(a.scenes);
        l.sort(Comparator.comparingInt(SceneMode::getOrder));
        return l;
    }

    private static ArrayList<ItemSceneDevices> sceneDevicesOf(Account a, String sceneId) {
        ArrayList<ItemSceneDevices> l = new ArrayList<ItemSceneDevices>();
        for (ItemSceneDevices s : a.sceneDevices) {
            if (s.getScenedev().getSceneid().equals(sceneId)) l.add(s);
        }
        return l;
    }

    private static ArrayList<ItemScheduleTask> schedulesOf(Account a, String devId) {
        ArrayList<ItemScheduleTask> l = new ArrayList<ItemScheduleTask>();
        for (ItemScheduleTask s : a.schedules) {
            if (s.getCtrlinfo().getId().equalsIgnoreCase(devId)) l.add(s);
        }
        return l;
    }
}
