package com.velrevel.ffk.connectdevice.adapter;

import android.content.Context;

import com.elvatro.dlna.device.Device;
import com.velrevel.ffk.R;
import com.velrevel.transport.framework.enums.FFKDeviceType;

import java.util.Iterator;
import java.util.List;

/**
 * The devices that can be connected (both connect screens). A device whose connect attempt failed
 * is marked in its row until the list is replaced.
 */
public class DeviceConnAdapter extends DeviceListAdapter {
    private Device mFailDevice;

    public DeviceConnAdapter(Context context) {
        super(context);
    }

    @Override
    public void setDeviceList(List<Device> deviceList) {
        mFailDevice = null;
        super.setDeviceList(deviceList);
    }

    /**
     * Marks the row of the device (same type and address) as failed to connect.
     */
    public void setDeviceConnectFail(Device device) {
        mFailDevice = device;
        notifyDataSetChanged();
    }

    /**
     * Renames the XMPP box whose id (its ip) is deviceId.
     */
    public void alterDeviceName(String deviceId, String newName) {
        for (Device device : mDeviceList) {
            if (isXmppDevice(device, deviceId)) {
                device.setName(newName);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the XMPP box whose id (its ip) is deviceId.
     */
    public void delXmppDevice(String deviceId) {
        Iterator<Device> iterator = mDeviceList.iterator();
        while (iterator.hasNext()) {
            if (isXmppDevice(iterator.next(), deviceId)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected String getRowText(Device device) {
        if (isFailDevice(device)) {
            return device.getName() + " " + mContext.getString(R.string.device_connect_fail);
        }
        return device.getName();
    }

    private boolean isXmppDevice(Device device, String deviceId) {
        return device.getDevType() == FFKDeviceType.XMPPBOX && deviceId.equals(device.getIp());
    }

    private boolean isFailDevice(Device device) {
        return mFailDevice != null && mFailDevice.getDevType() == device.getDevType()
                && mFailDevice.getIp() != null && mFailDevice.getIp().equals(device.getIp());
    }
}
