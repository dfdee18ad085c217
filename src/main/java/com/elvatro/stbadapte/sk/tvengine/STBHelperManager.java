/*
 * Drives the phone's side of the box's TV-client HTTP API. The request methods queue their work on
 * one daemon thread, so requests never overlap and run in call order. Each task builds a GET with
 * query and httpGet, reads one boolean from the JSON reply and reports it through notifyStatus. A
 * connect runs checkTVClient, which either finishes, waits for a pairing code given later to
 * setSessionId, or starts an install that the box reports to TVServer. onInstallReport feeds that
 * install back into the connect while connectingPkg names the package, and setState publishes each
 * step in BaseApplication.boxConnectState with event 9001.
 */
package com.elvatro.stbadapte.sk.tvengine;

import com.elvatro.been.APPInfo;
import com.elvatro.dlna.device.Device;
import com.elvatro.stbadapte.sk.tvengine.constant.Constant;
import com.elvatro.stbadapte.sk.tvengine.constant.UrlManager;
import com.elvatro.stbadapte.sk.tvengine.listener.AppInfoListener;
import com.elvatro.stbadapte.sk.tvengine.listener.InstallListener;
import com.elvatro.stbadapte.sk.tvengine.listener.STBhelperListener;
import com.elvatro.stbadapte.sk.tvengine.util.Tools;
import com.elvatro.stbadapte.util.DeviceHeartBeatThread;
import com.elvatro.stbadapte.util.SKDeviceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrevel.enums.ConnectStateEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.log.SKLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the TV client's HTTP API on the box (http://box:10090/, JSON answers): connect (and
 * install the TV client), apps, start, install, uninstall, play and keys. Requests run one after
 * another on a worker thread; results go to the listeners. TVServer is the small server on the
 * phone that the box reports install progress to.
 */
public class STBHelperManager {

    private static final STBHelperManager instance = new STBHelperManager();

