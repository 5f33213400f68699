package com.velvitra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work off the calling thread on a small shared pool.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    /**
     * At most two tasks run at once; later ones wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Synchronized so two first callers cannot each create a pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
