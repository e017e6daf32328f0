/*
 * Stand-in for the in-app billing helper's inventory: the store holds no purchase.
 */
package com.renralia.api.billing.util;

public class Inventory {

	public boolean hasPurchase(String sku) {
		return false;
	}
}
