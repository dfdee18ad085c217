package com.elvatro.stbadapte.sk.device;

import com.elvatro.dlna.device.Device;
import com.velrevel.util.log.SKLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * LAN scanner for set-top boxes: a TCP connect to each box port on every host of the /24 of the
 * phone's Wi-Fi address (or only on the cached or given hosts).
 */
public class DeviceRC {

    /** Ports of a full scan (the chained scans name their own). */
    private static final int[] FULL_SCAN_PORTS = {6095, 13511, 10079, 5555, 10080, 8051, 12104};
    private static final int CONNECT_TIMEOUT = 300;
    private static final int THREADS = 64;

    private static final List<String> cachedIps = new ArrayList<>();
    private static String targetIp;
    private static int[] scanPorts;
    private static boolean onlyCached;

    private static ExecutorService pool;
    /** Raised by stop(); probes of an older scan report nothing. */
    private static volatile int generation = 0;

    /**
     * Configures the next scan.
     *
     * @param cached     devices found by the previous full scan
     * @param ip         a single host to probe, or null
     * @param ports      ports to probe, or null for the full-scan ports
     * @param onlyCachedDevices probe only the cached devices' hosts
     */
    public static synchronized void setList(List<Device> cached, String ip, int[] ports, boolean onlyCachedDevices) {
        cachedIps.clear();
        if (cached != null) {
            for (Device device : cached) {
                if (device.getIp() != null && !cachedIps.contains(device.getIp())) {
                    cachedIps.add(device.getIp());
                }
            }
        }
        targetIp = ip;
        scanPorts = (ports == null || ports.length == 0) ? FULL_SCAN_PORTS : ports;
        onlyCached = onlyCachedDevices;
    }

    /**
     * Starts the configured scan in the background and returns at once. Each open (host, port) is
     * reported to the listener, then "end" once every probe is done.
     */
    public static synchronized void reStart(String localWifiIp, final ScanDeviceListener listener) {
        stop();
        final int gen = generation;
        final int[] ports = scanPorts == null ? FULL_SCAN_PORTS : scanPorts;

        List<String> hosts = new ArrayList<>();
        if (onlyCached) {
            hosts.addAll(cachedIps);
        } else if (targetIp != null) {
            hosts.add(targetIp);
        } else if (localWifiIp != null && localWifiIp.lastIndexOf('.') > 0) {
            String prefix = localWifiIp.substring(0, localWifiIp.lastIndexOf('.') + 1);
            for (int i = 0; i < 256; i++) {
                hosts.add(prefix + i);
            }
        }
        // The phone itself is never reported.
        hosts.remove(localWifiIp);
        SKLog.d("DeviceRC: scanning " + hosts.size() + " hosts from " + localWifiIp);

        final ExecutorService scanPool = Executors.newFixedThreadPool(THREADS);
        pool = scanPool;
        for (final String host : hosts) {
            for (final int port : ports) {
                scanPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation && isOpen(host, port) && gen == generation) {
                            listener.response(host, port);
                        }
                    }
                });
            }
        }
        scanPool.shutdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scanPool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                if (gen == generation) {
                    listener.response("end", 0);
                }
            }
        }).start();
    }

    /**
     * Aborts the running scan.
     */
    public static synchronized void stop() {
        generation++;
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    private static boolean isOpen(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
