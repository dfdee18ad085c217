package com.elvatro.multiscreen.devicelist;

import com.elvatro.dlna.device.Device;
import com.velrevel.ffk.utils.EventAction;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MMK TVs found by mDNS and the chosen (connected) one. One shared instance.
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    private final List<Device> mdnsList = new CopyOnWriteArrayList<>();
    private volatile Device choiceDevice;
    private volatile Device connecttingDevice;

    private DeviceManager() {
    }

    public static DeviceManager newInstance() {
        return instance;
    }

    public Device getChoiceDevice() {
        return choiceDevice;
    }

    public void setChoiceDevice(Device device) {
        this.choiceDevice = device;
    }

    public void setConnecttingDevice(Device device) {
        this.connecttingDevice = device;
    }

    /** The live list. */
    public List<Device> getMdnsList() {
        return mdnsList;
    }

    public void clearMdnsList() {
        mdnsList.clear();
    }

    /** Adds (or replaces, same ip) a found TV and posts 7001; null is ignored. */
    public void addMdnsDevice(Device device) {
        if (device == null) {
            return;
        }
        synchronized (mdnsList) {
            int index = mdnsList.indexOf(device);
            if (index >= 0) {
                mdnsList.set(index, device);
            } else {
                mdnsList.add(device);
            }
        }
        EventBus.getDefault().post(new EventAction(7001));
    }

    /** Removes the TV with this device's name (an mDNS goodbye names only the service) and posts 7001. */
    public void removeMdnsDevice(Device device) {
        if (device == null || device.getName() == null) {
            return;
        }
        for (Device d : mdnsList) {
            if (device.getName().equals(d.getName()) && mdnsList.remove(d)) {
                EventBus.getDefault().post(new EventAction(7001));
            }
        }
    }
}
