/*
 * Stand-in for the update server behind App.url4Update: serves version.json (the format
 * UpdateManager reads) and the APK it names, over HTTP, listening only on this machine.
 * Until a release is set, version.json answers 404 (LoginActivity then goes on to login).
 */
package com.soltera.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: {@code new UpdateServer("127.0.0.1", 223)}, {@code setRelease(...)}, {@code start()};
 * point App.url4Update at {@link #getVersionUrl()} (StandInSettings does); {@code stop()} at the end.
 */
public class UpdateServer {

    public static final String VERSION_PATH = "/update/version.json";
    public static final String APK_PATH = "/update/app.apk";

    private final String host;
    private final int port;
    private HttpServer server;
    private byte[] versionJson;
    private byte[] apk;
    private final Map<String, Integer> hits = new HashMap<String, Integer>();

    public UpdateServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Publishes a release: version.json names it and points at this server's APK_PATH. */
    public synchronized void setRelease(int versionCode, String versionName, boolean force, byte[] apk) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        // The APK URL repeats the constructor's host and port, so a client that follows
        // version.json comes back to this same server.
        v.addProperty("url", "http://" + host + ":" + port + APK_PATH);
        v.addProperty("force", force);
        this.versionJson = v.toString().getBytes(StandardCharsets.UTF_8);
        this.apk = apk;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/update/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getVersionUrl() {
        return "http://" + host + ":" + port + VERSION_PATH;
    }

    /** How often a path was asked for */
    public synchronized int getHits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type;
        synchronized (this) {
            // Every request under /update/ is counted, including those answered 404, so getHits
            // shows a version.json request made before any release was set.
            hits.merge(path, 1, Integer::sum);
            body = VERSION_PATH.equals(path) ? versionJson : APK_PATH.equals(path) ? apk : null;
            type = VERSION_PATH.equals(path) ? "application/json" : "application/vnd.android.package-archive";
        }
        // Any path under /update/ other than the two files gets a 404 with no body (length -1),
        // and so do both files until setRelease is called.
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
