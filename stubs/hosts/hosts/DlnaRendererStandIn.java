/*
 * Answers SSDP searches on a daemon thread with a unicast datagram that points at its HTTP server,
 * which serves the device description and the AVTransport control endpoint. The two volatile
 * fields that control writes are what the getters read back. start must run before any search or
 * request can be answered, and stop closes both sockets and the server.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the set-top box's DLNA media renderer. On one loopback address
 * (127.0.0.5 in tests) it answers SSDP M-SEARCH for MediaRenderer (multicast 239.255.255.250:1900,
 * joined on the loopback interface only, so nothing leaves the machine), serves its description
 * XML (friendlyName, AVTransport controlURL) over HTTP and handles the SOAP actions
 * SetAVTransportURI (keeps the URI) and Play (keeps "playing").
 */
public class DlnaRendererStandIn {
    public static final String SSDP_HOST = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    public static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String UUID = "uuid:dlna-renderer-stand-in";

    private String host;
    private volatile String currentUri;
    private volatile boolean playing;
    private HttpServer http;
    private MulticastSocket ssdp;
    private DatagramSocket replySocket;

    public synchronized void start(String host) throws IOException {
        this.host = host;
        InetAddress address = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, 0), 0);
        http.createContext("/description.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, description());
            }
        });
        http.createContext("/AVTransport/control", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                control(exchange);
            }
        });
        http.start();

        replySocket = new DatagramSocket(new InetSocketAddress(address, 0));
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
        ssdp = new MulticastSocket(SSDP_PORT);
        ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_HOST), SSDP_PORT), loopback);
        final MulticastSocket socket = ssdp;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                        socket.receive(packet);
                        answerSearch(packet);
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "dlna-ssdp-" + host);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (ssdp != null) {
            ssdp.close();
            ssdp = null;
        }
        if (replySocket != null) {
            replySocket.close();
            replySocket = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void answerSearch(DatagramPacket packet) throws IOException {
        String request = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        if (!request.startsWith("M-SEARCH")) {
            return;
        }
        String st = header(request, "ST");
        // Only the MediaRenderer type and ssdp:all get an answer, and no NOTIFY announcement is
        // ever sent; a UPnP device must also answer upnp:rootdevice and its own uuid searches,
        // which this stub ignores.
        if (!DEVICE_TYPE.equals(st) && !"ssdp:all".equals(st)) {
            return;
        }
        String response = "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EXT:\r\n"
                + "LOCATION: " + location() + "\r\n"
                + "SERVER: Linux UPnP/1.0 DlnaRendererStandIn/1.0\r\n"
                + "ST: " + st + "\r\n"
                + "USN: " + UUID + "::" + DEVICE_TYPE + "\r\n\r\n";
        byte[] data = response.getBytes("UTF-8");
        replySocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
    }

    private String location() {
        return "http://" + host + ":" + http.getAddress().getPort() + "/description.xml";
    }

    /**
     * The description lists only AVTransport, whereas the MediaRenderer:1 device type also
     * requires the RenderingControl and ConnectionManager services.
     */
    private String description() {
        return "<?xml version=\"1.0\"?>"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + DEVICE_TYPE + "</deviceType>"
                + "<friendlyName>DLNA renderer</friendlyName>"
                + "<UDN>" + UUID + "</UDN>"
                + "<serviceList><service>"
                + "<serviceType>" + AVTRANSPORT + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<controlURL>/AVTransport/control</controlURL>"
                + "</service></serviceList></device></root>";
    }

    private void control(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
        String action = soapAction == null ? "" : soapAction.replace("\"", "");
        action = action.substring(action.indexOf('#') + 1);
        if ("SetAVTransportURI".equals(action)) {
            Matcher m = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>", Pattern.DOTALL).matcher(body);
            if (!m.find()) {
                reply(exchange, 500, fault(402, "Invalid Args"));
                return;
            }
            currentUri = unescape(m.group(1));
            playing = false;
        } else if ("Play".equals(action)) {
            if (currentUri == null) {
                reply(exchange, 500, fault(701, "Transition not available"));
                return;
            }
            playing = true;
        } else {
            reply(exchange, 500, fault(401, "Invalid Action"));
            return;
        }
        reply(exchange, 200, "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + "Response xmlns:u=\"" + AVTRANSPORT + "\"/></s:Body></s:Envelope>");
    }

    private static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>";
    }

    private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
        byte[] data = xml.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                return line.substring(i + 1).trim();
            }
        }
        return null;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** The URI last set with SetAVTransportURI, or null. */
    public String getCurrentUri() {
        return currentUri;
    }

    /** True after Play (until the next SetAVTransportURI). */
    public boolean isPlaying() {
        return playing;
    }
}
