/*
 * Stand-in for the Downjoy SDK's callback (a sign-in and billing service that no registry serves):
 * every method does nothing until the caller overrides it.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle bundle) {}
	public void onLoginError(DownjoyError error) {}
	public void onMemberCenterBack() {}
	public void onMemberCenterError(DownjoyError error) {}
	public void onPaymentSuccess(String orderNo) {}
	public void onPaymentError(DownjoyError error, String orderNo) {}
	public void onLogoutSuccess() {}
	public void onLogoutError(DownjoyError error) {}
	public void onError(Error error) {}
}
