package com.velrevel.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One shared, bounded pool for background work (network scan pings and probes, connects).
 */
public class ThreadPoolManager {

    private static final int POOL_SIZE = 32;

    private static final ThreadPoolManager mInstance = new ThreadPoolManager();

    // Daemon threads: pending work never keeps the process alive.
    private final ExecutorService threadPool = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sk-pool");
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return mInstance;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
