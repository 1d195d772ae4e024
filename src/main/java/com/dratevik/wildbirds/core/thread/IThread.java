package com.dratevik.wildbirds.core.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 线程接口。
 */
public interface IThread {

    /**
     * 执行一个网络(短)任务
     *
     * @param r 执行任务的runnable
     * @param tag 任务的tag，方便在日志区分并发的任务
     */
    void executeNetwork(Runnable r, String tag);

    /**
     * 执行一个网络(短)任务
     *
     * @param callable 执行任务的callable
     * @param tag 任务的tag，方便在日志区分并发的任务
     *
     * @return future
     */
    <T> Future<T> submitNetwork(Callable<T> callable, String tag);

    /**
     * 执行一个Daemon任务
     *
     * @param r 执行任务的runnable
     * @param tag 任务的tag，方便在日志区分并发的任务
     */
    void executeDaemon(Runnable r, String tag);

    /**
     * 执行一个Daemon任务
     *
     * @param callable 执行任务的callable
     * @param tag 任务的tag，方便在日志区分并发的任务
     *
     * @return future
     */
    <T> Future<T> submitDaemon(Callable<T> callable, String tag);

    /**
     * 执行一个单线程任务，多个并发的任务会串行执行
     *
     * @param r 执行任务的runnable
     * @param tag 任务的tag，方便在日志区分并发的任务
     */
    void executeSingle(Runnable r, String tag);

    /**
     * 执行一个单线程任务，多个并发的任务会串行执行
     *
     * @param callable 执行任务的callable
     * @param tag 任务的tag，方便在日志区分并发的任务
     *
     * @return future
     */
    <T> Future<T> submitSingle(Callable<T> callable, String tag);

    /** Same as {@link #executeNetwork}. */
    default void execute(Runnable r, String tag) { executeNetwork(r, tag); }

    /** Same as {@link #submitNetwork}. */
    default <T> Future<T> submit(Callable<T> callable, String tag) { return submitNetwork(callable, tag); }

    /** Same as {@link #executeNetwork}. */
    default void sendAsync(Runnable r, String tag) { executeNetwork(r, tag); }

    /** Same as {@link #executeSingle}. */
    default void executeSerially(Runnable r, String tag) { executeSingle(r, tag); }
}
