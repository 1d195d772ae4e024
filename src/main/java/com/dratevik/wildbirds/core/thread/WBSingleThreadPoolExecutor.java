/*
 * Gives each tag its own one-thread executor, so tasks under the same tag run one by one in
 * submission order while different tags run side by side. The pools map holds these entries and
 * also serves as the lock for access to it and to checkScheduled. While any entry exists, a check
 * posted to the main looper every CHECK_DELAY_MS shuts down and removes entries that have been
 * idle longer than IDLE_TIMEOUT_MS. The check stops posting itself once the map is empty.
 */
package com.dratevik.wildbirds.core.thread;

import android.os.Handler;
import android.os.Looper;

import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class WBSingleThreadPoolExecutor {

	private static final String LOG_TAG = "WBSingleThreadPoolExecutor";

	/**
	 * 检查的间隔
	 */
	private static final long CHECK_DELAY_MS = 2000;

	/**
	 * 线程池闲置的时间，超出该值将被删除
	 */
	private static final long IDLE_TIMEOUT_MS = 5000;

	HashMap<String, Entry> pools = new HashMap<String, Entry>();

	Handler handler;

	boolean checkScheduled;

	WBSingleThreadPoolExecutor() {
		handler = new Handler(Looper.getMainLooper());
	}

	<T> Future<T> submit(String tag, Callable<T> callable) {
		// Wrapping the callable in a FutureTask lets it go through the Runnable path while the
		// caller keeps a Future for the result.
		FutureTask<T> task = new FutureTask<T>(callable);

		execute(tag, task);
		return task;
	}

	/**
	 * 使用一个不能并发执行的单线程池
	 * 
	 * @param tag 线程池的标签
	 * @param r 需要运行的 Runnable
	 */
	void execute(String tag, Runnable r) {
		synchronized (pools) {
			Entry entry = pools.get(tag);
			if (entry == null) {
				entry = new Entry(tag);
				pools.put(tag, entry);
				WBLog.verbose(LOG_TAG, "new Entry:" + tag);
			}
			entry.submitTask(r);

			// Only the first call after the map became empty posts a check; later calls find
			// checkScheduled already set.
			scheduleCheck();
		}
	}

	private void scheduleCheck() {
		if (!checkScheduled) {
			handler.postDelayed(checkRunnable, CHECK_DELAY_MS);
			checkScheduled = true;
			WBLog.verbose(LOG_TAG, "startCheck");
		}
	}

	/**
	 * 检查所有的任务队列，当长期闲置时关闭线程
	 */
	Runnable checkRunnable = new Runnable() {

		private List<String> staleNames = new ArrayList<String>();

		@Override
		public void run() {

			synchronized (pools) {
				for (Map.Entry<String, Entry> entry : pools.entrySet()) {
					if (entry.getValue().isExpired()) {
						entry.getValue().executor.shutdown();
						staleNames.add(entry.getValue().name);
					}
				}

				WBLog.verbose(LOG_TAG, pools.size() + " ThreadPool in Buffer");
				WBLog.verbose(LOG_TAG, staleNames.size() + " to delete");

				// Names are removed after the loop because removing from the map while iterating
				// its entry set would throw ConcurrentModificationException.
				for (String name : staleNames) {
					pools.remove(name);
				}
				staleNames.clear();

				if (!pools.isEmpty()) {
					handler.postDelayed(checkRunnable, CHECK_DELAY_MS);
				} else {
					checkScheduled = false;
					WBLog.verbose(LOG_TAG, "stop check");
				}
			}
		}
	};

	class Entry {

		/**
		 * 是否正在运行
		 */
		boolean running;

		/**
		 * 最后一次活跃时间
		 */
		long lastActiveTime;

		/**
		 * 线程池的标签
		 */
		String name;

		/**
		 * 线程池的 Executor
		 */
		ThreadPoolExecutor executor;

		Entry(String tag) {
			this.name = tag;
			// An unbounded queue feeds a single thread, so each queued task waits until the one
			// before it has finished.
			executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(),
				new WBThreadFactory(tag));
		}

		void submitTask(Runnable r) {
			executor.execute(r);
			// A new task marks the entry busy again, so the idle clock restarts at the next check
			// that finds it idle.
			running = true;
		}

		/**
		 * 返回当前该线程池是否闲置过期
		 * 
		 * @return 是否已经过期
		 */
		boolean isExpired() {

			WBLog.verbose(LOG_TAG, name + ":" + executor.getActiveCount() + "/Running:" + running);

			// The first check that sees no active thread starts the idle clock. For example, if a
			// task finishes just before the check at 2000 ms, that time is stamped; the checks at
			// 4000 and 6000 ms find only 2000 and 4000 ms elapsed, and the check at 8000 ms finds
			// 6000 ms and expires the entry.
			if (executor.getActiveCount() == 0 && running) {
				running = false;
				lastActiveTime = System.currentTimeMillis();
			}

			return !running && System.currentTimeMillis() - lastActiveTime > IDLE_TIMEOUT_MS;
		}
	}
}
