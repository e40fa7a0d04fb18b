/*
 * Runs tasks on one fixed pool with one thread per processor, and at least two threads. Tasks
 * beyond that wait in the pool's unbounded queue.
 */
package com.bralevo.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadPoolUtil {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
