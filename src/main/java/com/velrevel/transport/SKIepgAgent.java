package com.velrevel.transport;

import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.ServiceAgent;
import com.velrevel.transport.framework.enums.HttpMethod;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.iepg.request.GetAssetSrcParameters;
import com.velrevel.transport.iepg.request.GetChannelSrcParameters;
import com.velrevel.transport.iepg.response.AssetSourceJson;
import com.velrevel.transport.iepg.response.ChannelSrcJson;
import com.velrevel.transport.iepg.response.GetLivePlayUrlJson;
import com.velrevel.transport.url.RequestIepgUrls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls of the IEPG server (base: the EPG_URL setting). Every call is asynchronous; see
 * {@link ServiceAgent} for how the answer reaches the listener.
 */
public class SKIepgAgent extends ServiceAgent {

    private static volatile SKIepgAgent instance;

    public static SKIepgAgent getInstance() {
        if (instance == null) {
            synchronized (SKIepgAgent.class) {
                if (instance == null) {
                    instance = new SKIepgAgent();
                }
            }
        }
        return instance;
    }

    /**
     * The TV-side player apps that can play a VOD asset: GET {EPG_URL}/getSrcPlay?resourceCode=&ticket=,
     * answered with an {@link AssetSourceJson} (ret 2101 when the asset is offline).
     */
    public void getAssetSrc(GetAssetSrcParameters params, RequestListener listener) {
        request(ServiceType.EPG_URL, RequestIepgUrls.GET_ASSET_SRC.getValue(), HttpMethod.GET, params,
                AssetSourceJson.class, listener);
    }

    /**
     * The TV-side player apps that can play a channel: GET {EPG_URL}/getChannelSrc?resourceCode=,
     * answered with a {@link ChannelSrcJson} (ret 2103 when the channel is offline).
     */
    public void getChannelSrc(GetChannelSrcParameters params, RequestListener listener) {
        request(ServiceType.EPG_URL, RequestIepgUrls.GET_CHANNEL_SRC.getValue(), HttpMethod.GET, params,
                ChannelSrcJson.class, listener);
    }

    /**
     * The live play addresses of a channel: GET {EPG_URL}/getLivePlayUrl?resourceCode=, answered
     * with a {@link GetLivePlayUrlJson}.
     */
    public void getLivePlayUrl(String channelCode, RequestListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("resourceCode", channelCode);
        send(ServiceType.EPG_URL, RequestIepgUrls.GET_LIVE_PLAY_URL.getValue(), HttpMethod.GET, params,
                GetLivePlayUrlJson.class, listener);
    }
}
