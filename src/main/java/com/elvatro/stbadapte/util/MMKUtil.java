/*
 * Handles traffic with easycontrol-protocol TVs in three ways. Heartbeat and EASYAPP status
 * strings are split into key/value maps by EasyMsgDataParser: a heartbeat's YFP address goes into
 * BaseApplication.yfpInfo, and a status report can clear the app recorded as open on the TV. Live
 * pushes build a play command, taken from the server's channel sources or assembled from a
 * PlayInfo as URL-encoded key=value pairs joined by '&'. Both push paths end in sendPlay, which
 * hands an EASYAPP PLAY message to STBManager.
 */
package com.elvatro.stbadapte.util;

import com.elvatro.STBManager;
import com.elvatro.been.IDFProtocolData;
import com.elvatro.dlna.device.Device;
import com.elvatro.easybus.util.EasyMsgDataParser;
import com.velrevel.enums.ActionEnum;
import com.velrevel.enums.CmdEnum;
import com.velrevel.enums.PlayTypeEnum;
import com.velrevel.ffk.BaseApplication;
import com.velrevel.ffk.R;
import com.velrevel.transport.SKIepgAgent;
import com.velrevel.transport.appstore.dto.AppDetail;
import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.iepg.dto.ChannelInfo;
import com.velrevel.transport.iepg.dto.ChannelSource;
import com.velrevel.transport.iepg.dto.PlayInfo;
import com.velrevel.transport.iepg.request.GetChannelSrcParameters;
import com.velrevel.transport.iepg.response.ChannelSrcJson;
import com.velrevel.util.SKTextUtil;
import com.velrevel.util.ToastUtils;
import com.velrevel.util.log.SKLog;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Helpers for TVs on the easycontrol protocol (MMK, and XMPP boxes on FFK): live push, heartbeat
 * data and the TV's app status.
 */
public class MMKUtil {
    /**
     * Keys of the YFP address in the heartbeat data, e.g. "easyheartbeat&yfpip=..&yfpport=..".
     */
    private static final String KEY_YFP_IP = "yfpip";
    private static final String KEY_YFP_PORT = "yfpport";
    /**
     * Key of the TV's foreground package in EASYAPP status data.
     */
    private static final String KEY_TOP_PACKAGE = "toppackage";

    /**
     * Created lazily on the first getInstance call.
     */
    private static MMKUtil instance;

    private MMKUtil() {
    }

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized MMKUtil getInstance() {
        if (instance == null) {
            instance = new MMKUtil();
        }
        return instance;
    }

    /**
     * A heartbeat that carries the YFP address sets BaseApplication.yfpInfo.
     */
    public void mmkHeartbeatMessage(String data) {
        Map<String, String> map = EasyMsgDataParser.parserMsgDataByTokenizer(data);
        String ip = map.get(KEY_YFP_IP);
        String port = map.get(KEY_YFP_PORT);
        // Both keys must be present; a heartbeat lacking either leaves the previously stored
        // yfpInfo unchanged.
        if (SKTextUtil.isNull(ip) || SKTextUtil.isNull(port)) {
            return;
        }
        // A non-numeric port makes Integer.parseInt throw NumberFormatException out of this
        // method.
        BaseApplication.yfpInfo = new YfpInfo(ip, Integer.parseInt(port));
    }

    /**
     * EASYAPP status from the TV: when the TV reports another foreground package than the app
     * opened from the phone, that app is no longer open on the TV.
     */
    public static void onSendData(IDFProtocolData data) {
        if (data == null) {
            return;
        }
        String topPackage = EasyMsgDataParser.parserMsgDataByTokenizer(data.getParam()).get(KEY_TOP_PACKAGE);
        Object opened = BaseApplication.getInstance().getCurOpendOnTVObj();
        // Only an AppDetail record is cleared, and only on a mismatch: with package "a.b"
        // recorded, a report of "c.d" clears it while "a.b" keeps it.
        if (!SKTextUtil.isNull(topPackage) && opened instanceof AppDetail
                && !topPackage.equals(((AppDetail) opened).getAppFilePackage())) {
            BaseApplication.getInstance().setCurOpendOnTVObj(null);
        }
    }

    /**
     * Looks up the channel's sources on the server and pushes the first play command.
     */
    public static void getChannelDetailToPushTv(final Device device, String resourceCode, PlayTypeEnum type) {
        // The device is only checked for presence; the command itself goes out through sendPlay.
        if (device == null) {
            return;
        }
        GetChannelSrcParameters parameters = new GetChannelSrcParameters();
        parameters.setResourceCode(resourceCode);
        SKIepgAgent.getInstance().getChannelSrc(parameters, new RequestListener() {
            @Override
            public void onComplete(BaseJsonBean jsonBean) {
                super.onComplete(jsonBean);
                // A failed server answer ends here silently, without the toast below.
                if (!BaseJsonBean.checkResult(jsonBean)) {
                    return;
                }
                List<ChannelSource> sources = ((ChannelSrcJson) jsonBean).getSources();
                String cmd = null;
                if (sources != null) {
                    // The first source carrying a non-empty command wins; for sources [no data,
                    // "x", "y"] the command is "x".
                    for (ChannelSource source : sources) {
                        if (source.getData() != null && !SKTextUtil.isNull(source.getData().getCmd())) {
                            cmd = source.getData().getCmd();
                            break;
                        }
                    }
                }
                // Reached with a null list, an empty list or no usable command.
                if (cmd == null) {
                    ToastUtils.showShortToast(R.string.channel_can_not_pushtotv);
                    return;
                }
                sendPlay(cmd);
            }
        });
    }

    /**
     * Pushes a live channel whose location the PlayInfo already holds.
     */
    public static void push2TV(Device device, PlayInfo playInfo, PlayTypeEnum type) {
        if (device == null || playInfo == null) {
            return;
        }
        // The result reads like "type=..&resourceCode=..&name=..", with any null field left out
        // entirely.
        StringBuilder cmd = new StringBuilder();
        append(cmd, "type", type);
        append(cmd, "resourceCode", playInfo.getResourceCode());
        append(cmd, "name", playInfo.getChannelName());
        append(cmd, "networkType", playInfo.getNetworkType());
        // The tuning ids are added only when the PlayInfo carries a ChannelInfo.
        ChannelInfo channel = playInfo.getChannelInfo();
        if (channel != null) {
            append(cmd, "networkId", channel.getNetworkId());
            append(cmd, "tsId", channel.getTSID());
            append(cmd, "serviceId", channel.getServiceid());
        }
        sendPlay(cmd.toString());
    }

    private static void append(StringBuilder cmd, String key, Object value) {
        // Skipping null keeps "key=null" out of the command and adds no separator.
        if (value == null) {
            return;
        }
        // The separator goes before every pair except the first, so the string never starts with
        // '&'.
        if (cmd.length() > 0) {
            cmd.append('&');
        }
        try {
            // Values are URL-encoded, so a name "CCTV 1" is sent as "CCTV+1" and a '&' inside a
            // value cannot split a pair.
            cmd.append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (Exception e) {
            SKLog.e(e);
        }
    }

    private static void sendPlay(String cmd) {
        STBManager.getInstance().sendMessage(new IDFProtocolData(ActionEnum.EASYAPP, CmdEnum.PLAY, cmd));
    }
}
