/*
 * Wrapper that lets LifecycleJobList reach a job's destroy step.
 */
package com.dratevik.wildbirds.app.init;

public class WrappedLifecycleInitJob extends WrappedInitJob {

    public WrappedLifecycleInitJob(String name, IInitJob job, IProcessSelector selector,
            boolean blocking, long delayMs) {
        super(name, job, selector, blocking, delayMs);
    }

    public void destroy() {
        // Jobs that implement only IInitJob are left alone when the flow is destroyed.
        if(job != null && job instanceof ILifecycleInitJob) {
            ((ILifecycleInitJob)job).destroy();
        }
    }
}
