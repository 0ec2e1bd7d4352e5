/*
 * Stand-in for the Downjoy SDK's error (a sign-in and billing service that no registry serves).
 */
package com.downjoy;

public class DownjoyError {
	private final int mErrorCode;
	private final String mErrorMessage;

	public DownjoyError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
