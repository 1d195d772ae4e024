/*
 * An init job that can also be torn down when the lifecycle flow is destroyed.
 */
package com.dratevik.wildbirds.app.init;

public interface ILifecycleInitJob extends IInitJob {
    public void destroy();
}
