package com.dratevik.wildbirds.core.thread;

/**
 * Runs a task under its own name: the pool thread carries the task name while the task runs and
 * gets its own name back afterwards.
 */
class NamedRunnable implements Runnable {

    private final Runnable runnable;

    private final String name;

    NamedRunnable(Runnable runnable, String name) {
        this.runnable = runnable;
        this.name = name;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(oldName + "/" + name);
        try {
            runnable.run();
        } finally {
            thread.setName(oldName);
        }
    }
}
