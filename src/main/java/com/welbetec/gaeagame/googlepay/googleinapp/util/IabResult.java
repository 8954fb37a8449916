package com.welbetec.gaeagame.googlepay.googleinapp.util;

/**
 * Outcome of an IabHelper operation: a billing response code (0 is success, IabHelper's own
 * errors are below -1000) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only 0 is success; any other code, Play's or the helper's, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// For logs: the message followed by the raw code.
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
