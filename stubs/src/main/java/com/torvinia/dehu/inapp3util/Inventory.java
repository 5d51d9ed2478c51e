/*
 * STAND-IN, part of the in-app billing helper stand-in (see IabHelper.java). It holds only the
 * members prgutil/MyInAppBilling calls. Only the stand-in creates inventories.
 */
package com.torvinia.dehu.inapp3util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases owned at the time of an inventory query.
 */
public class Inventory {

	private final ArrayList<Purchase> purchases;

	Inventory(ArrayList<Purchase> purchases) {
		this.purchases = purchases;
	}

	/**
	 * Always an ArrayList, because the caller casts the result to one.
	 */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