    /**
     * Copy-on-write lists let listeners be added from any thread while the worker iterates over
     * them without locking; a listener added twice is called twice.
     */
    private final List<AppInfoListener> appInfoListeners = new CopyOnWriteArrayList<>();
    private final List<STBhelperListener> helperListeners = new CopyOnWriteArrayList<>();
    private final List<InstallListener> installListeners = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs tasks strictly one at a time in submit order, so a setSessionId queued
     * after connectDevice runs only once checkTVClient has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "STBHelper");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Created lazily by getTVServer; it listens only after rebuildServer has been given an
     * address.
     */
    private TVServer tvServer;
    /** Package of the TV client while a connect is in progress, else null. */
    private volatile String connectingPkg;

    public static STBHelperManager getInstance() {
        return instance;
    }

    public void addAppInfoListener(AppInfoListener listener) {
        appInfoListeners.add(listener);
    }

    public void addSTBhelperListener(STBhelperListener listener) {
        helperListeners.add(listener);
    }

    public void addInstallListener(InstallListener listener) {
        installListeners.add(listener);
    }

    /**
     * Synchronized so that callers on different threads share one server instance.
     */
    public synchronized TVServer getTVServer() {
        if (tvServer == null) {
            tvServer = new TVServer();
        }
        return tvServer;
    }

    /**
     * Connects the box's TV client: asks whether it is installed, has the box install it when it
     * is not, and asks for the pairing code when the box wants one. Ends in
     * onStatus("connected", pkg, ok).
     */
    public void connectDevice(Device device, String sessionId, final String packageName, boolean autoConnect) {
        // The base URL is set on the caller's thread before queuing, so request() in the queued
        // task asks this box.
        UrlManager.setBaseUrl(device.getIp(), device.isBoosLink());
        // Set before queuing so that an install report for this package, arriving on the server
        // thread, is treated as part of the connect.
        connectingPkg = packageName;
        run(new Runnable() {
            @Override
            public void run() {
                checkTVClient(packageName);
            }
        });
    }

    /**
     * Sends the pairing code the user typed to the box.
     */
    public void setSessionId(final String sessionId) {
        run(new Runnable() {
            @Override
            public void run() {
                // Falls back to the TV client package when no connect is in progress, for example
                // after the connect has already failed.
                String pkg = connectingPkg != null ? connectingPkg : Constant.PACKAGE_NAME_TVLIVEREMOTE;
                setState(ConnectStateEnum.BOX_XM_SETSESSIONID);
                boolean accepted = false;
                try {
                    // optBoolean gives false for a missing or non-boolean key, and any error is
                    // logged, so both cases count as a refusal.
                    accepted = request("session", "id", sessionId).optBoolean("accepted");
                } catch (Exception e) {
                    SKLog.e(e);
                }
                if (accepted) {
                    connected(pkg);
                } else {
                    setState(ConnectStateEnum.BOX_XM_REQUESTSESSIONIDFAILT);
                    notifyStatus("requestSessionId", pkg, false);
                }
            }
        });
    }

    public void loadStbAppList() {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network or JSON errors are only logged, and the listeners are then not
                    // called at all.
                    List<APPInfo> appList = parseApps(httpGet(UrlManager.getBaseUrl() + "apps"));
                    for (AppInfoListener listener : appInfoListeners) {
                        listener.onAppInfoLoaded(appList);
                    }
                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
        });
    }

    public void startApp(final String packageName, final String name, final String appId, final String categoryId) {
        run(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Null values are sent as empty parameters by query().
                    ok = request("start", "package", packageName, "name", name,
                            "appId", appId, "categoryId", categoryId).optBoolean("started");
                } catch (Exception e) {
                    SKLog.e(e);
                }
                // Reported on failure too, with false.
                notifyStatus("startApp", packageName, ok);
            }
        });
    }

    /**
     * Asks the box to download and install an app. Progress comes back through the TV server
     * to the InstallListeners; a box that cannot be asked is reported as a failed download.
     */
    public void installApp(final String appId, final String url, final String packageName, final String name,
                           final int versionCode, boolean isUpdate) {
        run(new Runnable() {
            @Override
            public void run() {
                // requestInstall also gives false when the request throws, so an unreachable box
                // and a refusal look the same here.
                boolean ok = requestInstall(appId, url, packageName, name, versionCode);
                notifyStatus("startInstall", packageName, ok);
                if (!ok) {
                    // The pair status 0 and progress -1 is the same failure marker that
                    // onInstallReport checks for during a connect.
                    notifyInstall(packageName, 0, -1);
                }
            }
        });
    }

    public void unInstallApp(final String packageName) {
        run(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = request("uninstall", "package", packageName).optBoolean("removed");
                } catch (Exception e) {
                    SKLog.e(e);
                }
                notifyStatus("unInstallApp", packageName, ok);
            }
        });
    }

    /**
     * Asks the box whether a package is installed: onStatus("getInstallStatus", pkg, installed).
     * A ready TV client also completes a weak connection.
     */
    public void getInstallStatus(final String packageName) {
        run(new Runnable() {
            @Override
            public void run() {
                boolean installed = false;
                try {
                    // getStatus runs synchronously on the worker and also stores the TV client's
                    // version.
                    JSONObject status = getStatus(UrlManager.getBoxIp(), packageName);
                    installed = status.optBoolean("installed");
                    // Only the TV client package, installed and not asking for pairing, counts as
                    // ready.
                    if (installed && Constant.PACKAGE_NAME_TVLIVEREMOTE.equals(packageName)
                            && !status.optBoolean("needSession")) {
                        SKDeviceUtil.getInstance().onTVClientReady();
                    }
                } catch (Exception e) {
                    SKLog.e(e);
                }
                // installed stays false after an error, so a failed query reads as not installed.
                notifyStatus("getInstallStatus", packageName, installed);
            }
        });
    }

    public void playLive(String packageName, String appName, String url, String cmd) {
        // The first argument is the play type sent to the box; the second is the name reported in
        // onStatus.
        play("live", "playLive", packageName, appName, url, cmd);
    }

    public void playVod(String packageName, String appName, String url, String cmd) {
        play("vod", "playVod", packageName, appName, url, cmd);
    }

    /**
     * Sends one remote key to the box at ip. Every remote-key route ends here.
     */
    public void sendKey(final String ip, final int keyCode, final boolean isDouble) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses buildBaseUrl(ip) rather than the current base URL, so a key can go to a
                    // box other than the connected one. Keys queue behind any slower request on
                    // the same thread.
                    httpGet(UrlManager.buildBaseUrl(ip) + "key" + query("code", String.valueOf(keyCode),
                            "double", String.valueOf(isDouble)));
                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
        });
    }

    /**
     * Probes a URL on the box; an answer counts as a heartbeat of the box.
     */
    public void testUrl(Object tag, final String url) {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is ignored; only a 200 reply updates the heartbeat time, because
                    // httpGet throws on any other code.
                    httpGet(url);
                    DeviceHeartBeatThread.heartBeatSuccessTime = System.currentTimeMillis();
                    SKLog.d("testUrl ok: " + url);
                } catch (Exception e) {
                    SKLog.d("testUrl failed: " + url + " " + e);
                }
            }
        });
    }

    /**
     * BoosLink boxes only; no box in this app is marked BoosLink, so there is nothing to ask.
     */
    public void getBoshiDeviceInfo() {
        SKLog.d("getBoshiDeviceInfo: no BoosLink box");
    }

    /**
     * BoosLink boxes only (see getBoshiDeviceInfo).
     */
    public void reportInteractParams(int type) {
        SKLog.d("reportInteractParams: no BoosLink box " + type);
    }

    /**
     * status?package= on the box at ip (synchronous). The TV client's version is kept in the
     * "boxAppVersion" preference.
     */
    public JSONObject getStatus(String ip, String packageName) throws Exception {
        // A reply that is not a JSON object throws, and the caller sees that as an unreachable
        // box.
        JSONObject status = new JSONObject(httpGet(UrlManager.buildBaseUrl(ip) + "status"
                + query("package", packageName)));
        String version = status.optString("version");
        // A reply without a version leaves the stored value unchanged.
        if (Constant.PACKAGE_NAME_TVLIVEREMOTE.equals(packageName) && version.length() > 0) {
            SKSharePerfance.getInstance().putString("boxAppVersion", version);
        }
        return status;
    }

    private void checkTVClient(String pkg) {
        setState(ConnectStateEnum.BOX_START);
        JSONObject status;
        try {
            // When the box cannot be reached, the connect ends at once as failed.
            status = getStatus(UrlManager.getBoxIp(), pkg);
        } catch (Exception e) {
            SKLog.e(e);
            connectFailed(pkg);
            return;
        }
        if (status.optBoolean("installed")) {
            // For example "V1.1.8" becomes 118; an installed client that reports no version counts
            // as 0. The check only posts 4009 and the connect goes on.
            if (versionNumber(status.optString("version")) < versionNumber(Constant.TVLIVEREMOTE_MIN_VERSION)) {
                // The TV client is too old: the user is told to update it.
                EventBus.getDefault().post(new EventAction(4009));
            }
            // The connect stays open, with connectingPkg still set, until setSessionId sends the
            // code.
            if (status.optBoolean("needSession")) {
                setState(ConnectStateEnum.BOX_XM_REQUESTSESSIONID);
                notifyStatus("requestSessionId", pkg, true);
            } else {
                connected(pkg);
            }
        } else {
            // The box installs the TV client; its progress arrives at onInstallReport.
            notifyStatus("autoInstall", pkg, true);
            EventBus.getDefault().post(new EventAction(4008));
            setState(ConnectStateEnum.BOX_INSTALL_START);
            // The package name is sent as both package and name. A refusal or an unreachable box
            // fails the connect now; otherwise the connect waits for onInstallReport.
            if (!requestInstall("", "", pkg, pkg, 0)) {
                notifyStatus("autoInstall", pkg, false);
                connectFailed(pkg);
            }
        }
    }

    private void connected(String pkg) {
        // Clearing it stops later install reports for this package from being routed into the
        // connect.
        connectingPkg = null;
        notifyStatus("connected", pkg, true);
    }

    private void connectFailed(String pkg) {
        connectingPkg = null;
        // Writes the state directly instead of through setState, so 9001 is posted even when the
        // state was already UNKNOWN.
        BaseApplication.boxConnectState = ConnectStateEnum.UNKNOWN;
        EventBus.getDefault().post(new EventAction(9001));
        notifyStatus("connected", pkg, false);
    }

    /**
     * GET /install reported by the box to the TV server. The TV client installed during a connect
     * moves the connect state; other packages go to the InstallListeners.
     */
    void onInstallReport(final String pkg, final int status, final double progress) {
        // Runs on the TVServer thread. Only the re-check is moved to the worker; the state changes
        // below happen here.
        if (pkg != null && pkg.equals(connectingPkg)) {
            // Status 1 re-runs the whole check, which goes on to pairing or connected once it
            // finds the client installed. Otherwise the progress decides the step: -1 fails the
            // connect, 100 or more gives BOX_INSTALL, and a value such as 42.5 gives BOX_DOWNLOAD.
            if (status == 1) {
                run(new Runnable() {
                    @Override
                    public void run() {
                        checkTVClient(pkg);
                    }
                });
            } else if (progress == -1) {
                notifyStatus("autoInstall", pkg, false);
                connectFailed(pkg);
            } else if (progress >= 100) {
                setState(ConnectStateEnum.BOX_INSTALL);
            } else {
                setState(ConnectStateEnum.BOX_DOWNLOAD);
            }
            return;
        }
        // Reports for other packages, or any report while no connect is running, pass unchanged to
        // the InstallListeners.
        notifyInstall(pkg, status, progress);
    }

    private boolean requestInstall(String appId, String url, String packageName, String name, int versionCode) {
        try {
            // The notify parameter tells the box where to send its progress, and getting it may
            // rebind TVServer first. Without a Wi-Fi address it is "", since the server is then
            // not listening.
            return request("install", "appId", appId, "url", url, "package", packageName, "name", name,
                    "versionCode", String.valueOf(versionCode), "notify", notifyAddress())
                    .optBoolean("accepted");
        } catch (Exception e) {
            SKLog.e(e);
            return false;
        }
    }

    private void play(final String type, final String methodName, final String packageName, final String appName,
                      final String url, final String cmd) {
        run(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = request("play", "type", type, "package", packageName, "name", appName,
                            "url", url, "cmd", cmd).optBoolean("playing");
                } catch (Exception e) {
                    SKLog.e(e);
                }
                notifyStatus(methodName, packageName, ok);
            }
        });
    }

    /** host:port of the TV server on the phone's current Wi-Fi address. */
    private String notifyAddress() throws IOException {
        TVServer server = getTVServer();
        String ip = Tools.getIpAddress();
        // The server is rebound only when the phone's address has changed since the last bind; an
        // unchanged address keeps the same port.
        if (!ip.equals(server.getHost())) {
            server.rebuildServer(ip);
        }
        return server.getAddress();
    }

    private void setState(ConnectStateEnum state) {
        // 9001 is posted only on a change, so many BOX_DOWNLOAD reports in a row post it once.
        if (BaseApplication.boxConnectState != state) {
            BaseApplication.boxConnectState = state;
            EventBus.getDefault().post(new EventAction(9001));
        }
    }

    private void notifyStatus(String methodName, String packageName, boolean status) {
        // Listeners are called on the calling thread, which is the worker or the TVServer thread.
        for (STBhelperListener listener : helperListeners) {
            listener.onStatus(methodName, packageName, status);
        }
    }

    private void notifyInstall(String packageName, int status, double progress) {
        for (InstallListener listener : installListeners) {
            listener.onInstall(packageName, status, progress);
        }
    }

    private void run(final Runnable task) {
        // Exceptions from a task, including ones thrown by listeners, are logged here, so they
        // never leave the worker and later tasks still run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    SKLog.e(e);
                }
            }
        });
    }

    /** "V1.1.8" -> 118, as DeviceAdapter reads "boxAppVersion"; 0 when unknown. */
    private static int versionNumber(String version) {
        if (version == null || version.length() == 0) {
            return 0;
        }
        // Dots are removed, then "V": "V1.1.8" becomes "V118", then 118.
        return Integer.parseInt(version.replaceAll("\\.", "").replace("V", ""));
    }

    private static List<APPInfo> parseApps(String json) {
        // The TypeToken keeps the element type so that Gson builds APPInfo objects. Gson gives
        // null for empty input, which becomes an empty list.
        List<APPInfo> list = new Gson().fromJson(json, new TypeToken<ArrayList<APPInfo>>() {
        }.getType());
        return list != null ? list : new ArrayList<APPInfo>();
    }

    /** A request to the current box's TV client API. */
    private static JSONObject request(String path, String... params) throws Exception {
        String base = UrlManager.getBaseUrl();
        // A null base URL becomes an IOException, which the callers treat as a failed request.
        if (base == null) {
            throw new IOException("no box to ask");
        }
        return new JSONObject(httpGet(base + path + query(params)));
    }

    private static String query(String... params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Parameters come in name/value pairs, and a trailing name without a value is dropped:
        // ("code","5","double","false") gives "?code=5&double=false". Only the values are
        // URL-encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // These timeouts make a dead box fail within seconds instead of holding the single worker
        // thread.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(5000);
        try {
            int code = conn.getResponseCode();
            // A non-200 reply throws before any body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // then decoded as UTF-8.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Small HTTP server on the phone's Wi-Fi address that the box reports install progress to:
     * GET /install?package=&status=&progress=.
     */
    public static class TVServer {
        /**
         * Both fields are read and written only inside synchronized methods.
         */
        private ServerSocket serverSocket;
        private String host;

        /**
         * Rebinds the server to ip (a new port); without an address it stays closed.
         */
        public synchronized void rebuildServer(String ip) throws IOException {
            // Closing the old socket makes its pending accept throw, and because isClosed is then
            // true, the old thread's loop ends.
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
            host = ip;
            // The host is still recorded, so notifyAddress does not rebuild again for the same
            // empty address, and getAddress returns "".
            if (ip == null || ip.length() == 0 || "0.0.0.0".equals(ip)) {
                return;
            }
            // Port 0 lets the system pick a free port. The socket accepts on this one address
            // only, with a backlog of 10.
            final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName(ip));
            serverSocket = server;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Accept errors while the socket is still open are logged and the loop keeps
                    // accepting.
                    while (!server.isClosed()) {
                        try {
                            // Connections are served one at a time on this thread.
                            handle(server.accept());
                        } catch (IOException e) {
                            SKLog.d("TVServer stopped: " + e);
                        }
                    }
                }
            }, "TVServer");
            thread.setDaemon(true);
            thread.start();
            SKLog.d("TVServer listening on " + getAddress());
        }

        public synchronized String getHost() {
            return host;
        }

        /** host:port, or "" when not listening. */
        public synchronized String getAddress() {
            return serverSocket == null ? "" : host + ":" + serverSocket.getLocalPort();
        }

        private void handle(Socket socket) throws IOException {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String requestLine = reader.readLine();
                String line;
                // The headers are read up to the blank line only to consume the request; just the
                // request line is used.
                while ((line = reader.readLine()) != null && line.length() > 0) {
                    // skip the headers
                }
                // "GET /install?package=a&status=0&progress=42.5 HTTP/1.1" gives the target
                // "/install?package=a&status=0&progress=42.5".
                String target = requestLine == null ? "" : requestLine.split(" ")[1];
                boolean found = target.startsWith("/install?");
                String body = found ? "{\"ok\":true}" : "{\"ok\":false}";
                byte[] bytes = body.getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                // The reply is written before the report is processed, so the box gets its answer
                // whatever onInstallReport does.
                out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                        + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
                out.flush();
                if (found) {
                    // The example target gives onInstallReport("a", 0, 42.5). A missing status or
                    // progress makes the parse throw, and the error is only logged.
                    Map<String, String> params = parseQuery(target.substring(target.indexOf('?') + 1));
                    STBHelperManager.getInstance().onInstallReport(params.get("package"),
                            Integer.parseInt(params.get("status")), Double.parseDouble(params.get("progress")));
                }
            } catch (Exception e) {
                SKLog.e(e);
            } finally {
                // The connection is closed after every request, as the Connection: close header
                // announces.
                socket.close();
            }
        }

        private static Map<String, String> parseQuery(String query) throws IOException {
            Map<String, String> params = new HashMap<>();
            // Items without '=' or with an empty name are skipped, and a repeated name keeps its
            // last value.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return params;
        }
    }
}
