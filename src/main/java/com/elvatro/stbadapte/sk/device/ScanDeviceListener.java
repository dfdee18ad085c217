package com.elvatro.stbadapte.sk.device;

/**
 * Receives the results of a DeviceRC scan: one call per open (ip, port), then one call whose ip
 * contains "end" when the scan is done.
 */
public interface ScanDeviceListener {
    void response(String ip, int port);
}
