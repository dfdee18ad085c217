/*
 * Keeps what was last pushed to the connected box over DLNA and performs the push. dlna_video_play
 * takes the current device from STBManager. Then, on a new thread, it finds that device's renderer
 * and sends two SOAP actions in order, SetAVTransportURI and then Play; any failure clears
 * curPushedPlayInfo. destoryDLNA clears all three state fields, and the instance is a lazily
 * created singleton.
 */
package com.elvatro.dlna;

import android.app.Activity;

import com.elvatro.STBManager;
import com.elvatro.dlna.device.Device;
import com.elvatro.dlna.devicelist.DlnaDeviceManager;
import com.elvatro.dlna.devicelist.DlnaRenderer;
import com.velrevel.ffk.usercenter.bean.VideoThumbnailBean;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.util.log.SKLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * State of the DLNA push: what was pushed to the current box's renderer, and the push itself
 * (UPnP AVTransport SetAVTransportURI, then Play).
 */
public class DLNAStatusManager {
    private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    /** Told the outcome of each AVTransport action. */
    public interface ActionFinishedListener {
        void onActionFinished(String action, boolean success);
    }

    /**
     * A listener that only logs each action name and its outcome.
     */
    public ActionFinishedListener actionFinishedlistener = new ActionFinishedListener() {
        @Override
        public void onActionFinished(String action, boolean success) {
            SKLog.d("【DLNA】" + action + " success=" + success);
        }
    };

    private static volatile DLNAStatusManager instance;
    private PlayInfo curPushedPlayInfo;
    private VideoThumbnailBean videoBean;
    /**
     * Set by setCurrDLNAType and put back to 0 by destoryDLNA.
     */
    private int currDLNAType;

    public static DLNAStatusManager getInstance() {
        if (instance == null) {
            synchronized (DLNAStatusManager.class) {
                if (instance == null) {
                    instance = new DLNAStatusManager();
                }
            }
        }
        return instance;
    }

    public PlayInfo getCurPushedPlayInfo() {
        return curPushedPlayInfo;
    }

    public void setCurPushedPlayInfo(PlayInfo playInfo) {
        this.curPushedPlayInfo = playInfo;
    }

    public VideoThumbnailBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoThumbnailBean videoBean) {
        this.videoBean = videoBean;
    }

    /** 1 = internet video. */
    public void setCurrDLNAType(int type) {
        this.currDLNAType = type;
    }

    /**
     * Pushes url to the renderer at the current device's address and plays it, in the
     * background. position is not used by the renderer protocol here.
     */
    public void dlna_video_play(Activity context, final String title, final String url, int position,
                                final ActionFinishedListener listener) {
        final Device device = STBManager.getInstance().getCurrentDevice();
        if (device == null) {
            // With no connected device nothing is pushed, and the stored info is cleared so it
            // does not describe a push that never happened.
            curPushedPlayInfo = null;
            return;
        }
        // The work runs off the calling thread. findRenderer may run a blocking search of about
        // three seconds, and each SOAP call may wait up to three seconds to connect and three more
        // to read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DlnaRenderer renderer = findRenderer(device);
                SKLog.d("【DLNA】push " + title + " " + url + " to " + renderer);
                boolean ok = renderer != null
                        && action(renderer, "SetAVTransportURI", "<CurrentURI>" + escape(url)
                        + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>", listener)
                        && action(renderer, "Play", "<Speed>1</Speed>", listener);
                if (!ok) {
                    // Only failure touches curPushedPlayInfo; on success it keeps whatever the
                    // caller stored.
                    curPushedPlayInfo = null;
                }
            }
        }).start();
    }

    /** Ends the push session: forgets what was pushed. */
    public void destoryDLNA() {
        curPushedPlayInfo = null;
        videoBean = null;
        currDLNAType = 0;
    }

    /** The device's own renderer, else one found at its address (searching once if needed). */
    private DlnaRenderer findRenderer(Device device) {
        // A renderer attached to the device itself is used first; otherwise the lookup goes by the
        // device's ip among the renderers already found.
        if (device.getSkDlnaDevice() instanceof DlnaRenderer) {
            return (DlnaRenderer) device.getSkDlnaDevice();
        }
        DlnaRenderer renderer = DlnaDeviceManager.getInstance().getRenderer(device.getIp());
        if (renderer == null) {
            // One blocking search refreshes the list before a second and last lookup; null then
            // means no renderer answered from that address.
            DlnaDeviceManager.getInstance().search();
            renderer = DlnaDeviceManager.getInstance().getRenderer(device.getIp());
        }
        return renderer;
    }

    /** One SOAP call to the renderer's AVTransport control URL; true on HTTP 200. */
    private boolean action(DlnaRenderer renderer, String action, String args, ActionFinishedListener listener) {
        boolean ok = false;
        try {
            // The action name appears in the body element, its closing tag and the SOAPACTION
            // header, so callers pass only the arguments. InstanceID 0 addresses the renderer's
            // default transport instance.
            String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                    + "<u:" + action + " xmlns:u=\"" + AVTRANSPORT + "\"><InstanceID>0</InstanceID>" + args
                    + "</u:" + action + "></s:Body></s:Envelope>";
            byte[] data = body.getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(renderer.getControlURL()).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + AVTRANSPORT + "#" + action + "\"");
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Only status 200 counts as success; any other code, or any exception caught below,
            // leaves ok false.
            ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
        } catch (Exception e) {
            SKLog.e(e);
        }
        if (listener != null) {
            // The listener hears every outcome, failures included, before the result is returned.
            listener.onActionFinished(action, ok);
        }
        return ok;
    }

    private static String escape(String s) {
        // "&" is replaced first so that the "&" starting each entity added afterwards is not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
