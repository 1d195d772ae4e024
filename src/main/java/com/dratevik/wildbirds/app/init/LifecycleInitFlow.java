/*
 * Init flow whose jobs can also be torn down. addJob files jobs into LifecycleJobList groups as
 * WrappedLifecycleInitJob wrappers, and destroy uses those two types to reach each job's
 * ILifecycleInitJob.destroy. run is inherited, so starting works as in InitFlow. destroy walks the
 * groups on its own single thread with the same timeoutMs bound.
 */
package com.dratevik.wildbirds.app.init;

import android.text.TextUtils;

import com.dratevik.wildbirds.utils.WBLog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LifecycleInitFlow extends InitFlow {
    
    /**
     * Same steps as the base method, but the list and wrapper types differ; without them destroy
     * would find no LifecycleJobList and no WrappedLifecycleInitJob.
     */
    @Override
    public void addJob(int groupId, String name, IInitJob job, IProcessSelector selector,
            boolean blocked, long delayMs) {
        if (job != null) {
            if (TextUtils.isEmpty(name)) {
                name = IConstants.jobPrefix + job.toString();
            }

            JobList list = jobLists.get(groupId);
            if (list == null) {
                // Groups are only ever created here, so every list in this flow passes the
                // instanceof check in destroy.
                list = new LifecycleJobList(groupId);
                jobLists.put(groupId, list);
            }

            WrappedInitJob wrappedJob = new WrappedLifecycleInitJob(name, job, selector, blocked,
                    delayMs);
            list.addJob(wrappedJob);
        }
    }
    
    public void destroy() {
        WBLog.debug(IConstants.tagAppInit, logPrefix + "---Start destroy flow: " + name);
        
        final long start = System.currentTimeMillis();
        
        ExecutorService execService = Executors.newSingleThreadExecutor();
        Future<Boolean> f = execService.submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // The group ids are copied into a list in the TreeMap's ascending order, and
                // destroy walks that list, so groups are torn down in the same order they were
                // started.
                ArrayList<Integer> keys = new ArrayList<Integer>();
                for (Integer gid : jobLists.keySet())
                {
                    keys.add(gid);
                }

                for(int gid : keys) {
                    JobList list = jobLists.get(gid);
                    if(list != null && list instanceof LifecycleJobList) {
                        ((LifecycleJobList)list).destroy();
                    }
                }
                
                return true;
            }
            
        });
        
        try {
            // As in run, the caller waits at most timeoutMs; a slower teardown goes on in the
            // background, and errors are only printed.
            f.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        execService.shutdown();
        
        WBLog.debug(IConstants.tagAppInit, logPrefix + "---Finish destroy init flow " + name + ", time cost(ms): " + (System.currentTimeMillis() - start));
    }
}
