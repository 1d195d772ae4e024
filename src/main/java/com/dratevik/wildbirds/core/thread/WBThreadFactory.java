package com.dratevik.wildbirds.core.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the pool threads as {@link WBThread}s named after the pool, "name#1", "name#2", ...
 */
class WBThreadFactory implements ThreadFactory {

    private final String name;

    private final AtomicInteger count = new AtomicInteger();

    WBThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new WBThread(r, name + "#" + count.incrementAndGet());
    }
}
