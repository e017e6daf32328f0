/*
 * Stand-in for the in-app billing helper's purchase record: the store's JSON for one order.
 */
package com.renralia.api.billing.util;

public class Purchase {

	private final String originalJson;

	public Purchase(String originalJson) {
		this.originalJson = originalJson;
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
