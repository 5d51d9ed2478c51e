/*
 * STAND-IN, part of the in-app billing helper stand-in (see IabHelper.java). It holds only the
 * members prgutil/MyInAppBilling calls. Only the stand-in creates results.
 */
package com.torvinia.dehu.inapp3util;

/**
 * The outcome of a billing request: response 0 is success, anything else a failure.
 */
public class IabResult {

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
