/*
 * Discovers TVs that advertise the "_easycontrol._udp.local." service over multicast DNS and
 * mirrors them into DeviceManager's mDNS device list. startMDNS and stopMDNS each hand the work to
 * a new thread, which runs the synchronized startJmdns or stopJmdns, so a start first closes any
 * running JmDNS and releases its multicast lock before opening a new one. One ServiceListener is
 * built lazily and reattached to each new JmDNS: serviceAdded resolves full service info and turns
 * it into a Device through createMdnsDevice, and serviceRemoved drops the device by name.
 * sendMdnsSearch and refresh work on the live instance, or start one when none exists.
 */
package com.elvatro.multiscreen.devicelist.mdnsdevice;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.elvatro.dlna.device.Device;
import com.elvatro.multiscreen.devicelist.DeviceManager;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.transport.framework.enums.FFKDeviceType;
import com.velrevel.util.log.SKLog;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.NetworkTopologyDiscovery;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.JmDNSImpl;

/**
 * TV搜索管理类，主要是搜索易播接口
 */
public class MdnsSearchManager {
    /**
     * Created once and kept across restarts, so the same listener object is removed from the old
     * JmDNS and added to the new one.
     */
    private ServiceListener serviceListener = null;
    private JmDNS jmdns;
    private Context mContext;
    /**
     * Replaced on every start and released in stopJmdns.
     */
    private WifiManager.MulticastLock lock;
    private static MdnsSearchManager mdnsSearchManager;
    //易播服务
    public static final String TYPE = "_easycontrol._udp.local.";
    //搜索超时时间
    public static final long TIMEOUT = 4000;

    private MdnsSearchManager(Context context) {
        mContext = context;
    }

    /**
     * Returns one shared instance; only the context from the first call is kept and later contexts
     * are ignored.
     */
    public static MdnsSearchManager newInstance(Context context) {
        if (mdnsSearchManager == null) {
            mdnsSearchManager = new MdnsSearchManager(context);
        }
        return mdnsSearchManager;
    }


    /**
     * 重新启动jmdns搜索
     */
    public void startMDNS() {
        // Starting a search enumerates interfaces and opens sockets, so it runs on its own thread;
        // several calls each spawn a thread, and the synchronized startJmdns makes them run one
        // after another.
        Thread restartMDNSThread = new Thread() {
            public void run() {
                startJmdns();
            }
        };
        restartMDNSThread.start();
    }

    /**
     * 停止jmdns搜索
     */
    public void stopMDNS() {
        Thread stopMDNSThread = new Thread() {
            public void run() {
                stopJmdns();
            }
        };
        stopMDNSThread.start();
    }


