/*
 * With the cloud server stopped, the device delete screen sends nothing and shows the unreachable
 * toast. A bare ServerSocket then listens on the cloud's host and port: it accepts the link but
 * never answers. The delete commit and the device add commit must then each disable their button,
 * wait out their time on the main looper's clock and show their timeout toast. The
 * try-with-resources closes the socket when the test ends.
 */
package com.soltera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvaza.activity.R;
import com.soltera.AppTestCase;
import com.soltera.app.App;
import com.soltera.standin.StandInSettings;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;

/**
 * The device screens that wait for the server: nothing is sent while it cannot be reached, and a
 * request it takes but never answers times out.
 */
public class ServerSilenceTest extends AppTestCase {

    /** Clicks the view and lets the given time pass on the screen's clock. */
    private static void clickAndWait(View v, int seconds) {
        // The view must be disabled once the click's work has run, and enabled again after the
        // given seconds of looper time.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v.isEnabled());
        // idleFor moves the looper's clock forward instead of sleeping, so the timeout fires
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertTrue(v.isEnabled());
    }

    @Test
    public void unreachableOrSilentServer() throws Exception {
        cloud.stop();
        waitFor("the link to the server to drop", () -> !App.netServices.isServerReachable());
        Activity del = open(DevSettingDelDevActivity.class, devId("0002AB00000002")).get();
        View commit = del.findViewById(R.id.btnCommit);
        commit.performClick();
        assertEquals(str(R.string.net_server_unreachable), lastToast());

        // a server that takes the link but never answers
        try (ServerSocket silent = new ServerSocket(StandInSettings.cloudPort, 50,
                InetAddress.getByName(StandInSettings.cloudHost))) {
            // The app's reachability check must see the listening socket before the commit, or the
            // unreachable toast would appear again.
            waitFor("a link to the silent server", () -> App.netServices.isServerReachable());
            // The delete screen must time out within three seconds of looper time.
            clickAndWait(commit, 3);
            assertEquals(str(R.string.opt_timeout), lastToast());
            // The screen stays open after the timeout.
            assertFalse(del.isFinishing());

            Bundle b = new Bundle();
            b.putString("result", "");
            Activity add = open(DevicesAddActivity.class, b).get();
            ((EditText) add.findViewById(R.id.etDevAddMAC)).setText("ACCF23000001");
            ((EditText) add.findViewById(R.id.etDevAddPass)).setText("1");
            // The add screen waits ten seconds, and its timeout is reported with the message
            // CvMapping keeps for code 10 rather than the generic one.
            clickAndWait(add.findViewById(R.id.buttonDevAddCommit), 10);
            assertEquals(str(R.string.exp_code_no010), lastToast());
        }
    }
}
