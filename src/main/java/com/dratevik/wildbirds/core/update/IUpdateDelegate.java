/*
 * Pluggable update step that starts the update flow and reports results through the given
 * callback.
 */
package com.dratevik.wildbirds.core.update;

import android.content.Context;

/**
 *更新的流程，子类可达重载此类，定制自定义的委托方法
 *
 */
public interface IUpdateDelegate {
	public void startUpdate(final Context context, final IUpdateCallback callback);
}
