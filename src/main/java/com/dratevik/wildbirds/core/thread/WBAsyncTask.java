/*
 * Runs one piece of background work and delivers its callbacks on the main thread, in the style of
 * Android's AsyncTask. execute calls onPreExecute on the caller's thread and then hands a
 * FutureTask that wraps the worker to the thread service's daemon pool. The worker runs
 * doInBackground and posts its result through a handler bound to the main looper. That handler
 * calls finish, which chooses onPostExecute or the cancel callbacks and marks the task FINISHED.
 * Progress updates take the same handler path, and each instance can be executed at most once.
 */
package com.dratevik.wildbirds.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 后台操作类
 * 
 * 不能在doInBackground函数中执行UI操作
 * Result: onPostExecute的参数类型
 * Params: doInBackground的参数类型
 * Progress: onProgressUpdate的参数类型
 * 
 * 该task只能被执行一次，否则多次调用时将会出现异常
 */
public abstract class WBAsyncTask<Params, Progress, Result> {

    private static final String LOG_TAG = "AsyncTask";
    
    private static final int MSG_POST_RESULT = 1;
    private static final int MSG_POST_PROGRESS = 2;

    /**
     * Fetched once when the class loads and shared by every task; it is used only to log an
     * interrupted wait in done().
     */
    static ILogger logger = (ILogger) ServiceProxyFactory.getBaseProxy().getService("common_logger");
    /**
     * Shared by all tasks; because it is built on the main looper, result and progress callbacks
     * run on the main thread whichever thread posted them.
     */
    private static final InternalHandler handler = new InternalHandler();
    
    private volatile Status status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by the worker as it starts, so that done() can tell whether the worker has posted, or
     * will post, the result itself.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        // Only a task cancelled before its worker started reaches this post, with null, so that
        // its cancel callback still runs.
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = handler.obtainMessage(MSG_POST_RESULT,
                new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    public final Status getStatus() {
        return status;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelledWithResult(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled so that whichever result reaches finish
        // goes to the cancel callbacks; cancel returns false if the future had already completed.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * 启动后台任务
     * 
     * @param params 后台任务参数
     * @return WBAsyncTask本身
     */
    public final WBAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Any status other than PENDING throws, so a second call fails whether the first run is
        // still going or has ended.
        if (status != Status.PENDING) {
            switch (status) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task:"
                        + " the task has already been executed "
                        + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        onPreExecute();

        // Parameters are stored before scheduling so that the worker sees them when call runs.
        worker.params = params;
        ((IThread) ServiceProxyFactory.getBaseProxy().getService("thread")).executeDaemon(future,
                "WBAsyncTask");

        return this;
    }

    /**
     * 执行后台任务把进度信息发送到ProgressUpdate
     * 
     * @param values The progress values to update the UI with.
     * @see #onProgressUpdate
     * @see #doInBackground
     */
    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped and never delivered.
        if (!isCancelled()) {
            handler.obtainMessage(MSG_POST_PROGRESS,
                    new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main thread. For example, if the task is cancelled while doInBackground is
     * running, that method still returns normally; the worker posts its result, and this method
     * passes it to onCancelledWithResult instead of onPostExecute.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
        } else {
            onPostExecute(result);
        }
        // Set after the callback, so getStatus still reports RUNNING inside onPostExecute.
        status = Status.FINISHED;
    }

    /**
     * 工作线程执行方法，用户实现具体的工作
     * 
     * @param params 用户任务的参数
     * @return 用户任务执行结果
     */
    protected abstract Result doInBackground(Params... params);

    public enum Status {
        /**
         * 等待启动
         */
        PENDING,
        /**
         * 正在运行
         */
        RUNNING,
        /**
         * 工作已经结束，onPostExecute方法已经执行
         */
        FINISHED,
    }

    abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    static class InternalHandler extends Handler {
        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
            case MSG_POST_RESULT:
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case MSG_POST_PROGRESS:
                // The whole published varargs array is passed to onProgressUpdate.
                result.task.onProgressUpdate(result.data);
                break;
            }
        }
    }

    private final WorkerRunnable<Params, Result> worker =
            new WorkerRunnable<Params, Result>() {
                public Result call() throws Exception {
                    // Marked before doInBackground so that done() does not post a second result,
                    // even if the task is cancelled mid-run.
                    taskInvoked.set(true);

                    // Lowers the priority of the pool thread that runs the work.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    return postResult(doInBackground(params));
                }
            };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            try {
                // done runs only after the future has completed, so get() returns at once or
                // throws; a cancellation shows up as the CancellationException below.
                postResultIfNotInvoked(get());
            } catch (InterruptedException e) {
                logger.logThrowable(e);
            } catch (ExecutionException e) {
                // An exception from doInBackground is rethrown on the pool thread with its
                // original cause; no result is posted, so no completion callback runs and the
                // status stays RUNNING.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                postResultIfNotInvoked(null);
            }
        }
    };

    /**
     * Carries the task and its data to the main-thread handler: a result is wrapped as a
     * one-element array, and progress is passed as the published array.
     */
    @SuppressWarnings("rawtypes")
    static class AsyncTaskResult<Data> {
        final WBAsyncTask task;
        final Data[] data;

        AsyncTaskResult(WBAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
