/*
 * Discovers DLNA media renderers on the Wi-Fi network and keeps them in one shared list. search()
 * multicasts an SSDP M-SEARCH and listens for replies for three seconds. For each new LOCATION it
 * fetches the UPnP description, picks the AVTransport control URL and adds or replaces a device
 * for that host. searchDevice() runs search() on a new thread, while DLNAStatusManager calls
 * search() directly and reads results through getRenderer.
 */
package com.elvatro.dlna.devicelist;

import android.net.ConnectivityManager;

import com.elvatro.dlna.device.Device;
import com.velrevel.ffk.utils.EventAction;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.util.WKUtilConfig;
import com.velrevel.util.log.SKLog;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds DLNA media renderers with an SSDP M-SEARCH sent from the phone's Wi-Fi address. Each
 * renderer is held as an SKBOX device whose skDlnaDevice is the {@link DlnaRenderer}.
 */
public class DlnaDeviceManager {
    /**
     * The standard SSDP multicast group and port, where UPnP devices listen for discovery
     * requests.
     */
    private static final String SSDP_HOST = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    /**
     * The search target: only devices of this type are asked to answer.
     */
    private static final String ST = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /** How long one search waits for answers. */
    private static final int SEARCH_TIME = 3000;

    private static volatile DlnaDeviceManager instance;
    /**
     * Copy-on-write because the search thread adds and replaces entries while other threads
     * iterate; each iteration walks a fixed snapshot.
     */
    private final List<Device> deviceList = new CopyOnWriteArrayList<>();

    public static DlnaDeviceManager getInstance() {
        if (instance == null) {
            synchronized (DlnaDeviceManager.class) {
                if (instance == null) {
                    instance = new DlnaDeviceManager();
                }
            }
        }
        return instance;
    }

    /** The live list of renderers found. */
    public List<Device> getDeviceList() {
        // This is the live list, not a copy; STBManager wraps it in a new ArrayList before handing
        // it out.
        return deviceList;
    }

    /** Starts a search in the background; Wi-Fi only. */
    public void searchDevice() {
        Integer type = NetworkUtil.getNetworkType(WKUtilConfig.mContext);
        // The null check must come first, because comparing a null Integer with an int would
        // throw. Any network other than Wi-Fi, or none at all, skips the search.
        if (type == null || type != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                search();
            }
        }).start();
    }

    /** The renderer at this address, or null. */
    public DlnaRenderer getRenderer(String ip) {
        for (Device device : deviceList) {
            // Renderers are stored with the host of their description URL as ip, so this matches a
            // box by its address.
            if (device.getIp() != null && device.getIp().equals(ip)
                    && device.getSkDlnaDevice() instanceof DlnaRenderer) {
                return (DlnaRenderer) device.getSkDlnaDevice();
            }
        }
        return null;
    }

    /** Sends one M-SEARCH and collects the answers for SEARCH_TIME ms (blocking). */
    public void search() {
        String wifiIp = NetworkUtil.getWifiIp();
        if (wifiIp == null) {
            return;
        }
        MulticastSocket socket = null;
        try {
            InetAddress local = InetAddress.getByName(wifiIp);
            // Binding to the Wi-Fi address on a free port (0) and setting that interface sends the
            // request out over Wi-Fi even when mobile data is up. Replies come back to this port.
            socket = new MulticastSocket(new InetSocketAddress(local, 0));
            socket.setNetworkInterface(NetworkInterface.getByInetAddress(local));
            // The short receive timeout lets the loop recheck its deadline about every half second
            // instead of blocking past it.
            socket.setSoTimeout(500);
            // "MX: 2" asks devices to answer within two seconds, which fits inside the
            // three-second listening window.
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_HOST + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "ST: " + ST + "\r\n\r\n";
            byte[] data = request.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_HOST), SSDP_PORT));
            SKLog.d("【DLNA】M-SEARCH sent from " + wifiIp);

            // Holds the LOCATION values seen in this search, so a device that answers more than
            // once is fetched only once.
            Set<String> locations = new HashSet<>();
            long end = System.currentTimeMillis() + SEARCH_TIME;
            while (System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // A reply longer than 2048 bytes is cut to the buffer size; only the LOCATION
                // header is used.
                String location = header(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), "LOCATION");
                if (location != null && locations.add(location)) {
                    // The description fetch runs inline, so its time counts against the window and
                    // the loop can end later than SEARCH_TIME.
                    addRenderer(location);
                }
            }
        } catch (Exception e) {
            SKLog.e(e);
        } finally {
            if (socket != null) {
                // Closing in finally frees the port on every path, including exceptions, which are
                // only logged.
                socket.close();
            }
        }
    }

    /** Reads the description at location and adds or replaces its renderer. */
    private void addRenderer(String location) {
        try {
            URL url = new URL(location);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            Document doc;
            InputStream in = conn.getInputStream();
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
                conn.disconnect();
            }
            // getElementsByTagName searches all descendants, so the first friendlyName anywhere in
            // the description is the one used.
            String friendlyName = text(doc.getDocumentElement(), "friendlyName");
            String controlURL = null;
            NodeList services = doc.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                String serviceType = text(service, "serviceType");
                if (serviceType != null && serviceType.contains("AVTransport")) {
                    controlURL = new URL(url, text(service, "controlURL")).toString();
                    break;
                }
            }
            if (controlURL == null) {
                // A device without an AVTransport service cannot receive a push, so it is not
                // listed.
                return;
            }
            DlnaRenderer renderer = new DlnaRenderer(friendlyName, url.getHost(), controlURL);
            SKLog.d("【DLNA】found renderer " + renderer);

            Device device = new Device();
            device.setIp(renderer.getIp());
            device.setName(friendlyName);
            device.setDevType(FFKDeviceType.SKBOX);
            device.setSkDeviceType("adb devtype");
            device.setIrType("adb devtype");
            device.setSkDlnaDevice(renderer);
            // indexOf uses Device.equals, which compares ip. A renderer already found at the same
            // host is replaced in place without an event, and only a new one posts 7001.
            int index = deviceList.indexOf(device);
            if (index >= 0) {
                deviceList.set(index, device);
            } else {
                deviceList.add(device);
                EventBus.getDefault().post(new EventAction(7001));
            }
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // Returns the first matching descendant's trimmed text, or null when the tag is absent.
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    private static String header(String response, String name) {
        for (String line : response.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                return line.substring(i + 1).trim();
            }
        }
        return null;
    }
}
