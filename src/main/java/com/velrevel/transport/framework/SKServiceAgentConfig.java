package com.velrevel.transport.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velrevel.enums.VersionTypeEnum;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.enums.TerminalType;
import com.velrevel.util.SKSharePerfance;
import com.velrevel.util.log.SKLog;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Settings shared by every agent, given once by BaseApplication.onCreate: the application
 * context, the terminal type, the HTTP timeout, the screen resolution, the shared database (which
 * holds the response cache), the version type, and the two lists of cached request paths.
 */
public class SKServiceAgentConfig {

    /** Timeout used until setTimeout is called, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 20 * 1000;

    private static volatile SKServiceAgentConfig instance;

    private volatile Context context;
    private volatile TerminalType terminalType = TerminalType.PHONE;
    private volatile int timeout = DEFAULT_TIMEOUT;
    private volatile String resolution;
    private volatile VersionTypeEnum customType;
    private volatile ResponseCache responseCache;
    private final Set<String> cacheUrls = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Set<String> cacheNoUpdateUrls = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static SKServiceAgentConfig getInstance() {
        if (instance == null) {
            synchronized (SKServiceAgentConfig.class) {
                if (instance == null) {
                    instance = new SKServiceAgentConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, and stores the config.xml default address of every
     * {@link ServiceType} whose preference is still empty, so code that reads the preferences
     * directly (DataReportManager, the connect-help page) finds an address too.
     */
    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        seedServiceUrls();
    }

    public Context getContext() {
        return context;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    /** Connect and read timeout of each request, in milliseconds (a value of 0 or less keeps the default). */
    public void setTimeout(int timeout) {
        this.timeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
    }

    public int getTimeout() {
        return timeout;
    }

    /** The screen size as "width*height" in pixels, kept verbatim. */
    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    /** The shared database: the response cache keeps its table there. */
    public void setSqLiteDatabase(SQLiteDatabase db) {
        this.responseCache = db == null ? null : new ResponseCache(db);
    }

    public SQLiteDatabase getSqLiteDatabase() {
        ResponseCache c = responseCache;
        return c == null ? null : c.getDatabase();
    }

    /** The response cache on the shared database, or null before setSqLiteDatabase. */
    public ResponseCache getResponseCache() {
        return responseCache;
    }

    public void setCustomType(VersionTypeEnum customType) {
        this.customType = customType;
    }

    public VersionTypeEnum getCustomType() {
        return customType;
    }

    /**
     * A request path (e.g. "getSrcPlay") whose last good answer is stored and used when the
     * request fails.
     */
    public void addCacheUrls(String path) {
        if (!TextUtils.isEmpty(path)) {
            cacheUrls.add(path);
        }
    }

    /** A request path that, once an answer is stored, is answered from the store without the network. */
    public void addCacheNoUpdateUrls(String path) {
        if (!TextUtils.isEmpty(path)) {
            cacheNoUpdateUrls.add(path);
        }
    }

    /** Empties both cache lists (stored answers stay in the database). */
    public void clearCacheUrls() {
        cacheUrls.clear();
        cacheNoUpdateUrls.clear();
    }

    public boolean isCacheUrl(String path) {
        return path != null && cacheUrls.contains(path);
    }

    public boolean isCacheNoUpdateUrl(String path) {
        return path != null && cacheNoUpdateUrls.contains(path);
    }

    /**
     * The base address of a server: the preference under {@code type.getValue()}, else the
     * config.xml default; without a trailing slash; "" when neither is known.
     */
    public String getServiceUrl(ServiceType type) {
        String url = null;
        try {
            url = SKSharePerfance.getInstance().getString(type.getValue(), "");
        } catch (Exception e) {
            SKLog.e("SKServiceAgentConfig: preferences unavailable: " + e);
        }
        if (TextUtils.isEmpty(url)) {
            url = getDefaultServiceUrl(type);
        }
        return trimSlash(url);
    }

    /** The config.xml default of a server address, or "" without a context. */
    private String getDefaultServiceUrl(ServiceType type) {
        Context c = context;
        if (c == null) {
            return "";
        }
        try {
            return trimSlash(c.getString(type.getDefaultResId()));
        } catch (Exception e) {
            return "";
        }
    }

    private void seedServiceUrls() {
        if (context == null) {
            return;
        }
        try {
            SKSharePerfance sp = SKSharePerfance.getInstance();
            for (ServiceType type : ServiceType.values()) {
                if (TextUtils.isEmpty(sp.getString(type.getValue(), ""))) {
                    String def = getDefaultServiceUrl(type);
                    if (!TextUtils.isEmpty(def)) {
                        sp.putString(type.getValue(), def);
                    }
                }
            }
        } catch (Exception e) {
            SKLog.e("SKServiceAgentConfig: could not store default addresses: " + e);
        }
    }

    private static String trimSlash(String url) {
        if (url == null) {
            return "";
        }
        String u = url.trim();
        while (u.endsWith("/")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }
}
