/*
 * Holds seven float parameters for the watch's running algorithm, two sigmas, two mus and a, b, c,
 * exposed only through getters.
 */
package com.alvalin.protocal.model.sport;

/**
 * Parameters of the watch's running algorithm.
 */
public class RunningAlgoParam {
	private float sigma1;
	private float sigma2;
	private float mu1;
	private float mu2;
	private float a;
	private float b;
	private float c;

	public float getSigma1() {
		return sigma1;
	}

	public float getSigma2() {
		return sigma2;
	}

	public float getMu1() {
		return mu1;
	}

	public float getMu2() {
		return mu2;
	}

	public float getA() {
		return a;
	}

	public float getB() {
		return b;
	}

	public float getC() {
		return c;
	}
}
