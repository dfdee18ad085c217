package com.velrevel.transport;

import android.content.Context;
import android.text.TextUtils;

import com.velrevel.transport.framework.BaseJsonBean;
import com.velrevel.transport.framework.RequestListener;
import com.velrevel.transport.framework.SKServiceAgentConfig;
import com.velrevel.transport.framework.ServiceAgent;
import com.velrevel.transport.framework.enums.HttpMethod;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.iepg.request.FeedbackParameters;
import com.velrevel.transport.usercenter.dto.User;
import com.velrevel.transport.usercenter.request.ResourceDelParameters;
import com.velrevel.transport.usercenter.request.UserAddFavoriteParameters;
import com.velrevel.transport.usercenter.response.FeedbackJson;
import com.velrevel.transport.usercenter.response.NewVersionJson;
import com.velrevel.util.Session;
import com.velrevel.util.log.SKLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls of the user centre (base: the USERCENTER_URL setting): comments, source-failure
 * feedback, bookmarks, favorites and the app's newest version.
 */
public class SKUserCenterAgent extends ServiceAgent {

    private static final String RESOURCE_DELETE = "resource_delete";
    private static final String FEEDBACK = "feedback";
    private static final String BOOKMARK_CREATE = "bookmark_create";
    private static final String FAVORITE_CREATE = "favorite_create";
    private static final String GET_NEW_VERSION = "getNewVersion";

    private static volatile SKUserCenterAgent instance;

    public static SKUserCenterAgent getInstance() {
        if (instance == null) {
            synchronized (SKUserCenterAgent.class) {
                if (instance == null) {
                    instance = new SKUserCenterAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes a comment: POST {USERCENTER_URL}/resource_delete (id, ticket), answered with a plain
     * {@link BaseJsonBean}. The signed-in user's ticket is added when the parameters have none.
     */
    public void resource_delete(ResourceDelParameters params, RequestListener listener) {
        if (params != null && TextUtils.isEmpty(params.getTicket())) {
            params.setTicket(currentTicket());
        }
        request(ServiceType.USERCENTER_URL, RESOURCE_DELETE, HttpMethod.POST, params, BaseJsonBean.class, listener);
    }

    /** Reports a dead play source: POST {USERCENTER_URL}/feedback, answered with a {@link FeedbackJson}. */
    public void feedback(FeedbackParameters params, RequestListener listener) {
        request(ServiceType.USERCENTER_URL, FEEDBACK, HttpMethod.POST, params, FeedbackJson.class, listener);
    }

    /**
     * Uploads a bookmark: {USERCENTER_URL}/bookmark_create with the given method (null: GET),
     * answered with a plain {@link BaseJsonBean}. The context is not used; callers pass null.
     */
    public void bookmark_create(Context context, UserAddFavoriteParameters params, HttpMethod method,
                                RequestListener listener) {
        request(ServiceType.USERCENTER_URL, BOOKMARK_CREATE, method == null ? HttpMethod.GET : method, params,
                BaseJsonBean.class, listener);
    }

    /**
     * Uploads a favorite: {USERCENTER_URL}/favorite_create with the given method (null: GET),
     * answered with a plain {@link BaseJsonBean}. The context is not used; callers pass null.
     */
    public void favorite_create(Context context, UserAddFavoriteParameters params, HttpMethod method,
                                RequestListener listener) {
        request(ServiceType.USERCENTER_URL, FAVORITE_CREATE, method == null ? HttpMethod.GET : method, params,
                BaseJsonBean.class, listener);
    }

    /**
     * The newest version of this app for a distribution channel:
     * GET {USERCENTER_URL}/getNewVersion?channel=&packageName=, answered with a
     * {@link NewVersionJson} (versionCode, versionName, url, description; ret 1 when the server
     * has none for the channel).
     */
    public void getNewVersion(String channel, RequestListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("channel", channel);
        Context ctx = SKServiceAgentConfig.getInstance().getContext();
        if (ctx != null) {
            params.put("packageName", ctx.getPackageName());
        }
        send(ServiceType.USERCENTER_URL, GET_NEW_VERSION, HttpMethod.GET, params, NewVersionJson.class, listener);
    }

    private static String currentTicket() {
        try {
            Session s = Session.getInstance();
            if (s != null && s.isLogined()) {
                User u = s.getUserInfo();
                return u == null ? null : u.getTicket();
            }
        } catch (Exception e) {
            SKLog.e("SKUserCenterAgent: no session: " + e);
        }
        return null;
    }
}
