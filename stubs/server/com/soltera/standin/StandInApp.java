/*
 * Stand-in Application for tests and the app's start under Robolectric
 * (@Config(application = StandInApp.class)): the real App with StandInSettings applied before
 * App.onCreate starts NetServices, and the crash reporter's mail host after it, so the app never
 * contacts an address written in its code.
 */
package com.soltera.standin;

import com.hqkl.trys.CrashHandler;
import com.soltera.app.App;

public class StandInApp extends App {

    @Override
    public void onCreate() {
        StandInSettings.apply(this);
        super.onCreate();
        CrashHandler.getInstance().setHost(StandInSettings.mailHost);
    }

    /**
     * Robolectric ends every test with onTerminate, which App answers with System.exit(0); a device
     * never calls it, so the stand-in host leaves the JVM running as a device leaves the process.
     */
    @Override
    public void onTerminate() {
    }
}
