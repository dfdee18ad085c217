package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.velrevel.util.SKSharePerfance;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import hosts.AppServerStandIn;
import hosts.DlnaRendererStandIn;
import hosts.SetTopBoxStandIn;

/**
 * The one harness of the tests and the start command: starts the host stand-ins it is asked for,
 * sets the phone's Wi-Fi (address 127.0.0.1, network type Wi-Fi) and points the settings at the
 * stand-ins. Everything runs on loopback.
 */
public final class Harness {

    /** Where the set-top box (and its DLNA renderer) stand-in listens. */
    public static final String BOX_HOST = "127.0.0.5";
    public static final String WIFI_SSID = "LoopbackWifi";

    private static final List<Runnable> stops = new ArrayList<>();

    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi connected with the phone at 127.0.0.1, or no network at all. */
    @SuppressWarnings("deprecation")
    public static void wifi(boolean on) throws Exception {
        mdnsOnLoopback(); // before any mDNS search (MMK search needs Wi-Fi) creates a JmDNS
        Context ctx = app();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(on ? InetAddress.getByName("127.0.0.1") : InetAddress.getByName("0.0.0.0"));
        shadowOf(info).setSSID(on ? WIFI_SSID : WifiManager.UNKNOWN_SSID);
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The app servers on a free loopback port; the settings point at it. */
    public static AppServerStandIn appServer() throws Exception {
        final AppServerStandIn server = new AppServerStandIn();
        server.start(0);
        for (Map.Entry<String, String> e : server.getServiceUrls().entrySet()) {
            SKSharePerfance.getInstance().putString(e.getKey(), e.getValue());
        }
        stops.add(server::stop);
        return server;
    }

    /**
     * The app servers on the configured default address (config_epg_url in res/values/config.xml),
     * where the app's own start finds them; can start before the application exists. The caller
     * stops it.
     */
    public static AppServerStandIn appServerOnDefaultAddress() throws Exception {
        String config = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/values/config.xml")), "UTF-8");
        java.util.regex.Matcher epg = java.util.regex.Pattern.compile("\"config_epg_url\"[^>]*>([^<]+)<").matcher(config);
        if (!epg.find()) {
            throw new IllegalStateException("no config_epg_url in config.xml");
        }
        AppServerStandIn server = new AppServerStandIn();
        server.start(new java.net.URL(epg.group(1)).getPort());
        return server;
    }

    /** One set-top box on {@link #BOX_HOST}. */
    public static SetTopBoxStandIn box() throws Exception {
        final SetTopBoxStandIn box = new SetTopBoxStandIn();
        box.start(BOX_HOST);
        stops.add(box::stop);
        return box;
    }

    /** The box's DLNA renderer on {@link #BOX_HOST}. */
    public static DlnaRendererStandIn renderer() throws Exception {
        final DlnaRendererStandIn renderer = new DlnaRendererStandIn();
        renderer.start(BOX_HOST);
        stops.add(renderer::stop);
        return renderer;
    }

    /** One MMK TV on 127.0.0.1 (mDNS kept on loopback, UDP port 12170). */
    public static hosts.MmkTvStandIn mmkTv(String name, String deviceId) throws Exception {
        mdnsOnLoopback();
        final hosts.MmkTvStandIn tv = new hosts.MmkTvStandIn();
        tv.start("127.0.0.1", name, deviceId);
        stops.add(() -> {
            try {
                tv.stop();
            } catch (java.io.IOException ignored) {
            }
        });
        return tv;
    }

    /** Keeps JmDNS on loopback: its interface discovery answers 127.0.0.1 only. */
    public static void mdnsOnLoopback() {
        javax.jmdns.NetworkTopologyDiscovery.Factory.setClassDelegate(
                () -> new javax.jmdns.NetworkTopologyDiscovery() {
                    @Override
                    public InetAddress[] getInetAddresses() {
                        return new InetAddress[]{InetAddress.getLoopbackAddress()};
                    }

                    @Override
                    public boolean useInetAddress(java.net.NetworkInterface ni, InetAddress a) {
                        return a.isLoopbackAddress();
                    }

                    @Override
                    public void lockInetAddress(InetAddress a) {
                    }

                    @Override
                    public void unlockInetAddress(InetAddress a) {
                    }
                });
    }

    /** Registers a stop to run in {@link #stopAll()}. */
    public static void onStop(Runnable stop) {
        stops.add(stop);
    }

    /**
     * Disconnects whatever device a test left current (a stale SK device would take the next test's
     * commands), then stops every stand-in started since the last call, newest first.
     */
    public static void stopAll() {
        com.elvatro.STBManager.getInstance().disconnectDevice();
        for (int i = stops.size() - 1; i >= 0; i--) {
            try {
                stops.get(i).run();
            } catch (Exception ignored) {
            }
        }
        stops.clear();
        // A fresh EventBus for the next test: screens left registered and a main-thread poster
        // whose message Robolectric dropped at the end of this test must not reach it.
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while (lets worker threads and delayed messages finish). */
    public static void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * The n-th (from 0) event the app server got as statistics (or, onTime, as on-time) reports,
     * waiting up to 5 s for it; each event carries its report's "header".
     */
    public static com.google.gson.JsonObject event(AppServerStandIn server, boolean onTime, int n) throws Exception {
        List<com.google.gson.JsonObject> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 5000;
        while (events.size() <= n) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for event " + n + ", got " + events);
            }
            run(20);
            events.clear();
            for (String body : onTime ? server.getOnTimeReports() : server.getStatisticsReports()) {
                com.google.gson.JsonObject report = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
                for (com.google.gson.JsonElement e : report.getAsJsonArray("event")) {
                    e.getAsJsonObject().add("header", report.get("header"));
                    events.add(e.getAsJsonObject());
                }
            }
        }
        return events.get(n);
    }

