/*
 * Walks through one full session against the local SDK server: init, login with a typed name, a
 * pay screen, opening and closing the user center, a float frame, and exit. After each step it
 * prints the callbacks recorded since the step before. The input comes from system properties,
 * with defaults.
 */
package brasaria.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import brasaria.android.Brasaria_Game;
import brasaria.android.newpay.Brasaria_GetResId;
import brasaria.android.newpay.Brasaria_PayActivity;
import brasaria.android.newpay.Brasaria_ShowFloatFrame;

/**
 * Example, outside the default test run: the game's side on the command line's input, with the
 * stand-ins of stubs/. Prints each step and what the game's callbacks received:
 * mvn -q test -Dtest=Brasaria_Example -Duser=alice -Dgamesign=sign-1 -Dpbid=p100 -Dproduct=Gems -Dprice=6
 */
public class Brasaria_Example extends Brasaria_Game {
	/**
	 * Index of the first entry in mResults that has not been printed yet.
	 */
	private int mPrinted;

	private void Step(String step) {
		System.out.println("== " + step);
		for (; mPrinted < mResults.size(); mPrinted++) {
			System.out.println("   game received: " + mResults.get(mPrinted));
		}
	}

	@Test
	public void Run() throws Exception {
		StartServer();
		Send(1000);
		Step("init");

		Send(1001, "gamesign", System.getProperty("gamesign", "sign-1"));
		AlertDialog login = Latest();
		((EditText) shadowOf(login).getView()).setText(System.getProperty("user", "alice"));
		Press(DialogInterface.BUTTON_POSITIVE);
		// Waits until a new result has been recorded.
		WaitFor(() -> mResults.size() > mPrinted);
		Step("login as " + System.getProperty("user", "alice"));

		Intent intent = new Intent(mActivity, Brasaria_PayActivity.class)
				.putExtra("pbid", System.getProperty("pbid", "p100"))
				.putExtra("productname", System.getProperty("product", "Gems"))
				.putExtra("price", System.getProperty("price", "6"));
		Brasaria_PayActivity pay = Robolectric.buildActivity(Brasaria_PayActivity.class, intent).setup().get();
		// The pay screen either closes on an error or shows a new dialog for the order; because
		// Latest returns the last dialog shown, comparing it with the login dialog detects the new
		// one.
		WaitFor(() -> pay.isFinishing() || Latest() != login);
		Step("pay");
		if (!pay.isFinishing()) {
			System.out.println("   payment dialog: " + shadowOf(Latest()).getTitle() + ", " + shadowOf(Latest()).getMessage());
			// Confirming places the payment, and the toast then reports the outcome.
			Press(DialogInterface.BUTTON_POSITIVE);
		}
		System.out.println("   pay screen shows: " + ShadowToast.getTextOfLatestToast() + (pay.isFinishing() ? " (closed)" : ""));

		Send(1007);
		Press(DialogInterface.BUTTON_POSITIVE);
		Step("user center opened and closed");

		new Brasaria_ShowFloatFrame().Show(mActivity, 0, 0, 320, 240);
		Step("float frame shown");
		// The float frame is added as a window and is the last one in the window manager's list.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mActivity.getWindowManager())).getViews();
		WebView web = windows.get(windows.size() - 1).findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_float_webview", "id"));
		System.out.println("   float frame loads: " + shadowOf(web).getLastLoadedUrl());

		Send(1003);
		// Exit is reported after a 100 ms delay, so the looper clock is advanced before printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Step("exit");
	}
}
