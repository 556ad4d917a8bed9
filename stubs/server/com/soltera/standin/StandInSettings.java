/*
 * The settings that point the app at the stand-ins on this machine instead of the addresses
 * written in its code: the saved server (MyPreference last IP / ISP) and App.srvPort for the
 * cloud server, the fallback server (App.sosIP / sosPort), App.url4Update for the update file,
 * the system property soltera.apdevice.ip for UdpWiFiClient (device in access-point mode, see
 * aphost.sh), App.apMAC, the BSSID of the phone's Wi-Fi that LAN devices announce, and the
 * crash reporter's mail host (the GreenMail server of mailServer()).
 * Change the fields before the Application is created; StandInApp applies them.
 */
package com.soltera.standin;

import android.content.Context;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.soltera.app.App;
import com.soltera.business.MyPreference;

public final class StandInSettings {

    public static String cloudHost = "127.0.0.1";
    public static int cloudPort = 220;
    /** Any saved ISP but 99: under 99 NetServices ignores the saved server */
    public static int cloudIsp = 0;
    public static String updateHost = "127.0.0.1";
    public static int updatePort = 223;
    /** The address aphost.sh gives the device in access-point mode (AP_DEV_IP) */
    public static String apDeviceIp = "10.250.0.2";
    /** The BSSID of the phone's Wi-Fi: a LAN device announcing the same AP MAC gets linked */
    public static String phoneApMac = "02AB00C0FFEE";
    /** Where a LanDevice listens (loopback, apart from the cloud stand-in on 127.0.0.1) */
    public static String lanDeviceIp = "127.0.0.2";
    /** The mail host CrashHandler mails its reports to, on the SMTP port 25 */
    public static String mailHost = "127.0.0.1";

    private StandInSettings() {
    }

    /** The mail server (GreenMail, not started), accepting the login the app gives */
    public static GreenMail mailServer() {
        return new GreenMail(new ServerSetup(25, mailHost, ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
    }

    public static String updateUrl() {
        return "http://" + updateHost + ":" + updatePort + UpdateServer.VERSION_PATH;
    }

    /** Applies the settings; call before App.onCreate starts NetServices. */
    public static void apply(Context ctx) {
        MyPreference.setLastIP(ctx, cloudHost);
        MyPreference.setLastISP(ctx, cloudIsp);
        App.srvPort = cloudPort;
        App.sosIP = cloudHost;
        App.sosPort = cloudPort;
        // Built from updateHost and updatePort, so this URL only reaches an UpdateServer
        // constructed with those same two values.
        App.url4Update = updateUrl();
        System.setProperty("soltera.apdevice.ip", apDeviceIp);
        App.apMAC = phoneApMac;
    }
}
