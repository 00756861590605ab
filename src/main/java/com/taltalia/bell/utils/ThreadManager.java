/*
 * Holds the app's single executor, created eagerly when the class loads.
 */
package com.taltalia.bell.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for the app's background work.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    /**
     * A cached pool starts threads on demand and reuses idle ones. Tasks never wait in a queue,
     * but the thread count has no limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
