/*
 * send snapshots the configuration and network state on the calling thread, fires onStart and
 * hands the rest to a pooled worker, where perform picks between the stored answer, the network
 * through http, and the stored answer again as fallback, then posts onComplete or onError to the
 * main thread. request flattens a parameter object with toParams, and that map feeds both encode,
 * for the query string or form body, and cacheKey, for the store. The executor and Gson instance
 * are static, so all agent subclasses share one pool and one parser. The configuration's context,
 * database and cache lists must be set before a call for the network check and the cache to apply.
 */
package com.velrevel.transport.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velrevel.transport.framework.enums.HttpMethod;
import com.velrevel.transport.framework.enums.ServiceType;
import com.velrevel.transport.framework.util.NetworkUtil;
import com.velrevel.transport.framework.util.SKError;
import com.velrevel.util.log.SKLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HTTP JSON client shared by the agents.
 * <p>
 * A call: {@code onStart()} on the calling thread; then, on a worker thread, the request
 * {@code <base of the service>/<path>} (GET: parameters in the query string; POST: a form body);
 * the JSON answer is parsed with Gson into the call's {@link BaseJsonBean} subclass and handed to
 * {@code onComplete} on the main thread, whatever its ret. No network, a failed connection, a
 * timeout, a non-2xx status, an empty or unparsable body go to {@code onError} instead.
 * <p>
 * Cache: for a path registered with {@link SKServiceAgentConfig#addCacheUrls} the last answer with
 * ret 0 is stored per path and parameters, and delivered (once, through onComplete) in place of an
 * error when the request fails; a path registered with {@link SKServiceAgentConfig#addCacheNoUpdateUrls}
 * is answered from that store without the network once an answer is stored.
 */
public abstract class ServiceAgent {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One Gson for all agents and threads; Gson instances are thread-safe, so parallel workers can
     * share it.
     */
    private static final Gson GSON = new Gson();
    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests never wait
     * behind each other; daemon threads, named sk-transport-1, -2 and so on, do not keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sk-transport-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Sends a request whose parameters are the non-null fields of {@code params} (see {@link #toParams}). */
    protected void request(ServiceType service, String path, HttpMethod method, Object params,
                           Class<? extends BaseJsonBean> beanClass, RequestListener listener) {
        // The object is flattened on the calling thread, so its fields are read at call time and
        // later changes to it do not affect the request.
        send(service, path, method, toParams(params), beanClass, listener);
    }

    /** Sends a request with these parameters (null values are left out). */
    protected void send(final ServiceType service, final String path, final HttpMethod method,
                        final Map<String, String> params, final Class<? extends BaseJsonBean> beanClass,
                        RequestListener requestListener) {
        // A missing listener becomes a no-op one so the worker and delivery code need no null
        // checks.
        final RequestListener listener = requestListener != null ? requestListener : new RequestListener();
        final SKServiceAgentConfig config = SKServiceAgentConfig.getInstance();
        // Address and timeout are read here, before queueing, so a settings change made after the
        // call does not alter a request already waiting for a thread.
        final String base = config.getServiceUrl(service);
        final int timeout = config.getTimeout();
        Context ctx = config.getContext();
        // A null network type counts as no network; without a context the check is skipped and the
        // request is simply tried.
        final SKError earlyError = ctx != null && NetworkUtil.getNetworkType(ctx) == null
                ? new SKError(SKError.NO_NETWORK, "no network") : null;
        // Runs before the task is queued, so onStart always precedes the posted onComplete or
        // onError.
        listener.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null method defaults to GET, so http only ever sees GET or POST.
                perform(config, service, base, path, method == null ? HttpMethod.GET : method,
                        params, beanClass, timeout, earlyError, listener);
            }
        });
    }

    private static void perform(SKServiceAgentConfig config, ServiceType service, String base, String path,
                                HttpMethod method, Map<String, String> params,
                                Class<? extends BaseJsonBean> beanClass, int timeout, SKError earlyError,
                                RequestListener listener) {
        String key = cacheKey(service, path, params);
        ResponseCache cache = config.getResponseCache();
        boolean noUpdate = config.isCacheNoUpdateUrl(path);
        // A path listed only for no-update still counts as cached, but without a database neither
        // list has any effect.
        boolean cached = cache != null && (noUpdate || config.isCacheUrl(path));

        // A missing or unparsable stored body falls through to the network, so the first no-update
        // call always goes out.
        if (cached && noUpdate) {
            BaseJsonBean stored = parse(cache.get(key), beanClass);
            if (stored != null) {
                SKLog.d("ServiceAgent: " + path + " answered from the cache");
                deliverComplete(listener, stored);
                return;
            }
        }

        // An offline call skips the network but still reaches the cache fallback below, so a
        // cached path gets onComplete offline.
        SKError error = earlyError;
        if (error == null) {
            String url = base + "/" + path;
            try {
                String body = http(url, method, params, timeout);
                BaseJsonBean bean = parse(body, beanClass);
                if (bean == null) {
                    error = new SKError(SKError.BAD_RESPONSE, "unreadable answer from " + url);
                } else {
                    // Only ret 0 is stored: an answer with ret 2101 is delivered but keeps the
                    // previous good answer in the store.
                    if (cached && bean.getRet() == 0) {
                        cache.put(key, body);
                    }
                    deliverComplete(listener, bean);
                    return;
                }
            } catch (HttpFailure f) {
                error = f.error;
            }
        }

        // Reached after a network failure or an unreadable body; the stored copy is parsed anew
        // into the call's class.
        if (cached) {
            BaseJsonBean stored = parse(cache.get(key), beanClass);
            if (stored != null) {
                SKLog.d("ServiceAgent: " + path + " failed (" + error + "), answered from the cache");
                deliverComplete(listener, stored);
                return;
            }
        }
        SKLog.e("ServiceAgent: " + service.getValue() + "/" + path + " failed: " + error);
        deliverError(listener, error);
    }

    private static String http(String url, HttpMethod method, Map<String, String> params, int timeout)
            throws HttpFailure {
        // Encoded once and used as either the query string or the POST body.
        String form = encode(params);
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (method == HttpMethod.GET && form.length() > 0) {
                // An existing query in the base is kept: "path?x=1" with form "id=5" becomes
                // "path?x=1&id=5".
                target = url + (url.indexOf('?') >= 0 ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            if (method == HttpMethod.POST) {
                byte[] bytes = form.getBytes(UTF8);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Declares the exact body length up front, so the body is streamed with a
                // Content-Length header instead of being buffered.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            // For GET this is where the request is actually sent.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                drain(conn.getErrorStream());
                // The HTTP status becomes the error code: a 404 gives an SKError with code 404 and
                // text such as "HTTP 404 Not Found".
                throw new HttpFailure(new SKError(code, "HTTP " + code
                        + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage())));
            }
            return read(conn.getInputStream());
        } catch (HttpFailure f) {
            // Rethrown as is so the catch below does not rewrap it as CONNECT_FAILED.
            throw f;
        } catch (IOException | RuntimeException e) {
            // Covers timeouts, unknown hosts and bad addresses: an unknown server gives base "",
            // the address "/path" fails to parse and ends here.
            throw new HttpFailure(new SKError(SKError.CONNECT_FAILED, String.valueOf(e)));
        } finally {
            if (conn != null) {
                // Runs for every outcome, including the error-status and exception paths.
                conn.disconnect();
            }
        }
    }

    private static BaseJsonBean parse(String body, Class<? extends BaseJsonBean> beanClass) {
        // A body that does not start with "{" after trimming, such as "", a JSON array or an HTML
        // page, counts as unreadable and leads to BAD_RESPONSE.
        if (body == null || !body.trim().startsWith("{")) {
            return null;
        }
        try {
            // Gson's syntax errors are runtime exceptions, caught below and turned into null like
            // a non-object body.
            return GSON.fromJson(body, beanClass);
        } catch (RuntimeException e) {
            SKLog.e("ServiceAgent: cannot parse answer: " + e);
            return null;
        }
    }

    private static void deliverComplete(final RequestListener listener, final BaseJsonBean bean) {
        // Posting to the main looper puts the callback on the UI thread; posts from one worker run
        // in the order they were made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(bean);
            }
        });
    }

    private static void deliverError(final RequestListener listener, final SKError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * The request parameters of a parameter object: every non-static, non-transient field of its
     * class and superclasses whose value is not null, by field name, in declaration order (an
     * enum as its name, anything else as String.valueOf).
     */
    private static Map<String, String> toParams(Object params) {
        // Insertion order is kept, so parameters appear in field declaration order, superclass
        // fields first.
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (params == null) {
            return out;
        }
        List<Class<?>> chain = new ArrayList<Class<?>>();
        // Collected from the concrete class up to just below Object, then reversed so inherited
        // fields are emitted first.
        for (Class<?> c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // compiler-made and never parameters.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(params);
                    if (v != null) {
                        // An enum becomes its constant name, anything else String.valueOf: Integer
                        // 5 gives "5", true gives "true", a nested object its toString.
                        out.put(f.getName(), v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v));
                    }
                } catch (IllegalAccessException ignored) {
                    // not readable: left out
                }
            }
        }
        return out;
    }

    static String cacheKey(ServiceType service, String path, Map<String, String> params) {
        // The TreeMap sorts keys so equal parameters in any order share one key: {id=7, a=1} ends
        // in "?a=1&id=7". The key names the service type, not its address, so a changed address
        // still finds answers stored under the old one.
        return service.getValue() + "/" + path + "?" + encode(new TreeMap<String, String>(params));
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped, so {"q": "a b", "x": null} encodes to "q=a+b", with
                // space written as + by form encoding.
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // A missing stream reads as "", which parse then rejects as unreadable.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response headers name.
            return new String(buf.toByteArray(), UTF8);
        } finally {
            // Closed on every path, including a read failure.
            in.close();
        }
    }

    /**
     * Reads and discards an error body; a failure while reading it is ignored because the call
     * already ends in an error.
     */
    private static void drain(InputStream in) {
        try {
            read(in);
        } catch (IOException ignored) {
            // nothing to keep
        }
    }

    /**
     * Carries the SKError out of http through its throws clause, so perform can tell planned
     * failures from its own flow.
     */
    private static final class HttpFailure extends Exception {
        final SKError error;

        HttpFailure(SKError error) {
            super(error.getRetInfo());
            this.error = error;
        }
    }
}
