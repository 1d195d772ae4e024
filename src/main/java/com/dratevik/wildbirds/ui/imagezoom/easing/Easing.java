package com.dratevik.wildbirds.ui.imagezoom.easing;

/**
 * An easing curve: the value at time, going from begin to begin + change over duration.
 */
public interface Easing {

	double easeInSine( double time, double begin, double change, double duration );

	double easeOutSine( double time, double begin, double change, double duration );

	double easeInOutSine( double time, double begin, double change, double duration );
}
