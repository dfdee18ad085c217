package com.velrevel.transport.framework.enums;

import com.velrevel.module.networkrequest.R;

/**
 * The app's servers. {@link #getValue()} is the SKSharePerfance key under which a server's base
 * address is stored (without a trailing slash); {@link #getDefaultResId()} the res/values/config.xml
 * string with its default. {@code SKServiceAgentConfig.getServiceUrl(type)} reads both.
 */
public enum ServiceType {
    /** IEPG (sources of assets and channels, live play URLs); also the statistics SDK's base. */
    EPG_URL(R.string.config_epg_url),
    /** Real-time statistics collector: DataReportManager POSTs to this + "/collect". */
    IDC_ONTIME_URL(R.string.config_idc_ontime_url),
    /** The connect-help page shown by DeviceConnectActivity2 (a full page address). */
    connhelp_url(R.string.config_connhelp_url),
    /** UMS: boxes bound to the phone. */
    UMS_URL(R.string.config_ums_url),
    /** User centre: comments, feedback, bookmarks, favorites, app versions. */
    USERCENTER_URL(R.string.config_user_center_url);

    private final int defaultResId;

    ServiceType(int defaultResId) {
        this.defaultResId = defaultResId;
    }

    /** The preference key: the constant's own name. */
    public String getValue() {
        return name();
    }

    /** The config.xml string resource holding the default address. */
    public int getDefaultResId() {
        return defaultResId;
    }
}
