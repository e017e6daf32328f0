/*
 * Stand-in for the in-app billing helper (the store's billing service is not rebuilt). It
 * answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends as
 * not bought. The store's side is the package-private field `store`, which nothing here fills.
 */
package com.renralia.api.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** What the store reports for a purchase flow: null, not bought. */
	static Purchase store;

	private boolean disposed;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of.");
		}
		if (store == null) {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), store);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
