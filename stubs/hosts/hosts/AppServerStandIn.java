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

/**
 * STAND-IN for the app's servers (IEPG, UMS, user centre, statistics collector, on-time collector
 * and the connect-help page), which cannot be had here. One HTTP server on 127.0.0.1 that keeps
 * its data in memory and does the real work of each call; tests seed and inspect that data with
 * the methods below. Wire format: every answer is HTTP 200 with JSON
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
 * *    /usercenter/bookmark_create, favorite_create (ticket, type, objId, ...)  recorded
 * GET  /usercenter/getNewVersion?channel=          {"versionCode","versionName","url","description"}; ret 1 if none
 * POST /idc/collect                                JSON body recorded as an on-time report
 * POST /iepg/ (any POST under /iepg/ that is no IEPG call)  JSON body recorded as a statistics report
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

    /** One request the server received. */
    public static class Received {
        public final String method;
        /** The last path segment, e.g. "getSrcPlay". */
        public final String endpoint;
        /** Query and form parameters. */
        public final Map<String, String> params;

        Received(String method, String endpoint, Map<String, String> params) {
            this.method = method;
            this.endpoint = endpoint;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + endpoint + " " + params;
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
    private final Set<String> comments = new HashSet<String>();
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> favorites = new ArrayList<Map<String, String>>();
    private final Map<String, Map<String, Object>> appVersions = new HashMap<String, Map<String, Object>>();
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
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return getPort();
    }

    /** Stops outside the lock: the server waits for a request in progress, which takes the lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * Every base address by its ServiceType preference key, for pointing the settings at this server.
     */
    public Map<String, String> getServiceUrls() {
        String base = "http://127.0.0.1:" + getPort();
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("EPG_URL", base + "/iepg");
        m.put("UMS_URL", base + "/ums");
        m.put("USERCENTER_URL", base + "/usercenter");
        m.put("IDC_ONTIME_URL", base + "/idc");
        m.put("connhelp_url", base + "/static/connhelp.html");
        return m;
    }

    // ---------------------------------------------------------------- seeding and inspection: IEPG

    public synchronized void addAssetSource(String resourceCode, Source source) {
        assetSources.computeIfAbsent(resourceCode, k -> new ArrayList<Source>()).add(source);
    }

    /** An offline asset is answered with ret 2101. */
    public synchronized void setAssetOffline(String resourceCode, boolean offline) {
        toggle(offlineAssets, resourceCode, offline);
    }

    public synchronized void addChannelSource(String resourceCode, Source source) {
        channelSources.computeIfAbsent(resourceCode, k -> new ArrayList<Source>()).add(source);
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
        boundBoxes.computeIfAbsent(phoneId, k -> new LinkedHashSet<String>()).add(deviceId);
    }

    /** The ids of the boxes bound to a phone, in binding order. */
    public synchronized List<String> getBoundBoxes(String phoneId) {
        Set<String> s = boundBoxes.get(phoneId);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
    }

    public synchronized String getNickName(String deviceId) {
        return nickNames.get(deviceId);
    }

    public synchronized void setBoxOnline(String deviceId, boolean online) {
        toggle(offlineBoxes, deviceId, !online);
    }

    public synchronized List<Map<String, String>> getBoxInfoReports() {
        return new ArrayList<Map<String, String>>(boxInfoReports);
    }

    // ---------------------------------------------------------------- seeding and inspection: user centre

    /** A comment that resource_delete can delete (only its id is kept). */
    public synchronized void addComment(String id, String uid, String text) {
        comments.add(id);
    }

    public synchronized boolean hasComment(String id) {
        return comments.contains(id);
    }

    /** Every feedback (source-failure report) received, as its parameters. */
    public synchronized List<Map<String, String>> getFeedbacks() {
        return new ArrayList<Map<String, String>>(feedbacks);
    }

    public synchronized void setAppVersion(String channel, int versionCode, String versionName, String url,
                                           String description) {
        Map<String, Object> v = ok();
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("url", url);
        v.put("description", description);
        appVersions.put(channel, v);
    }

    // ---------------------------------------------------------------- inspection: collectors and log

    /** JSON bodies POSTed under /iepg/ that are not IEPG calls. */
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
        forced.put(endpoint, new Forced(200, "application/json; charset=utf-8", gson.toJson(ret(ret, retInfo))));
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
                requests.add(new Received(method, endpoint, new LinkedHashMap<String, String>(params)));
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
                answer = userCenter(endpoint, params);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", gson.toJson(ret(404, "no such call: " + path)));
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
            if (offlineAssets.contains(code)) {
                return ret(2101, "asset offline");
            }
            Map<String, Object> m = ok();
            m.put("sources", sourceJson(assetSources.get(code), false));
            return m;
        }
        if (!"getChannelSrc".equals(endpoint) && !"getLivePlayUrl".equals(endpoint)) {
            return null;
        }
        if (offlineChannels.contains(code)) {
            return ret(2103, "channel offline");
        }
        Map<String, Object> m = ok();
        if ("getChannelSrc".equals(endpoint)) {
            m.put("sources", sourceJson(channelSources.get(code), true));
            return m;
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
        m.put("playURLList", urls);
        return m;
    }

    private synchronized Map<String, Object> ums(String endpoint, Map<String, String> p) {
        String phone = p.get("id");
        String box = p.get("deviceId");
        if ("queryBindingDeviceList".equals(endpoint)) {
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
            if (nick == null || nick.trim().isEmpty()) {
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
            if (!boxCodes.containsKey(box)) {
                return ret(1, "no such box");
            }
            if (!boxCodes.get(box).equals(p.get("shortCode"))) {
                return ret(1, "wrong code");
            }
            bindBox(phone, box);
            return ok();
        }
        if ("reportBoxInfo".equals(endpoint)) {
            boxInfoReports.add(new LinkedHashMap<String, String>(p));
            return ok();
        }
        return null;
    }

    private synchronized Map<String, Object> userCenter(String endpoint, Map<String, String> p) {
        if ("resource_delete".equals(endpoint)) {
            return comments.remove(p.get("id")) ? ok() : ret(1, "no such comment");
        }
        if ("feedback".equals(endpoint)) {
            feedbacks.add(new LinkedHashMap<String, String>(p));
            Map<String, Object> m = ok();
            m.put("message", "Thanks, source reported");
            return m;
        }
        if ("bookmark_create".equals(endpoint) || "favorite_create".equals(endpoint)) {
            ("bookmark_create".equals(endpoint) ? bookmarks : favorites).add(new LinkedHashMap<String, String>(p));
            return ok();
        }
        if ("getNewVersion".equals(endpoint)) {
            Map<String, Object> v = appVersions.get(p.get("channel"));
            return v != null ? v : ret(1, "no version for this channel");
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private boolean isBound(String phone, String box) {
        return getBoundBoxes(phone).contains(box);
    }

    /** Sources as JSON; a channel's download address is in its data, an asset's beside it. */
    private static List<Map<String, Object>> sourceJson(List<Source> sources, boolean urlInData) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (sources != null) {
            for (Source s : sources) {
                Map<String, Object> e = new LinkedHashMap<String, Object>();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                e.put("name", s.name);
                e.put("pkgName", s.pkgName);
                (urlInData ? data : e).put("androidDownloadUrl", s.androidDownloadUrl);
                data.put("cmd", s.cmd);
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

    private static void toggle(Set<String> s, String key, boolean in) {
        if (in) {
            s.add(key);
        } else {
            s.remove(key);
        }
    }
}
