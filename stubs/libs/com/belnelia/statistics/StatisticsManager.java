package com.belnelia.statistics;

import android.content.Context;

import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the statistics SDK (com.belnelia.statistics, not served). It keeps the address
 * given to init and the header given to onResume; each event is sent at once, with its header, as
 * the JSON of a StatisticalInfo (header + a one-event list), POSTed with okhttp3 to that address
 * on a worker thread.
 */
public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static String url;
    private static StatisticsManager mInstance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "statistics");
            t.setDaemon(true);
            return t;
        }
    });

    private StatisticalInfo.Header header;

    private StatisticsManager() {
    }

    /**
     * The address the events are POSTed to.
     */
    public static void init(String reportUrl) {
        url = reportUrl;
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StatisticsManager();
        }
        return mInstance;
    }

    /**
     * The stand-in has no crash capture of its own, so there is nothing to switch.
     */
    public void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
    }

    /**
     * Keeps the header for events sent without one.
     */
    public void onResume(StatisticalInfo.Header header) {
        this.header = header;
    }

    /**
     * Sends the event; a null header means the one kept by onResume.
     */
    public void onEvent(StatisticalInfo.Header eventHeader, StatisticalInfo.EventInfo eventInfo) {
        StatisticalInfo info = new StatisticalInfo();
        info.setHeader(eventHeader != null ? eventHeader : header);
        List<StatisticalInfo.EventInfo> events = new ArrayList<>();
        events.add(eventInfo);
        info.setEvent(events);
        post(new Gson().toJson(info, StatisticalInfo.class));
    }

    /**
     * Every event is sent at once here, so the send-now flag changes nothing.
     */
    public void onEvent(StatisticalInfo.Header eventHeader, StatisticalInfo.EventInfo eventInfo, boolean sendNow) {
        onEvent(eventHeader, eventInfo);
    }

    private void post(final String json) {
        final String target = url;
        if (target == null || target.isEmpty()) {
            LogUtil.e(TAG, "no report address, event dropped: " + json);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(target).post(RequestBody.create(json, JSON)).build();
                    Response response = client.newCall(request).execute();
                    LogUtil.d(TAG, "report " + response.code() + " " + json);
                    response.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "report failed: " + e);
                }
            }
        });
    }
}
