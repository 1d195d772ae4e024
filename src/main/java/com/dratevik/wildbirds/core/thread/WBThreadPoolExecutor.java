package com.dratevik.wildbirds.core.thread;

import android.os.Handler;
import android.os.Looper;

import com.dratevik.wildbirds.utils.WBLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义线程池配置
 *
 */
class WBThreadPoolExecutor {

    private static final long MOVE_DELAY_MS = 100;

    private static final String TAG = "WBThreadPoolExecutor";

    ThreadPoolExecutor executor;

    private boolean scheduled;

    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    private String poolName;

    int maxThreads;

    Handler handler = new Handler(Looper.getMainLooper());

    Object lock = new Object();

    /**
     * 将排队的任务移入线程池，队列未空时继续定时执行
     */
    Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                // Free slots, e.g. maxThreads 4 with 3 active moves at most 1 task. Zero or
                // negative moves nothing and just reposts.
                int duration = maxThreads - executor.getActiveCount();
                WBLog.verbose(TAG, "Move:" + executor.getActiveCount()
                        + "/" + queue.size());

                for (int i = 0; i < duration; i++) {
                    Runnable take = queue.poll();
                    if (take == null) {
                        break;
                    }
                    executor.execute(take);
                }
                // The task reposts itself every MOVE_DELAY_MS on the main looper until the queue
                // drains. cancelMove clears scheduled so the next enqueue can start a new cycle.
                if (queue.isEmpty()) {
                    cancelMove();
                } else {
                    handler.postDelayed(moveTask, MOVE_DELAY_MS);
                }
            }
        }
    };

    /**
     * 构造方法
     *
     * @param corePoolSize
     * @param maxThreadNum
     * @param name
     */
    WBThreadPoolExecutor(int corePoolSize, int maxThreadNum, String name) {

        // With a SynchronousQueue the executor holds no backlog of its own, so waiting tasks live
        // in queue instead. Its ceiling of twice maxThreadNum leaves headroom above the maxThreads
        // gate, since getActiveCount is only approximate.
        executor = new ThreadPoolExecutor(corePoolSize, maxThreadNum * 2, 10,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new WBThreadFactory(name));

        this.maxThreads = maxThreadNum;
        poolName = name;
    }

    /**
     * Executes the given command at some time in the future, in a pooled
     * thread.
     *
     * @param command  the runnable task
     * @param taskName the name of the task to execute
     * @throws RejectedExecutionException if this task cannot be
     *                                    accepted for execution
     */
    void execute(Runnable command, String taskName) {
        enqueue(command, taskName);
    }

    /**
     * Submits a Callable task for execution and returns a Future
     * representing that task. The Future's {@code get} method will
     * return the task's result upon successful completion.
     *
     * @param task  the task to submit
     * @param name  the name of the task to execute
     * @param <T>   the type of the result
     * @return a Future representing pending completion of the task
     * @throws RejectedExecutionException if the task cannot be
     *                                    scheduled for execution
     */
    public <T> Future<T> submit(Callable<T> task, String name) {
        // Wrapping in a FutureTask gives the caller a Future even while the task still waits in
        // queue.
        FutureTask<T> futureTask = new FutureTask<>(task);
        enqueue(futureTask, name);
        return futureTask;
    }

    /**
     * 排队执行任务
     *
     * @param command
     * @param taskName
     */
    private void enqueue(Runnable command, String taskName) {
        Runnable task = new NamedRunnable(command, taskName);
        WBLog.verbose(TAG, "insert:" + executor.getActiveCount()
                + "/" + queue.size());

        synchronized (lock) {
            // Only the active count decides. At or above maxThreads the task waits in queue and
            // the main-thread mover is started.
            if (executor.getActiveCount() >= maxThreads) {
                queue.add(task);
                scheduleMove();
            } else {
                executor.execute(task);
            }
        }

    }

    /**
     * Called under lock. The scheduled flag keeps at most one pending post of moveTask.
     */
    private void scheduleMove() {
        if (!scheduled) {
            handler.postDelayed(moveTask, MOVE_DELAY_MS);
            scheduled = true;
            WBLog.verbose(TAG, "Start");
        }
    }

    /**
     * Also drops any pending post, so moveTask stops until scheduleMove runs again.
     */
    final void cancelMove() {
        handler.removeCallbacks(moveTask);
        scheduled = false;
        WBLog.verbose(TAG, "Stop");
    }

    String getStatus() {
        return "name:" + poolName
                + "/activityCount:" + executor.getActiveCount()
                + "/poolSize:" + executor.getPoolSize();
    }
}
