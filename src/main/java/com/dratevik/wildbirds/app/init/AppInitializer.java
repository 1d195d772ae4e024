/*
 * Holds the application's init flows in static fields and decides when they run. The main flow,
 * set with flowType 0, runs at most once through initOnce. The lifecycle flow, set with flowType
 * 1, is driven by a local broadcast receiver. That receiver only starts listening after
 * registerLifecycleReceiver, so the expected order is setFlow(flow, 1) and then
 * registerLifecycleReceiver.
 */
package com.dratevik.wildbirds.app.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dratevik.wildbirds.app.broadcast.WBBroadcastAction;
import com.dratevik.wildbirds.app.broadcast.WBBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppInitializer {

	/**
	 * Guards initOnce so the main flow runs at most once for the life of the process.
	 */
	private static AtomicBoolean initialized = new AtomicBoolean(false);
	private static InitFlow initFlow;
	
	/**
	 * Read again by the receiver each time a broadcast arrives, so replacing it with setFlow after
	 * registration takes effect without re-registering.
	 */
	static InitFlow lifecycleFlow;
    private static BroadcastReceiver lifecycleReceiver;
    
	public static void setInitFlow(InitFlow initFlow) {
		setFlow(initFlow, 0);
	}
	
    /**
     * flowType 0 stores the main flow and 1 stores the lifecycle flow; any other value is silently
     * ignored.
     */
    public static void setFlow(InitFlow flow, int flowType) {
        switch (flowType) {
            case 0: // main init flow
                initFlow = flow;
                break;
            case 1: // lifecycle flow, driven by activity broadcasts
                lifecycleFlow = flow;
                // The receiver is created only once; later calls with flowType 1 just swap the
                // flow it reads. Passing null clears the flow but keeps the receiver, which then
                // does nothing.
                if (lifecycleFlow != null && lifecycleReceiver == null) {
                    lifecycleReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (WBBroadcastAction.actionFirstActivityCreated.equals(intent.getAction())) {
                                if (lifecycleFlow != null) {
                                    lifecycleFlow.run();
                                }
                            } else if (WBBroadcastAction.actionLastActivityDestroyed.equals(intent
                                    .getAction())) {
                                // The lifecycle flow must be a LifecycleInitFlow, since destroy is
                                // reached through this cast.
                                if (lifecycleFlow != null) {
                                    ((LifecycleInitFlow)lifecycleFlow).destroy();
                                }
                            }
                        }
                    };
                }
                break;
        }
    }

	public synchronized static void initOnce() {
		if (!initialized.get()) {
			final long start = System.currentTimeMillis();
			
			if(initFlow != null) {
				initFlow.run();
			}
	
			// The flag is set even when no main flow was given, so a flow set after the first
			// initOnce call is never run by it.
			initialized.set(true);
		}
	}
	
	/**
	 * Does nothing until setFlow has been called with flowType 1 and a non-null flow, since only
	 * that creates the receiver.
	 */
	public static void registerLifecycleReceiver() {
        if (lifecycleReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(WBBroadcastAction.actionFirstActivityCreated);
            intentFilter.addAction(WBBroadcastAction.actionLastActivityDestroyed);
            WBBroadcastManager.registerLocalReceiver(lifecycleReceiver, intentFilter);
        }
    }
}
