/*
 * Names three environments, each with a fixed index returned by getIdx.
 */
package com.renralia.g.define;

public enum Environment {
	ACTUAL(0), TEST(1), STAGING(2);
	
	private int idx;
	
	private Environment(int idx) {
		this.idx = idx;
	}
	
	public int getIdx() {
		return this.idx;
	}
}
