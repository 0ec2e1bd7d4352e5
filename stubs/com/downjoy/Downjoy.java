/*
 * Stand-in for the Downjoy SDK (a sign-in and billing service that no registry serves): plain
 * AlertDialogs in place of its login, payment and member center screens, so that the channel runs.
 * Every call is logged under the tag "Downjoy".
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
	private static Downjoy sInstance;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		Log.i("Downjoy", "getInstance merchantId=" + merchantId + " appId=" + appId + " serverSeqNum=" + serverSeqNum);
		if (sInstance == null) {
			sInstance = new Downjoy();
		}
		return sInstance;
	}

	public void showDownjoyIconAfterLogined(boolean show) {
		Log.i("Downjoy", "showDownjoyIconAfterLogined " + show);
	}

	/** Asks a user name; the account's mid and token are made from it. */
	public void openLoginDialog(Context context, final CallbackListener listener) {
		final EditText name = new EditText(context);
		new AlertDialog.Builder(context).setTitle("Downjoy login").setView(name)
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String username = name.getText().toString().trim();
						if (username.isEmpty()) {
							listener.onLoginError(new DownjoyError(201, "user name is empty"));
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("dj_mid", Integer.toHexString(username.hashCode()));
						bundle.putString("dj_username", username);
						bundle.putString("dj_nickname", username);
						bundle.putString("dj_token", UUID.nameUUIDFromBytes((username + System.nanoTime()).getBytes()).toString());
						listener.onLoginSuccess(bundle);
					}
				}).show();
	}

	public void openMemberCenterDialog(Context context, final CallbackListener listener) {
		new AlertDialog.Builder(context).setTitle("Downjoy member center")
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onMemberCenterBack();
					}
				}).show();
	}

	/** Shows the product and its price; a price not above zero is refused at once. */
	public void openPaymentDialog(Activity activity, float price, String productName, String extInfo, final CallbackListener listener) {
		Log.i("Downjoy", "openPaymentDialog " + productName + " " + price + " " + extInfo);
		if (price <= 0) {
			listener.onPaymentError(new DownjoyError(104, "price must be above zero: " + price), null);
			return;
		}
		new AlertDialog.Builder(activity).setTitle(productName).setMessage("Price: " + price).setCancelable(false)
				.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPaymentSuccess(UUID.randomUUID().toString());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onPaymentError(new DownjoyError(103, "payment cancelled"), null);
					}
				}).show();
	}

	public void logout(Context context, CallbackListener listener) {
		Log.i("Downjoy", "logout");
		listener.onLogoutSuccess();
	}

	public void resume(Activity activity) {
		Log.i("Downjoy", "resume " + activity);
	}

	public void pause() {
		Log.i("Downjoy", "pause");
	}

	public void destroy() {
		Log.i("Downjoy", "destroy");
		sInstance = null;
	}
}
