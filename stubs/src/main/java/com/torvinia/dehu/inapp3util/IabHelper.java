/*
 * STAND-IN for the in-app billing helper (package com.torvinia.dehu.inapp3util: IabHelper,
 * IabResult, Purchase, Inventory and the listener interfaces), which is not part of the sources.
 * No billing service is used. It holds only the members prgutil/MyInAppBilling and
 * TorviNiaActivity call, and it always answers "unpaid": setup succeeds, the inventory holds no
 * purchase, a purchase flow ends as not purchased (response -1005, no purchase), consuming fails,
 * handleActivityResult returns false. Listeners are called back at once, on the calling thread.
 */
package com.torvinia.dehu.inapp3util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class IabHelper {

	/** Response of a purchase flow that ends without a purchase (the user cancelled). */
	static final int RESPONSE_NOT_PURCHASED = -1005;
	/** Response of a consume request for a purchase that is not owned. */
	static final int RESPONSE_NOT_OWNED = 8;

	public boolean mDebugLog = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(new ArrayList<Purchase>()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(RESPONSE_NOT_PURCHASED, "Not purchased: no billing service."), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(RESPONSE_NOT_OWNED, "Item not owned."));
	}

	/**
	 * No purchase flow starts an activity, so no result belongs to the helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Nothing is bound, so there is nothing to release.
	 */
	public void dispose() {
	}
}
