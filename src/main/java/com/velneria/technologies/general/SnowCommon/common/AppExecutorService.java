/*
 * Lazily creates and hands out two shared thread pools through static getters.
 */
package com.velneria.technologies.general.SnowCommon.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutorService {

    public static ExecutorService executor;
    public static ExecutorService singleExecutor;

    public static final int POOL_SIZE = 4;

    /**
     * The first call builds a fixed pool of four threads and later calls return that same
     * instance. Assigning the public field directly replaces it for every caller.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return executor;
    }

    /**
     * Same lazy pattern, but with one worker, so tasks submitted here run one after another in
     * submission order.
     */
    public static ExecutorService getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        return singleExecutor;
    }
}
