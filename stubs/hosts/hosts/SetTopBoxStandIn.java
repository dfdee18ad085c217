/*
 * Accepts and drops each connection on the scan port on a daemon thread, and sends each API path
 * through answer, which reads and changes the shared app map, the pairing flags and the recorded
 * request lists. The getters return copies of these lists. An unknown path gets 404 with an empty
 * JSON object. Installs run on their own thread, sleeping 200 ms before each report to the notify
 * address. The constructor puts the TV client package in the app map, and start must run before
 * any request is served.
 */
package hosts;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a set-top box on the LAN. On one address (127.0.0.5 in tests) it
 * listens on the scan port 10080 (the scan only needs it open) and runs the TV client's HTTP API
 * on port 10090 (JSON answers): status, session, apps, start, install, uninstall, play, key. It
 * keeps the installed apps (the TV client among them or not), what it plays, the keys it got and
 * an optional pairing code. An install is reported to the phone's notify address as
 * GET /install?package=&status=&progress= (status 0 with progress 0, 50, 100 or -1 on failure,
 * then status 1 with progress 0 once installed).
 */
public class SetTopBoxStandIn {

    public static final int SCAN_PORT = 10080;
    public static final int API_PORT = 10090;

    private final Map<String, String> installedApps = new LinkedHashMap<>();
    private final List<Map<String, String>> plays = new CopyOnWriteArrayList<>();
    private final List<Integer> keys = new CopyOnWriteArrayList<>();
    private final List<Boolean> keyDoubles = new CopyOnWriteArrayList<>();
    private final List<String> startedApps = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> installRequests = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    private String tvClientPackage = "shikeremote";
    private String tvClientVersion = "V1.1.8";
    private volatile String pairingCode;
    private volatile boolean paired;
    private volatile boolean installFails;
    private ServerSocket scanSocket;
    private HttpServer api;

    public SetTopBoxStandIn() {
        installedApps.put(tvClientPackage, "TV client");
    }

    public synchronized void start(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        scanSocket = new ServerSocket(SCAN_PORT, 50, address);
        final ServerSocket scan = scanSocket;
        Thread scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!scan.isClosed()) {
                    try {
                        scan.accept().close();
                    } catch (IOException e) {
                        // closed or the scanner hung up
                    }
                }
            }
        }, "box-scan-" + host);
        scanThread.setDaemon(true);
        scanThread.start();

        api = HttpServer.create(new InetSocketAddress(address, API_PORT), 50);
        api.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
                Object answer = answer(path.startsWith("/") ? path.substring(1) : path, q);
                byte[] body = (answer == null ? "{}" : gson.toJson(answer)).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        api.start();
    }

    public synchronized void stop() {
        try {
            if (scanSocket != null) {
                scanSocket.close();
            }
        } catch (IOException e) {
            // ignore
        }
        if (api != null) {
            api.stop(0);
        }
        scanSocket = null;
        api = null;
    }

    /** The JSON answer of one API call, or null for an unknown path (404). */
    private Object answer(String path, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<>();
        String pkg = q.get("package");
        if ("status".equals(path)) {
            boolean installed = isInstalled(pkg);
            r.put("installed", installed);
            r.put("needSession", pairingCode != null && !paired);
            if (installed && tvClientPackage.equals(pkg)) {
                r.put("version", tvClientVersion);
            }
        } else if ("session".equals(path)) {
            boolean accepted = pairingCode != null && pairingCode.equals(q.get("id"));
            if (accepted) {
                paired = true;
            }
            r.put("accepted", accepted);
        } else if ("apps".equals(path)) {
            List<Map<String, String>> apps = new ArrayList<>();
            synchronized (installedApps) {
                for (Map.Entry<String, String> e : installedApps.entrySet()) {
                    Map<String, String> app = new LinkedHashMap<>();
                    app.put("appFilePackage", e.getKey());
                    app.put("name", e.getValue());
                    apps.add(app);
                }
            }
            return apps;
        } else if ("start".equals(path)) {
            boolean started = isInstalled(pkg);
            if (started) {
                startedApps.add(pkg);
            }
            r.put("started", started);
        } else if ("install".equals(path)) {
            installRequests.add(q);
            install(pkg, q.get("name"), q.get("notify"));
            r.put("accepted", true);
        } else if ("uninstall".equals(path)) {
            synchronized (installedApps) {
                r.put("removed", installedApps.remove(pkg) != null);
            }
        } else if ("play".equals(path)) {
            // A play through an app the box lacks installs that app first.
            if (pkg != null && pkg.length() > 0 && !isInstalled(pkg)) {
                addApp(pkg, q.get("name"));
            }
            plays.add(q);
            r.put("playing", true);
        } else if ("key".equals(path)) {
            keys.add(Integer.valueOf(q.get("code")));
            keyDoubles.add(Boolean.valueOf(q.get("double")));
            r.put("ok", true);
        } else {
            return null;
        }
        return r;
    }

    /** Downloads (pretends) and installs in the background, reporting each step to notify. */
    private void install(final String pkg, final String appName, final String notify) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(notify, pkg, 0, 0);
                if (installFails) {
                    report(notify, pkg, 0, -1);
                    return;
                }
                report(notify, pkg, 0, 50);
                report(notify, pkg, 0, 100);
                addApp(pkg, appName);
                report(notify, pkg, 1, 0);
            }
        }, "box-install").start();
    }

    private void report(String notify, String pkg, int status, int progress) {
        try {
            Thread.sleep(200);
            if (notify == null || notify.length() == 0) {
                return;
            }
            URL url = new URL("http://" + notify + "/install?package=" + URLEncoder.encode(pkg, "UTF-8")
                    + "&status=" + status + "&progress=" + progress);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            System.err.println("SetTopBoxStandIn: install report failed: " + e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private boolean isInstalled(String pkg) {
        synchronized (installedApps) {
            return pkg != null && installedApps.containsKey(pkg);
        }
    }

    // ---- for tests ----

    public void addApp(String pkg, String appName) {
        synchronized (installedApps) {
            installedApps.put(pkg, appName == null ? pkg : appName);
        }
    }

    public Map<String, String> getInstalledApps() {
        synchronized (installedApps) {
            return new LinkedHashMap<>(installedApps);
        }
    }

    public void setTvClientInstalled(boolean installed) {
        synchronized (installedApps) {
            if (installed) {
                installedApps.put(tvClientPackage, "TV client");
            } else {
                installedApps.remove(tvClientPackage);
            }
        }
    }

    public boolean isTvClientInstalled() {
        return isInstalled(tvClientPackage);
    }

    public void setTvClientVersion(String version) {
        tvClientVersion = version;
    }

    /** A code the phone must send (session?id=) before it counts as paired; null for none. */
    public void setPairingCode(String code) {
        pairingCode = code;
        paired = false;
    }

    public boolean isPaired() {
        return paired;
    }

    /** Makes the next installs fail (progress -1). */
    public void setInstallFails(boolean fails) {
        installFails = fails;
    }

    /** Each play request: type, package, name, url, cmd. */
    public List<Map<String, String>> getPlays() {
        return new ArrayList<>(plays);
    }

    public List<Integer> getKeys() {
        return new ArrayList<>(keys);
    }

    /** The double flag of each key in getKeys(). */
    public List<Boolean> getKeyDoubles() {
        return new ArrayList<>(keyDoubles);
    }

    public List<String> getStartedApps() {
        return new ArrayList<>(startedApps);
    }

    /** Each install request: appId, url, package, name, versionCode, notify. */
    public List<Map<String, String>> getInstallRequests() {
        return new ArrayList<>(installRequests);
    }
}
