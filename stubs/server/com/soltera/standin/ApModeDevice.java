/*
 * Stand-in for a Wi-Fi device in access-point mode being set up by the app (UdpWiFiClient,
 * SettingWiFiActivity, WiFiSetup): it answers each DevConfCmdNo00 (home Wi-Fi name and password)
 * with DevConfCmdNo01 (result 1 = taken, 0 = refused because the name is empty). UdpWiFiClient
 * sends from the same port it sends to (50000), so this device needs an address of its own: it
 * runs inside the network namespace made by aphost.sh (the test host), on the plain JDK, and
 * implements the device's side of the frame itself:
 * FF FF | version | length | serial(2, LE) | sum(4) | cmd | content.
 * Each accepted setting is appended to the log file as "ssid<TAB>pass" (UTF-8), for asserts.
 * Usage: java -cp <test classes> com.soltera.standin.ApModeDevice <port> <log file>, or from a
 * test (run as root, in the project folder): ApModeDevice.startHost(log) ... ApModeDevice.stopHost().
 */
package com.soltera.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

public class ApModeDevice {

    static final int HEADER_LEN = 11;
    static final String SCRIPT = "stubs/server/aphost.sh";

    /** Makes the test host (aphost.sh start) and starts this device in it; settings go to log. */
    public static void startHost(File log) throws Exception {
        // the class folder holding this class: four levels above com/soltera/standin/ApModeDevice.class
        File dir = new File(ApModeDevice.class.getResource("ApModeDevice.class").toURI());
        for (int i = 0; i < 4; i++) {
            dir = dir.getParentFile();
        }
        run("start", dir.getPath(), log.getPath());
    }

    /** Stops the device and removes the test host (aphost.sh stop). */
    public static void stopHost() throws Exception {
        run("stop");
    }

    private static void run(String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "bash";
        cmd[1] = SCRIPT;
        System.arraycopy(args, 0, cmd, 2, args.length);
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) {
            throw new IllegalStateException(SCRIPT + " " + args[0] + " exited with " + rc);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (DatagramSocket ds = new DatagramSocket(port);
                OutputStream log = new FileOutputStream(args[1], true)) {
            System.out.println("ApModeDevice listening on UDP " + port);
            byte[] buf = new byte[1024];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ds.receive(p);
                byte[] reply = answer(buf, p.getLength(), log);
                if (reply != null) {
                    ds.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            }
        }
    }

    /** The DevConfCmdNo01 for one request, or null when it is not a DevConfCmdNo00 frame */
    static byte[] answer(byte[] b, int n, OutputStream log) throws IOException {
        if (n < HEADER_LEN || b[0] != (byte) 0xFF || b[1] != (byte) 0xFF || b[10] != 0x00) {
            return null;
        }
        int len = Math.min(b[3] & 0xFF, n);
        int ssidLen = len > HEADER_LEN ? b[HEADER_LEN] & 0xFF : -1;
        int passPos = HEADER_LEN + 1 + ssidLen;
        if (ssidLen < 0 || passPos >= len || passPos + 1 + (b[passPos] & 0xFF) > len) {
            return null;
        }
        String ssid = new String(b, HEADER_LEN + 1, ssidLen, StandardCharsets.UTF_8);
        String pass = new String(b, passPos + 1, b[passPos] & 0xFF, StandardCharsets.UTF_8);
        boolean ok = !ssid.isEmpty();
        if (ok) {
            log.write((ssid + "\t" + pass + "\n").getBytes(StandardCharsets.UTF_8));
            log.flush();
        }
        byte[] r = new byte[HEADER_LEN + 1];
        r[0] = (byte) 0xFF;
        r[1] = (byte) 0xFF;
        r[2] = b[2];
        r[3] = (byte) r.length;
        r[4] = b[4];
        r[5] = b[5];
        r[10] = 0x01;
        r[11] = (byte) (ok ? 1 : 0);
        return r;
    }
}
