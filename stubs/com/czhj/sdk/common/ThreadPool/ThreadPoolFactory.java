// Stand-in for the ad SDK common library's ThreadPoolFactory (not rebuilt here): its background
// pool runs what is submitted, in order, on one background thread.
package com.czhj.sdk.common.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadPoolFactory {
    public static class BackgroundThreadPool {
        private static final BackgroundThreadPool INSTANCE = new BackgroundThreadPool();

        private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "BackgroundThreadPool");
            thread.setDaemon(true);
            return thread;
        });

        public static BackgroundThreadPool getInstance() {
            return INSTANCE;
        }

        public Future<?> submit(Runnable task) {
            return executor.submit(task);
        }
    }
}