    /** Waits up to 10 s for a toast, returns the latest one's text and forgets the toasts shown. */
    public static String nextToast() throws Exception {
        waitFor("a toast", 10000, () -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        org.robolectric.shadows.ShadowToast.reset();
        return text;
    }

    /** The local XMPP server's domain; box "id" is "id@XMPP_DOMAIN". */
    public static final String XMPP_DOMAIN = "localhost";
    private static hosts.ProsodyRunner prosody;

    /**
     * Debian's prosody on 127.0.0.1 with the phone's account, started once for the whole run
     * (ProsodyRunner stops it at exit); the xmpp_* settings point at it.
     */
    public static synchronized hosts.ProsodyRunner xmppServer() throws Exception {
        if (prosody == null) {
            hosts.ProsodyRunner p = new hosts.ProsodyRunner();
            p.start("127.0.0.1", XMPP_DOMAIN);
            p.register("phone", "phone-pw");
            prosody = p;
        }
        SKSharePerfance s = SKSharePerfance.getInstance();
        s.putString("xmpp_host", "127.0.0.1");
        s.putInt("xmpp_port", prosody.getPort());
        s.putString("xmpp_domain", XMPP_DOMAIN);
        s.putString("xmpp_client_user", "phone");
        s.putString("xmpp_client_password", "phone-pw");
        return prosody;
    }

    /** An XMPP box logged in to {@link #xmppServer()} as id@{@link #XMPP_DOMAIN}. */
    public static hosts.XmppBoxStandIn xmppBox(String id) throws Exception {
        xmppServer().register(id, "box-pw");
        final hosts.XmppBoxStandIn box = new hosts.XmppBoxStandIn();
        box.start("127.0.0.1", prosody.getPort(), XMPP_DOMAIN, id, "box-pw");
        stops.add(box::stop);
        return box;
    }

    /** The xmpp_enabled setting. */
    public static void xmppEnabled(boolean on) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("xmpp_enabled", on).commit();
    }
}
