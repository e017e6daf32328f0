/*
 * Stand-in for the in-app billing helper's result (the store's billing service is not rebuilt).
 * Response 0 is OK, 1 is "user canceled", 7 is "item already owned".
 */
package com.renralia.api.billing.util;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
