package com.velrevel.transport;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.ServiceAgent;
import com.velrevel.transport.framework.enums.HttpMethod;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.ums.request.BindDeviceParameters;
import com.velrevel.transport.ums.request.ModifyNickParameters;
import com.velrevel.transport.ums.request.QueryBindingDeviceListParameters;
import com.velrevel.transport.ums.request.UnbindDeviceParameters;
import com.velrevel.transport.ums.response.UmsDeviceListJson;
import com.velrevel.util.DeviceUUID;
import com.velrevel.util.log.SKLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls of the UMS server (base: the UMS_URL setting): the boxes bound to this phone. The phone
 * is named by its DeviceUUID ("id"), a box by its device id ("deviceId").
 */
public class SKUmsAgent extends ServiceAgent {

    private static final String QUERY_BINDING_DEVICE_LIST = "queryBindingDeviceList";
    private static final String MODIFY_NICK = "modifyNick";
    private static final String UNBIND_DEVICE = "unbindDevice";
    private static final String BINDING_DEVICE = "bindingDevice";
    private static final String REPORT_BOX_INFO = "reportBoxInfo";

    private static volatile SKUmsAgent instance;

    public static SKUmsAgent getInstance() {
        if (instance == null) {
            synchronized (SKUmsAgent.class) {
                if (instance == null) {
                    instance = new SKUmsAgent();
                }
            }
        }
        return instance;
    }

    /** GET {UMS_URL}/queryBindingDeviceList?id=, answered with a {@link UmsDeviceListJson}. */
    public void queryBindingDeviceList(QueryBindingDeviceListParameters params, RequestListener listener) {
        request(ServiceType.UMS_URL, QUERY_BINDING_DEVICE_LIST, HttpMethod.GET, params, UmsDeviceListJson.class,
                listener);
    }

    /** POST {UMS_URL}/modifyNick (id, deviceId, nickName), answered with a plain {@link BaseJsonBean}. */
    public void modifyNick(ModifyNickParameters params, RequestListener listener) {
        request(ServiceType.UMS_URL, MODIFY_NICK, HttpMethod.POST, params, BaseJsonBean.class, listener);
    }

    /** POST {UMS_URL}/unbindDevice (id, deviceId), answered with a plain {@link BaseJsonBean}. */
    public void unbindDevice(UnbindDeviceParameters params, RequestListener listener) {
        request(ServiceType.UMS_URL, UNBIND_DEVICE, HttpMethod.POST, params, BaseJsonBean.class, listener);
    }

    /**
     * Binds a box to this phone: POST {UMS_URL}/bindingDevice (id = this phone's DeviceUUID,
     * deviceId, shortCode = the pairing code the box shows), answered with a plain
     * {@link BaseJsonBean} (ret 0 bound; another ret with the server's reason).
     */
    public void bindDevice(String deviceId, String shortCode, RequestListener listener) {
        BindDeviceParameters params = new BindDeviceParameters();
        params.setId(phoneId());
        params.setDeviceId(deviceId);
        params.setShortCode(shortCode);
        request(ServiceType.UMS_URL, BINDING_DEVICE, HttpMethod.POST, params, BaseJsonBean.class, listener);
    }

    /**
     * Reports the connected box's details: POST {UMS_URL}/reportBoxInfo with every entry of
     * {@code info} plus id = this phone's DeviceUUID (unless info has an "id"), answered with a
     * plain {@link BaseJsonBean}.
     */
    public void reportBoxInfo(Map<String, String> info, RequestListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (info != null) {
            for (Map.Entry<String, String> e : info.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        if (!params.containsKey("id")) {
            String id = phoneId();
            if (id != null) {
                params.put("id", id);
            }
        }
        send(ServiceType.UMS_URL, REPORT_BOX_INFO, HttpMethod.POST, params, BaseJsonBean.class, listener);
    }

    private static String phoneId() {
        try {
            return DeviceUUID.getDeviceId();
        } catch (Exception e) {
            SKLog.e("SKUmsAgent: no device id: " + e);
            return null;
        }
    }
}
