/*
 * STAND-IN, part of the in-app billing helper stand-in (see IabHelper.java). It holds only the
 * members prgutil/MyInAppBilling calls. The app never gets one while the helper answers unpaid;
 * the constructor is package-private.
 */
package com.torvinia.dehu.inapp3util;

/**
 * One owned item of the store.
 */
public class Purchase {

	private final String sku;
	private final String orderId;

	Purchase(String sku, String orderId) {
		this.sku = sku;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
