/*
 * Wraps a MotionEvent behind a single-pointer interface: the pointer count is 1, the only pointer
 * ID is 0, and an indexed coordinate returns the primary coordinate. from() tries to build the
 * multi-pointer EclairMotionEvent instead, and falls back to this base class when loading it
 * throws VerifyError.
 */
package com.dratevik.wildbirds.modules.image;

import android.view.MotionEvent;

public class WrapMotionEvent {
	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent from(MotionEvent event) {
		WrapMotionEvent mme = null;
		try {
			mme = new EclairMotionEvent(event);
		} catch (VerifyError e) {
			mme = new WrapMotionEvent(event);
		}
		return mme;
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}

	public int getPointerCount() {
		return 1;
	}

	public int getPointerId(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return 0;
	}

	private void checkPointerIndex(int pointerIndex) {
		// Only indices above 0 are rejected; 0 and negative values pass and return the primary
		// pointer's data.
		if (pointerIndex > 0) {
			throw new IllegalArgumentException(
					"Invalid pointer index for Donut/Cupcake");
		}
	}
}