    /**
     * 开启JMDNS，搜索服务
     */
    private synchronized void startJmdns() {
        try {

            // Closing the previous instance first, with starts and stops taking turns, keeps at most
            // one JmDNS open, with the listener detached from the old one.
            stopJmdns(); //每次搜索前停止上次搜索

            InetAddress inetAddress = null;
            InetAddress[] addresses = NetworkTopologyDiscovery.Factory.getInstance().getInetAddresses();

            for (int i = 0; i < addresses.length; i++) {
                InetAddress addressItem = addresses[i];
                if (addressItem instanceof Inet4Address) {
                    inetAddress = addresses[i];
                }
            }
            jmdns = JmDNS.create(inetAddress);
            // Wi-Fi drops multicast packets unless a lock is held; stopJmdns releases it.
            lock = ((WifiManager) BaseApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE)).createMulticastLock(TYPE);
            lock.acquire();

            if (null == serviceListener) {
                serviceListener = new ServiceListener() {
                    public void serviceResolved(ServiceEvent event) {
                    }

                    public void serviceRemoved(ServiceEvent event) {
                        String TAG = "serviceRemoved name = " + event.getName();
                        SKLog.d(TAG);
                        ServiceInfo info = event.getInfo();
                        // A goodbye carries only the service name (no address or TXT data), so the
                        // TV is matched by its name.
                        Device device = new Device(info.getName(), null, null, FFKDeviceType.MMKBOX);
                        DeviceManager.newInstance().removeMdnsDevice(device);
                        String deviceId = info.getPropertyString("deviceid");
                        String name = info.getName();
                        String ipAdd = info.getHostAddress();

                        SKLog.d(TAG + "Service removed---: " + "name = " + name + "&& ip = " + ipAdd + " && mac = " + deviceId);
                    }

                    public void serviceAdded(ServiceEvent event) {
                        String TAG = "serviceAdded name = " + event.getName();
                        SKLog.d(TAG);
                        // The added event may carry no address or properties yet, so the full info
                        // is fetched by name. If the service does not answer in time this is null,
                        // and nothing is added.
                        ServiceInfo serviceInfo = jmdns.getServiceInfo(TYPE, event.getName());
                        if (serviceInfo == null) {
                            return;
                        }
                        Device device = createMdnsDevice(serviceInfo);
                        DeviceManager.newInstance().addMdnsDevice(device);
                        String deviceId = serviceInfo.getPropertyString("deviceid").toLowerCase();
                        String name = serviceInfo.getName();
                        String ipAdd = serviceInfo.getHostAddress();
                        SKLog.d(TAG + "Service add+++: " + "name = " + name + "&& ip = " + ipAdd + " && mac = " + deviceId);
                    }
                };
            }
            // From here on, JmDNS reports services of TYPE to the listener on its own threads.
            jmdns.addServiceListener(TYPE, serviceListener);

        } catch (IOException e) {
            // If JmDNS.create throws, jmdns stays null (stopJmdns cleared it) and no lock is
            // taken, so a later sendMdnsSearch or refresh will try to start again.
            e.printStackTrace();
        }
    }

    /**
     * 关闭jmDNS,及mDNS搜索
     */
    private synchronized void stopJmdns() {

        String TAG = "stopJmdns";
        try {
            // With no running instance there is nothing to close, and the lock is released only in
            // this branch.
            if (jmdns != null) {
                if (serviceListener != null) {
                    jmdns.removeServiceListener(TYPE, serviceListener);
                }
                SKLog.d(TAG);
                jmdns.close();
                // A null jmdns is how sendMdnsSearch and refresh tell that no search is running.
                jmdns = null;
                if (lock != null)
                    lock.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public JmDNS getJmdns() {
        return jmdns;
    }


    /**
     * 创建服务设备
     *
     * @param serviceInfo 某服务的信息
     * @return 设备实体
     */
    private Device createMdnsDevice(ServiceInfo serviceInfo) {
        Device dev = null;
        // The Wi-Fi name is read when the service resolves and stored on the device.
        String netName = BaseApplication.curWifiSSID;
        if (serviceInfo != null) {
            SKLog.d("serviceInfo mmk ---> " + serviceInfo.getPropertyString("mmk"));
            SKLog.d("serviceInfo mirror ---> " + serviceInfo.getPropertyString("mirror"));

            String server = serviceInfo.getName();
            String ipAddress = serviceInfo.getHostAddress();
            // The id is lowercased, so "AA:BB" and "aa:bb" give the same device code.
            String deviceCode = serviceInfo.getPropertyString("deviceid").toLowerCase();
            serviceInfo.getPropertyString("devtype");
            dev = new Device(server, ipAddress, deviceCode, FFKDeviceType.MMKBOX);
            dev.setIp(ipAddress);
            dev.setWifiName(netName);
        }
        return dev;
    }

    /**
     * 发送MDNS搜索请求
     */
    public void sendMdnsSearch() {
        // With a live instance, the resolver is restarted for TYPE to send a fresh round of
        // queries.
        if (jmdns != null)
            ((JmDNSImpl) jmdns).startServiceResolver(TYPE);
        else {
            Thread restartMDNSThread = new Thread() {
                public void run() {
                    MdnsSearchManager.newInstance(mContext).startJmdns();
                }
            };
            restartMDNSThread.start();
        }
    }

    /**
     * 刷新设备列表
     *
     */
    public void refresh() {
        //清空mdns列表
        SKLog.d("refresh");
        // The list is emptied first, so only TVs that answer again after the refresh come back.
        DeviceManager.newInstance().clearMdnsList();

        if (jmdns != null) {
            JmDNSImpl dns = (JmDNSImpl) jmdns;
            // Clearing the cache between removing and re-adding the listener keeps old cached
            // records from being replayed; services reach serviceAdded again only when they answer
            // anew.
            jmdns.removeServiceListener(TYPE, serviceListener);
            dns.getCache().clear(); // 清理缓存中的服务设备
            jmdns.addServiceListener(TYPE, serviceListener);
        } else {
            // Unlike startMDNS, this starts the search on the calling thread.
            MdnsSearchManager.newInstance(mContext).startJmdns();
        }
    }
}
