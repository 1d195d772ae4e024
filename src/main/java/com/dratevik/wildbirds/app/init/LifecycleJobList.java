/*
 * Adds a teardown pass to JobList that mirrors runAll. destroy selects jobs with the same process
 * check, hands the non-blocking ones to the "thread" service, and waits on a latch up to timeoutMs
 * for the blocking ones. Each ParallelDestroyTask calls destroy on jobs wrapped as
 * WrappedLifecycleInitJob.
 */
package com.dratevik.wildbirds.app.init;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.utils.WBLog;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LifecycleJobList extends JobList {

    public LifecycleJobList(int id) {
        super(id);
    }

    /**
     * Returns once all blocking teardowns count down or timeoutMs passes, whichever comes first;
     * the same group timeout bounds both run and destroy.
     */
    public void destroy() {
        if (debugEnabled)
            WBLog.debug(tag, logPrefix + "---Start destroy job list: " + groupId);

        final long start = System.currentTimeMillis();

        Vector<WrappedInitJob> blockingJobs = new Vector<WrappedInitJob>();
        for (WrappedInitJob job : jobs) {
            // Using the same selector check as runAll means teardown reaches exactly the jobs that
            // ran in this process.
            if (job.isSelectedFor(logPrefix)) {
                if (job.isBlocking()) {
                    blockingJobs.add(job);
                } else {
                    ((IThread) ServiceProxyFactory.getBaseProxy()
                            .getProxy("thread"))
                            .execute(new ParallelDestroyTask(job), "WrappedInitJob");
                }
            }
        }

        // As in runAll, blocking teardowns start after the non-blocking ones are handed off, and
        // the latch counts only the blocking ones.
        if (blockingJobs.size() > 0) {
            final CountDownLatch latch = new CountDownLatch(blockingJobs.size());

            for (WrappedInitJob job : blockingJobs) {
                ((IThread) ServiceProxyFactory.getBaseProxy()
                        .getProxy("thread"))
                        .execute(new ParallelDestroyTask(job, latch), "WrappedInitJob");
            }

            try {
                // A timeout is not reported; destroy goes on, and unfinished teardowns keep
                // running.
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (debugEnabled)
            WBLog.debug(tag, logPrefix + "---Finish destroy job list: " + groupId + ", time cost(ms): "
                    + (System.currentTimeMillis() - start));
    }

    /**
     * Unlike ParallelTask it does not sleep for the job's delay, so teardown starts at once.
     */
    class ParallelDestroyTask implements Runnable {
        private WrappedInitJob job;
        private CountDownLatch latch;

        public ParallelDestroyTask(WrappedInitJob job) {
            this.job = job;
        }

        public ParallelDestroyTask(WrappedInitJob job, CountDownLatch latch) {
            this.job = job;
            this.latch = latch;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();

            if (debugEnabled)
                WBLog.debug(tag, logPrefix + "---Job list " + groupId + ", start destroy " + (latch != null ? "blocking" : "") + " job :"
                        + job.getName());

            // A plain WrappedInitJob is skipped, but its latch still counts down, so it never
            // holds up the wait.
            if (job instanceof WrappedLifecycleInitJob) {
                ((WrappedLifecycleInitJob)job).destroy();
            }

            if (latch != null) {
                latch.countDown();
            }

            if (debugEnabled)
                WBLog.debug(tag, logPrefix + "---Job list " + groupId + ", finish destroy " + (latch != null ? "blocking" : "") + " job :"
                        + job.getName() + ", time cost(ms): " + (System.currentTimeMillis() - start));
        }
    }
}
