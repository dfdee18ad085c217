package com.elvatro.dlna.device;

import com.elvatro.multiscreen.remote.MultiTouchInfo;

/**
 * Sends game-pad input (keys and touch points) to a device over that device's own link.
 */
public interface DeviceControlAdapter {
    void touch(Device device, MultiTouchInfo info);

    void keyUp(Device device, int keyCode);

    void keyDown(Device device, int keyCode);
}
