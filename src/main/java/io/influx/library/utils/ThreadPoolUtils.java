/*
 * Holds one lazily created cached thread pool for the whole process; callers reach it through
 * getInstance and hand it work through execute.
 */
package io.influx.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide pool for background work.
 */
public class ThreadPoolUtils {

    /**
     * Volatile so that a thread reading a non-null instance also sees it fully constructed.
     */
    private static volatile ThreadPoolUtils instance;

    /**
     * A cached pool starts threads on demand and reuses idle ones, with no fixed limit on
     * concurrent tasks.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolUtils() {
    }

    public static ThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolUtils.class) {
                // The second check stops two threads that both passed the first one from each
                // creating an instance.
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }
}
