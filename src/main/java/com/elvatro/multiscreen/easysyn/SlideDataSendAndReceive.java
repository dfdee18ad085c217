package com.elvatro.multiscreen.easysyn;

import com.elvatro.dlna.device.Device;

/**
 * The UDP link (port 12170) to one MMK TV.
 */
public class SlideDataSendAndReceive extends DataSendAndReceive {

    public SlideDataSendAndReceive(Device device) {
        serverIp = device.getIp();
    }
}
