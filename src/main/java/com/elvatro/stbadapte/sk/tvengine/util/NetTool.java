/*
 * Finds LAN devices that share the first three octets of this device's IPv4 address. scan derives
 * that prefix and, on its own thread, first pings the addresses already held in setIp, then pings
 * the rest of .0 to .255. Each ping runs on the shared thread pool. A reply queues one TCP connect
 * probe per listed port, and each successful connect adds the address to the static setIp. That
 * set outlives both the scan and the instance.
 */
package com.elvatro.stbadapte.sk.tvengine.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ThreadPoolManager;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.log.SKLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 
 * 网络工具类 扫描局域网内开放指定端口的设备
 * 
 */
public class NetTool {
	
	private Context ctx;
	public NetTool(Context c){
		ctx = c;
	}

	/**
	 * A host that answers the ping gets one connect attempt on each of these ports, so six pool
	 * tasks per live host.
	 */
	private int[] ports = { 6095, 13511, 10079, 5555, 10080, 8051 }; // 探测的端口
	private Runtime run = Runtime.getRuntime();
	/**
	 * Sends one echo with a 1 second deadline (ping takes whole seconds), so silent hosts fail fast.
	 */
	private String ping = "ping -c 1 -w 1 ";
	/**
	 * Static and concurrent, because pool threads write it and every NetTool instance shares it.
	 * It keeps addresses sorted as strings and drops duplicates.
	 */
	public static Set<String> setIp = new ConcurrentSkipListSet<String>();
	/**
	 * Holds the address prefix ending in a dot, such as "192.168.1.", so appending 0 to 255 gives
	 * full host addresses.
	 */
	private String LocAddrIndex;
	private String locAddress;

	/**
	 * The ping process most recently started by any task; scan destroys it before a new sweep.
	 */
	Process proc;

	long startTime = 0;

	public void scan() {
		LocAddrIndex = getLocAddrIndex();
		// A null or empty prefix means no non-loopback IPv4 address was found.
		if (LocAddrIndex == null || "".equals(LocAddrIndex)) {
			ToastUtils.showShortToast("扫描失败，请检查wifi网络");
			return;
		}
		startTime = System.currentTimeMillis();
		try {
			if (proc != null) {
				proc.destroy();
			}
		} catch (Exception ex) {
			SKLog.e(ex);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Known addresses are pinged first, then the thread sleeps one second before
					// the full sweep.
					if (!SKTextUtil.isNull(setIp)) {
						SKLog.d("NetTool:::上次搜索到的IP地址:::::   " + setIp);
						for (String pingIp : setIp) {
							pingIP(pingIp);
						}
						Thread.sleep(1000);
					}
					for (int i = 0; i < 256; i++) {
						boolean bolPing = true;
						final String current_ip = LocAddrIndex + i;
						if (!SKTextUtil.isNull(setIp)) {
							if (setIp.contains(current_ip)) {
								bolPing = false;
							}
						}

						if (bolPing) {
							pingIP(current_ip);
						}
					}

				} catch (Exception e) {
					SKLog.e(e);
				}

			}
		}).start();
	}

	private void pingIP(String current_ip) {
		final String ip = current_ip;
		ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				// Each task waits for and ends its own ping; the field keeps the latest for scan().
				Process p = null;
				try {
					// Runs the system ping command; an exit code of 0 means a reply arrived.
					p = proc = run.exec(ping + ip);

					int result = p.waitFor();
					if (result == 0 && !SKTextUtil.isNull(ip)) {
						for (int k = 0; k < ports.length; k++) {
							regAddr(ip, ports[k]);
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						p.destroy();
					} catch (Exception ex) {
						SKLog.e(ex);
					}
				}
			}
		});
	}

	private void regAddr(String ip, int port) {
		// locAddress is set by getLocAddrIndex inside scan, so the device never probes itself.
		if (locAddress.equals(ip) || SKTextUtil.isNull(ip)) {
			return;
		}
		final int port1 = port;
		final String ip1 = ip;
		ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {

			@Override
			public synchronized void run() {
				Socket socket = new Socket();
				try {
					SocketAddress socketAddr = new InetSocketAddress(ip1, port1);
					// A host that drops the probe gives up after a second instead of holding a pool thread.
					socket.connect(socketAddr, 1000);
					// Reached only when the connect succeeds; a host with several open ports is
					// stored once.
					setIp.add(ip1);
					SKLog.d("NetTool::: 有用的IP地址：" + (System.currentTimeMillis() - startTime) + " ::: " + ip1 + " ::: " + port1);
				} catch (Exception e) {
					// 端口未开放，忽略
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public String getLocAddress() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {

				NetworkInterface networks = en.nextElement();
				// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> address = networks.getInetAddresses();

				while (address.hasMoreElements()) {
					InetAddress ip = address.nextElement();
					// When several interfaces carry IPv4 addresses, the last one enumerated is
					// kept. The result is "" when there is none or when enumeration throws.
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						ipaddress = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("", "获取本地ip地址失败");
			e.printStackTrace();
		}
		SKLog.d("NetTool:::本机IP:" + ipaddress);
		return ipaddress;
	}

	public String getLocAddrIndex() {
		locAddress = getLocAddress();
		return !locAddress.equals("") ? locAddress.substring(0, locAddress.lastIndexOf(".") + 1) : null;
	}

	public String getLocDeviceName() {
		return android.os.Build.MODEL;
	}
}
