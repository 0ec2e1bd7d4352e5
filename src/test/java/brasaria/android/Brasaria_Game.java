/*
 * Base for the channel tests. Before each test it builds a plain activity, makes the test object
 * every game callback in Brasaria_Statics and registers the channel on that activity. Each
 * callback appends a text form of its call to mResults, which tests compare or poll. Helpers send
 * channel actions and run the Robolectric main looper so broadcasts and posted work run on the
 * test thread. Others wait for results, press dialog buttons, and start the local SDK server on
 * the port of the configured URL.
 */
package brasaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import brasaria.android.channels.Brasaria_DangLe_Charging;
import brasaria.android.newpay.Brasaria_GetResId;
import brasaria.android.newpay.Brasaria_Statics;
import brasaria.android.server.Brasaria_SdkServer;

/**
 * The game's part: registers the channel on its activity, assigns the result callbacks (each
 * recorded in mResults) and drives the channel with Brasaria_Statics.SendIntent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Brasaria_Game implements Brasaria_Statics.LoginResult, Brasaria_Statics.InitResult,
		Brasaria_Statics.LoginCancel, Brasaria_Statics.ExitResult, Brasaria_Statics.ChargingResult,
		Brasaria_Statics.UserCenterBackResult {
	/**
	 * Synchronized so that appends from any thread and the polling in WaitFor work on one list.
	 */
	protected final List<String> mResults = Collections.synchronizedList(new ArrayList<String>());
	protected Activity mActivity;
	private Brasaria_SdkServer mServer;

	@Before
	public void StartGame() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// These callbacks are static, so each test's instance replaces the one from the test
		// before.
		Brasaria_Statics.mLoginResult = this;
		Brasaria_Statics.mInitResult = this;
		Brasaria_Statics.mLoginCancel = this;
		Brasaria_Statics.mExitResult = this;
		Brasaria_Statics.mChargingResult = this;
		Brasaria_Statics.mUserCenterBackResult = this;
		Brasaria_DangLe_Charging.RegisterBroadcast(mActivity, mActivity);
	}

	/** Starts the SDK server stand-in at the port of the brasaria_sdkserver_url string. */
	protected void StartServer() throws Exception {
		mServer = new Brasaria_SdkServer(Brasaria_Statics.SecretKey);
		// Uri.getPort gives -1 when the URL names no port, and the socket address rejects that
		// value.
		mServer.Start(Uri.parse(mActivity.getString(Brasaria_GetResId.GetId(mActivity, "brasaria_sdkserver_url", "string"))).getPort());
	}

	@After
	public void StopServer() {
		// Null when the test never called StartServer.
		if (mServer != null) {
			mServer.Stop();
		}
	}

	/** Sends an action with key/value pairs and runs the main looper. */
	protected void Send(int action, String... keyValues) {
		// Arguments come as key, value pairs in order, and an odd last element is dropped: Send(1,
		// "a", "b", "c") sends only a=b.
		String[] keys = new String[keyValues.length / 2];
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keyValues[2 * i];
			values[i] = keyValues[2 * i + 1];
		}
		Brasaria_Statics.SendIntent(mActivity, action, keys, values);
		// Running the main looper delivers the broadcast, and anything it posts, before Send
		// returns.
		Idle();
	}

	protected static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done says so, for 10 seconds at most. */
	protected static void WaitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms give the 10 s; on timeout it simply returns, and the caller's
		// asserts then fail.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			Idle();
		}
	}

	/** Presses a button of the latest AlertDialog. */
	protected static void Press(int which) {
		// Throws if no AlertDialog has been shown yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Idle();
	}

	protected static AlertDialog Latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Override public void InitSuccess() { mResults.add("InitSuccess"); }
	@Override public void Brasaria_LoginSuccess(String token, String message, String userinfo) { mResults.add("LoginSuccess|" + token + "|" + message + "|" + userinfo); }
	@Override public void Brasaria_LoginFail(String message) { mResults.add("LoginFail|" + message); }
	@Override public void Brasaria_LoginCancelSuccess() { mResults.add("LoginCancelSuccess"); }
	@Override public void Brasaria_Exit() { mResults.add("Exit"); }
	@Override public void Brasaria_ChargFail(String SSID, String PbId) { mResults.add("ChargFail|" + SSID + "|" + PbId); }
	@Override public void UserCenterBackOk(String message) { mResults.add("UserCenterBackOk|" + message); }
	@Override public void UserCenterBackFail(String message) { mResults.add("UserCenterBackFail|" + message); }
}
