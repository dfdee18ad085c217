/*
 * Reads the XMPP settings on every call. Each getter first looks in SKSharePerfance under a
 * preference key and falls back to the value in the app resources, so a stored preference
 * overrides the default from the next call on. The keys match the resource names, except that the
 * client user name is stored as "xmpp_client_user".
 */
package com.elvatro.stbadapte.xmpp;

import android.content.res.Resources;

import com.velrevel.ffk.R;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.UIUtils;

/**
 * XMPP settings: defaults from res/values/config.xml, each overridable in SKSharePerfance under
 * the same name as its resource.
 */
public class XMPPConfig {

    public boolean getXmppEnabled() {
        return SKSharePerfance.getInstance().getBoolean("xmpp_enabled", res().getBoolean(R.bool.xmpp_enabled));
    }

    public String getXmppHost() {
        return SKSharePerfance.getInstance().getString("xmpp_host", res().getString(R.string.xmpp_host));
    }

    public int getXmppPort() {
        return SKSharePerfance.getInstance().getInt("xmpp_port", res().getInteger(R.integer.xmpp_port));
    }

    public String getXmppDomain() {
        return SKSharePerfance.getInstance().getString("xmpp_domain", res().getString(R.string.xmpp_domain));
    }

    public String getXmppClientUserName() {
        return SKSharePerfance.getInstance().getString("xmpp_client_user", res().getString(R.string.xmpp_client_user));
    }

    public String getXmppClientPassword() {
        return SKSharePerfance.getInstance().getString("xmpp_client_password", res().getString(R.string.xmpp_client_password));
    }

    /**
     * UIUtils.getResources supplies the resources, so no Context has to be passed in.
     */
    private static Resources res() {
        return UIUtils.getResources();
    }
}
