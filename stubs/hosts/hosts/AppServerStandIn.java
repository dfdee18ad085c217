package hosts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * STAND-IN for the app's servers (IEPG, UMS, user centre, statistics collector, on-time collector
 * and the connect-help page), which cannot be had here. One HTTP server on 127.0.0.1 that keeps
 * its data in memory and does the real work of each call; tests seed and inspect that data with
 * the methods below. Wire format (notes/transport.md §9): every answer is HTTP 200 with JSON
 * {"ret": int, "retInfo": text, ...payload}; parameters come in the query string or a
 * form-encoded POST body.
 *
 * <pre>
 * GET  /iepg/getSrcPlay?resourceCode=&ticket=      sources of a VOD asset; ret 2101 if offline
 * GET  /iepg/getChannelSrc?resourceCode=           sources of a channel; ret 2103 if offline
 * GET  /iepg/getLivePlayUrl?resourceCode=          {"playURLList":[{"playURL":..}]}; 2103 if offline
 * GET  /ums/queryBindingDeviceList?id=             {"devices":[{"deviceId","nickName","online"}]}
 * *    /ums/modifyNick (id, deviceId, nickName)    ret 1 "not bound" / "nick rejected"
 * *    /ums/unbindDevice (id, deviceId)            ret 1 "not bound"
 * *    /ums/bindingDevice (id, deviceId, shortCode) ret 1 "no such box" / "wrong code"
 * *    /ums/reportBoxInfo (any)                    recorded
 * *    /usercenter/resource_delete (id, ticket)    ret 1 "no such comment"
 * *    /usercenter/feedback (...)                  recorded; {"message": ...}
 * *    /usercenter/bookmark_create, favorite_create (ticket, type, objId, ...)  recorded; ret 1 without ticket
 * GET  /usercenter/getNewVersion?channel=          {"versionCode","versionName","url","description"}; ret 1 if none
 * POST /idc/collect                                JSON body recorded as an on-time report
 * POST /statistics[/...] (or any other POST under /iepg/)  JSON body recorded as a statistics report
 * GET  /static/connhelp.html                       a small HTML page
 * </pre>
 * Any endpoint (named by its last path segment, e.g. "getSrcPlay") can be made to fail with
 * {@link #setHttpError}, {@link #setRawAnswer} or {@link #setRet} until {@link #clearForcedAnswers}.
 */
public class AppServerStandIn {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A TV-side player app able to play an asset or a channel. */
    public static class Source {
        public final String name;
        public final String pkgName;
        public final String androidDownloadUrl;
        public final String cmd;

        public Source(String name, String pkgName, String androidDownloadUrl, String cmd) {
            this.name = name;
            this.pkgName = pkgName;
            this.androidDownloadUrl = androidDownloadUrl;
            this.cmd = cmd;
        }
    }

    /** A user's comment on a VOD asset. */
    public static class Comment {
        public final String id;
        public final String uid;
        public final String text;

        public Comment(String id, String uid, String text) {
            this.id = id;
            this.uid = uid;
            this.text = text;
        }
    }

    /** The newest app version offered for a channel. */
    public static class AppVersion {
        public final int versionCode;
        public final String versionName;
        public final String url;
        public final String description;

        public AppVersion(int versionCode, String versionName, String url, String description) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.url = url;
            this.description = description;
        }
    }

    /** One request the server received. */
    public static class Received {
        public final String method;
        /** The path, e.g. "/iepg/getSrcPlay". */
        public final String path;
        /** The last path segment, e.g. "getSrcPlay". */
        public final String endpoint;
        /** Query and form parameters. */
        public final Map<String, String> params;
        /** The raw body ("" for none). */
        public final String body;

        Received(String method, String path, String endpoint, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.endpoint = endpoint;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final class Forced {
        final int status;
        final String contentType;
        final String body;

        Forced(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer server;
    private ExecutorService executor;

    // IEPG
    private final Map<String, List<Source>> assetSources = new HashMap<String, List<Source>>();
    private final Set<String> offlineAssets = new HashSet<String>();
    private final Map<String, List<Source>> channelSources = new HashMap<String, List<Source>>();
    private final Set<String> offlineChannels = new HashSet<String>();
    private final Map<String, List<String>> livePlayUrls = new HashMap<String, List<String>>();
    // UMS
    private final Map<String, String> boxCodes = new HashMap<String, String>();
    private final Map<String, LinkedHashSet<String>> boundBoxes = new HashMap<String, LinkedHashSet<String>>();
    private final Map<String, String> nickNames = new HashMap<String, String>();
    private final Set<String> offlineBoxes = new HashSet<String>();
    private final List<Map<String, String>> boxInfoReports = new ArrayList<Map<String, String>>();
    // user centre
    private final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    private String feedbackMessage = "Thanks, source reported";
    private final List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> favorites = new ArrayList<Map<String, String>>();
    private final Map<String, AppVersion> appVersions = new HashMap<String, AppVersion>();
    // collectors
    private final List<String> statisticsReports = new ArrayList<String>();
    private final List<String> onTimeReports = new ArrayList<String>();
    // control and log
    private final Map<String, Forced> forced = new HashMap<String, Forced>();
    private final List<Received> requests = new ArrayList<Received>();

    // ---------------------------------------------------------------- life cycle

    /**
     * Starts the server on 127.0.0.1 at this port (0: any free port) and returns the port bound.
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return getPort();
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-server-standin-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Value for ServiceType.EPG_URL. */
    public String getEpgUrl() {
        return getBaseUrl() + "/iepg";
    }

    /** Value for ServiceType.UMS_URL. */
    public String getUmsUrl() {
        return getBaseUrl() + "/ums";
    }

    /** Value for ServiceType.USERCENTER_URL. */
    public String getUserCenterUrl() {
        return getBaseUrl() + "/usercenter";
    }

    /** Value for ServiceType.IDC_ONTIME_URL (reports go to this + "/collect"). */
    public String getIdcOntimeUrl() {
        return getBaseUrl() + "/idc";
    }

    /** Value for ServiceType.STATISTICS_URL. */
    public String getStatisticsUrl() {
        return getBaseUrl() + "/statistics";
    }

    /** Value for ServiceType.connhelp_url. */
    public String getConnhelpUrl() {
        return getBaseUrl() + "/static/connhelp.html";
    }

    /**
     * Every base address by its ServiceType preference key (EPG_URL, UMS_URL, USERCENTER_URL,
     * IDC_ONTIME_URL, STATISTICS_URL, connhelp_url), for pointing the settings at this server.
     */
    public Map<String, String> getServiceUrls() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("EPG_URL", getEpgUrl());
        m.put("UMS_URL", getUmsUrl());
        m.put("USERCENTER_URL", getUserCenterUrl());
        m.put("IDC_ONTIME_URL", getIdcOntimeUrl());
        m.put("STATISTICS_URL", getStatisticsUrl());
        m.put("connhelp_url", getConnhelpUrl());
        return m;
    }

    /** Forgets all data, forced answers and the request log (the server keeps running). */
    public synchronized void reset() {
        assetSources.clear();
        offlineAssets.clear();
        channelSources.clear();
        offlineChannels.clear();
        livePlayUrls.clear();
        boxCodes.clear();
        boundBoxes.clear();
        nickNames.clear();
        offlineBoxes.clear();
        boxInfoReports.clear();
        comments.clear();
        feedbacks.clear();
        feedbackMessage = "Thanks, source reported";
        bookmarks.clear();
        favorites.clear();
        appVersions.clear();
        statisticsReports.clear();
        onTimeReports.clear();
        forced.clear();
        requests.clear();
    }

    // ---------------------------------------------------------------- seeding and inspection: IEPG

    public synchronized void addAssetSource(String resourceCode, Source source) {
        list(assetSources, resourceCode).add(source);
    }

    /** Replaces the sources of an asset (an empty list makes it an asset without sources). */
    public synchronized void setAssetSources(String resourceCode, List<Source> sources) {
        assetSources.put(resourceCode, new ArrayList<Source>(sources));
    }

    public synchronized List<Source> getAssetSources(String resourceCode) {
        return copy(assetSources.get(resourceCode));
    }

    /** An offline asset is answered with ret 2101. */
    public synchronized void setAssetOffline(String resourceCode, boolean offline) {
        toggle(offlineAssets, resourceCode, offline);
    }

    public synchronized void addChannelSource(String resourceCode, Source source) {
        list(channelSources, resourceCode).add(source);
    }

    public synchronized void setChannelSources(String resourceCode, List<Source> sources) {
        channelSources.put(resourceCode, new ArrayList<Source>(sources));
    }

    public synchronized List<Source> getChannelSources(String resourceCode) {
        return copy(channelSources.get(resourceCode));
    }

    /** An offline channel is answered with ret 2103 (sources and live play URLs). */
    public synchronized void setChannelOffline(String resourceCode, boolean offline) {
        toggle(offlineChannels, resourceCode, offline);
    }

    public synchronized void setLivePlayUrls(String resourceCode, List<String> urls) {
        livePlayUrls.put(resourceCode, new ArrayList<String>(urls));
    }

    // ---------------------------------------------------------------- seeding and inspection: UMS

    /** A box that can be bound with this pairing code; its nickname starts as given. */
    public synchronized void addBox(String deviceId, String shortCode, String nickName) {
        boxCodes.put(deviceId, shortCode);
        if (nickName != null) {
            nickNames.put(deviceId, nickName);
        }
    }

    /** Binds a box to a phone directly (without a pairing code). */
    public synchronized void bindBox(String phoneId, String deviceId) {
        set(boundBoxes, phoneId).add(deviceId);
    }

    /** The ids of the boxes bound to a phone, in binding order. */
    public synchronized List<String> getBoundBoxes(String phoneId) {
        Set<String> s = boundBoxes.get(phoneId);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
    }

    public synchronized String getNickName(String deviceId) {
        return nickNames.get(deviceId);
    }

    public synchronized void setNickName(String deviceId, String nickName) {
        nickNames.put(deviceId, nickName);
    }

    public synchronized void setBoxOnline(String deviceId, boolean online) {
        toggle(offlineBoxes, deviceId, !online);
    }

    public synchronized List<Map<String, String>> getBoxInfoReports() {
        return new ArrayList<Map<String, String>>(boxInfoReports);
    }

    // ---------------------------------------------------------------- seeding and inspection: user centre

    public synchronized void addComment(String id, String uid, String text) {
        comments.put(id, new Comment(id, uid, text));
    }

    public synchronized boolean hasComment(String id) {
        return comments.containsKey(id);
    }

    public synchronized List<Comment> getComments() {
        return new ArrayList<Comment>(comments.values());
    }

    /** Every feedback (source-failure report) received, as its parameters. */
    public synchronized List<Map<String, String>> getFeedbacks() {
        return new ArrayList<Map<String, String>>(feedbacks);
    }

    /** The "message" sent back for a feedback. */
    public synchronized void setFeedbackMessage(String message) {
        feedbackMessage = message;
    }

    /** Every bookmark accepted by bookmark_create, as its parameters (plus "_method"). */
    public synchronized List<Map<String, String>> getBookmarks() {
        return new ArrayList<Map<String, String>>(bookmarks);
    }

    /** Every favorite accepted by favorite_create, as its parameters (plus "_method"). */
    public synchronized List<Map<String, String>> getFavorites() {
        return new ArrayList<Map<String, String>>(favorites);
    }

    public synchronized void setAppVersion(String channel, int versionCode, String versionName, String url,
                                           String description) {
        appVersions.put(channel, new AppVersion(versionCode, versionName, url, description));
    }

    public synchronized void removeAppVersion(String channel) {
        appVersions.remove(channel);
    }

    // ---------------------------------------------------------------- inspection: collectors and log

    /** JSON bodies POSTed to /statistics (and other POSTs under /iepg/ that are not IEPG calls). */
    public synchronized List<String> getStatisticsReports() {
        return new ArrayList<String>(statisticsReports);
    }

    /** JSON bodies POSTed to /idc/collect. */
    public synchronized List<String> getOnTimeReports() {
        return new ArrayList<String>(onTimeReports);
    }

    /** Every request received, oldest first. */
    public synchronized List<Received> getRequests() {
        return new ArrayList<Received>(requests);
    }

    /** The requests received for an endpoint (its last path segment, e.g. "bookmark_create"). */
    public synchronized List<Received> getRequests(String endpoint) {
        List<Received> out = new ArrayList<Received>();
        for (Received r : requests) {
            if (r.endpoint.equals(endpoint)) {
                out.add(r);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- forced answers

    /** Answers the endpoint with this HTTP status (and a plain-text body) until cleared. */
    public synchronized void setHttpError(String endpoint, int status) {
        forced.put(endpoint, new Forced(status, "text/plain; charset=utf-8", "error " + status));
    }

    /** Answers the endpoint with this status and body (e.g. 200 and "not json") until cleared. */
    public synchronized void setRawAnswer(String endpoint, int status, String body) {
        forced.put(endpoint, new Forced(status, "application/json; charset=utf-8", body));
    }

    /** Answers the endpoint with {"ret":ret,"retInfo":retInfo} until cleared (nothing is stored). */
    public synchronized void setRet(String endpoint, int ret, String retInfo) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", ret);
        m.put("retInfo", retInfo);
        forced.put(endpoint, new Forced(200, "application/json; charset=utf-8", gson.toJson(m)));
    }

    public synchronized void clearForcedAnswer(String endpoint) {
        forced.remove(endpoint);
    }

    public synchronized void clearForcedAnswers() {
        forced.clear();
    }

    // ---------------------------------------------------------------- serving

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String body = read(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Forced f;
            synchronized (this) {
                requests.add(new Received(method, path, endpoint, new LinkedHashMap<String, String>(params), body));
                f = forced.get(endpoint);
            }
            if (f != null) {
                send(ex, f.status, f.contentType, f.body);
                return;
            }
            if (path.equals("/static/connhelp.html")) {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>Connect help</title></head><body><h1>How to connect your TV</h1>"
                        + "<p>Put the phone and the TV box on the same Wi-Fi network, then choose the box "
                        + "in the list.</p></body></html>");
                return;
            }
            if (path.equals("/idc/collect") && "POST".equals(method)) {
                synchronized (this) {
                    onTimeReports.add(body);
                }
                json(ex, ok());
                return;
            }
            if ((path.equals("/statistics") || path.startsWith("/statistics/")) && "POST".equals(method)) {
                synchronized (this) {
                    statisticsReports.add(body);
                }
                json(ex, ok());
                return;
            }
            Map<String, Object> answer = null;
            if (path.startsWith("/iepg/")) {
                answer = iepg(endpoint, params);
                if (answer == null && "POST".equals(method)) {
                    synchronized (this) {
                        statisticsReports.add(body);
                    }
                    answer = ok();
                }
            } else if (path.startsWith("/ums/")) {
                answer = ums(endpoint, params);
            } else if (path.startsWith("/usercenter/")) {
                answer = userCenter(endpoint, params, method);
            }
            if (answer == null) {
                Map<String, Object> m = ret(404, "no such call: " + path);
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(m));
                return;
            }
            json(ex, answer);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> iepg(String endpoint, Map<String, String> p) {
        String code = p.get("resourceCode");
        if ("getSrcPlay".equals(endpoint)) {
            if (isEmpty(code)) {
                return ret(1, "resourceCode required");
            }
            if (offlineAssets.contains(code)) {
                return ret(2101, "asset offline");
            }
            Map<String, Object> m = ok();
            m.put("sources", assetSourceJson(assetSources.get(code)));
            return m;
        }
        if ("getChannelSrc".equals(endpoint)) {
            if (isEmpty(code)) {
                return ret(1, "resourceCode required");
            }
            if (offlineChannels.contains(code)) {
                return ret(2103, "channel offline");
            }
            Map<String, Object> m = ok();
            m.put("sources", channelSourceJson(channelSources.get(code)));
            return m;
        }
        if ("getLivePlayUrl".equals(endpoint)) {
            if (isEmpty(code)) {
                return ret(1, "resourceCode required");
            }
            if (offlineChannels.contains(code)) {
                return ret(2103, "channel offline");
            }
            List<Map<String, Object>> urls = new ArrayList<Map<String, Object>>();
            List<String> l = livePlayUrls.get(code);
            if (l != null) {
                for (String u : l) {
                    Map<String, Object> e = new LinkedHashMap<String, Object>();
                    e.put("playURL", u);
                    urls.add(e);
                }
            }
            Map<String, Object> m = ok();
            m.put("playURLList", urls);
            return m;
        }
        return null;
    }

    private synchronized Map<String, Object> ums(String endpoint, Map<String, String> p) {
        String phone = p.get("id");
        String box = p.get("deviceId");
        if ("queryBindingDeviceList".equals(endpoint)) {
            if (isEmpty(phone)) {
                return ret(1, "id required");
            }
            List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
            for (String d : getBoundBoxes(phone)) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("deviceId", d);
                e.put("nickName", nickNames.containsKey(d) ? nickNames.get(d) : d);
                e.put("online", !offlineBoxes.contains(d));
                devices.add(e);
            }
            Map<String, Object> m = ok();
            m.put("devices", devices);
            return m;
        }
        if ("modifyNick".equals(endpoint)) {
            if (!isBound(phone, box)) {
                return ret(1, "not bound");
            }
            String nick = p.get("nickName");
            if (isEmpty(nick) || nick.trim().isEmpty()) {
                return ret(1, "nick rejected");
            }
            nickNames.put(box, nick);
            return ok();
        }
        if ("unbindDevice".equals(endpoint)) {
            if (!isBound(phone, box)) {
                return ret(1, "not bound");
            }
            boundBoxes.get(phone).remove(box);
            return ok();
        }
        if ("bindingDevice".equals(endpoint)) {
            if (isEmpty(phone) || isEmpty(box)) {
                return ret(1, "id and deviceId required");
            }
            if (!boxCodes.containsKey(box)) {
                return ret(1, "no such box");
            }
            String expected = boxCodes.get(box);
            if (expected != null && !expected.equals(p.get("shortCode"))) {
                return ret(1, "wrong code");
            }
            set(boundBoxes, phone).add(box);
            return ok();
        }
        if ("reportBoxInfo".equals(endpoint)) {
            boxInfoReports.add(new LinkedHashMap<String, String>(p));
            return ok();
        }
        return null;
    }

    private synchronized Map<String, Object> userCenter(String endpoint, Map<String, String> p, String method) {
        if ("resource_delete".equals(endpoint)) {
            String id = p.get("id");
            if (isEmpty(id) || !comments.containsKey(id)) {
                return ret(1, "no such comment");
            }
            comments.remove(id);
            return ok();
        }
        if ("feedback".equals(endpoint)) {
            feedbacks.add(new LinkedHashMap<String, String>(p));
            Map<String, Object> m = ok();
            m.put("message", feedbackMessage);
            return m;
        }
        if ("bookmark_create".equals(endpoint) || "favorite_create".equals(endpoint)) {
            if (isEmpty(p.get("ticket"))) {
                return ret(1, "not logged in");
            }
            if (isEmpty(p.get("objId")) || isEmpty(p.get("type"))) {
                return ret(1, "objId and type required");
            }
            Map<String, String> row = new LinkedHashMap<String, String>(p);
            row.put("_method", method);
            ("bookmark_create".equals(endpoint) ? bookmarks : favorites).add(row);
            return ok();
        }
        if ("getNewVersion".equals(endpoint)) {
            AppVersion v = appVersions.get(p.get("channel") == null ? "" : p.get("channel"));
            if (v == null) {
                return ret(1, "no version for this channel");
            }
            Map<String, Object> m = ok();
            m.put("versionCode", v.versionCode);
            m.put("versionName", v.versionName);
            m.put("url", v.url);
            m.put("description", v.description);
            return m;
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private boolean isBound(String phone, String box) {
        Set<String> s = phone == null ? null : boundBoxes.get(phone);
        return s != null && box != null && s.contains(box);
    }

    private static List<Map<String, Object>> assetSourceJson(List<Source> sources) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (sources != null) {
            for (Source s : sources) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("name", s.name);
                e.put("pkgName", s.pkgName);
                e.put("androidDownloadUrl", s.androidDownloadUrl);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("cmd", s.cmd);
                e.put("data", data);
                out.add(e);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> channelSourceJson(List<Source> sources) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (sources != null) {
            for (Source s : sources) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                e.put("name", s.name);
                e.put("pkgName", s.pkgName);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("cmd", s.cmd);
                data.put("androidDownloadUrl", s.androidDownloadUrl);
                e.put("data", data);
                out.add(e);
            }
        }
        return out;
    }

    private static Map<String, Object> ok() {
        return ret(0, "ok");
    }

    private static Map<String, Object> ret(int ret, String retInfo) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", ret);
        m.put("retInfo", retInfo);
        return m;
    }

    private void json(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), UTF8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static <T> List<T> copy(List<T> l) {
        return l == null ? new ArrayList<T>() : new ArrayList<T>(l);
    }

    private static List<Source> list(Map<String, List<Source>> m, String key) {
        List<Source> l = m.get(key);
        if (l == null) {
            l = new ArrayList<Source>();
            m.put(key, l);
        }
        return l;
    }

    private static LinkedHashSet<String> set(Map<String, LinkedHashSet<String>> m, String key) {
        LinkedHashSet<String> s = m.get(key);
        if (s == null) {
            s = new LinkedHashSet<String>();
            m.put(key, s);
        }
        return s;
    }

    private static void toggle(Set<String> s, String key, boolean in) {
        if (in) {
            s.add(key);
        } else {
            s.remove(key);
        }
    }

    /** Runs the stand-in alone: {@code java hosts.AppServerStandIn [port]} (default 18080). */
    public static void main(String[] args) throws Exception {
        AppServerStandIn s = new AppServerStandIn();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("App-server stand-in on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
