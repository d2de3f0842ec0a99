/*
 * Runs tasks on one shared cached thread pool, which adds threads as needed and reuses idle ones.
 */
package net.drarara.pay.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务 */
public class BackgroundTaskUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
