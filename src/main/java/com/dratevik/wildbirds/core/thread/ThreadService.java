/*
 * Implements the thread interface by sending work to three executors: a network pool, a daemon
 * pool and a per-tag serial executor. Each call prefixes the tag with the pool's label so that log
 * lines show which pool ran a task. The serial executor takes its tag as the first argument.
 */
package com.dratevik.wildbirds.core.thread;

import android.os.Handler;

import com.dratevik.wildbirds.utils.WBLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class ThreadService implements IThread {

    private static final String LOG_TAG = "ThreadService";

    private static final int CHECK_INTERVAL_MS = 2000;

    WBThreadPoolExecutor networkPool = new WBThreadPoolExecutor(2, 10, "NetworkThreadPool");
    private WBThreadPoolExecutor daemonPool = new WBThreadPoolExecutor(2, 10, "DaemonThreadPool");
    private WBSingleThreadPoolExecutor singleThreadPool = new WBSingleThreadPoolExecutor();

    Handler handler;

    /**
     * Once posted, it logs the status of both pools and posts itself again every
     * CHECK_INTERVAL_MS.
     */
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            WBLog.verbose(LOG_TAG, networkPool.getStatus());
            WBLog.verbose(LOG_TAG, daemonPool.getStatus());
            handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
        }
    };

    /**
     * 执行一个网络任务
     */
    @Override
    public void executeNetwork(Runnable r, String tag) {
        networkPool.execute(r, "Network:" + tag);
    }

    @Override
    public <T> Future<T> submitNetwork(Callable<T> callable, String tag) {
        return networkPool.submit(callable, "Network:" + tag);
    }

    @Override
    public void executeDaemon(Runnable r, String tag) {
        daemonPool.execute(r, "Daemon:" + tag);
    }

    @Override
    public <T> Future<T> submitDaemon(Callable<T> callable, String tag) {
        return daemonPool.submit(callable, "Daemon:" + tag);
    }

    /**
     * 执行一个单线程任务，多个并发的任务会串行执行
     */
    @Override
    public void executeSingle(Runnable r, String tag) {
        // Tasks that share a tag run one after another on that tag's own thread, while different
        // tags run in parallel.
        singleThreadPool.execute("SingleThreadPool:" + tag, r);
    }

    @Override
    public <T> Future<T> submitSingle(Callable<T> callable, String tag) {
        return singleThreadPool.submit("SingleThreadPool:" + tag, callable);
    }

    private void release() {
    }
}
