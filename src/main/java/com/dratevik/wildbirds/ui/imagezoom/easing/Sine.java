/*
 * Sine-curve easing: each method moves a value from begin to begin + change as time goes from 0 to
 * duration, easing in, out, or both.
 */
package com.dratevik.wildbirds.ui.imagezoom.easing;

public class Sine implements Easing {

	@Override public double easeInSine( double time, double begin, double change, double duration ) {
		return -change * Math.cos( time / duration * (Math.PI / 2) ) + change + begin;
	}

	@Override public double easeOutSine( double time, double begin, double change, double duration ) {
		return change * Math.sin( time / duration * (Math.PI / 2) ) + begin;
	}

	@Override public double easeInOutSine( double time, double begin, double change, double duration ) {
		// At the halfway time the cosine is 0, so the value is begin + change/2.
		return -change / 2 * (Math.cos( Math.PI * time / duration ) - 1) + begin;
	}
}
