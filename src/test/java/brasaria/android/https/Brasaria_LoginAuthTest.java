/*
 * Tests login verification twice: once through the channel's login dialog against the local
 * server, and once by calling Brasaria_LoginAuth directly, which runs on the test thread.
 */
package brasaria.android.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brasaria.android.Brasaria_Game;
import brasaria.android.newpay.Brasaria_Statics;

public class Brasaria_LoginAuthTest extends Brasaria_Game {

	@Test
	public void LoginVerifiedByServer() throws Exception {
		StartServer();
		Send(1000);
		Send(1001, "gamesign", "sign-1");
		((EditText) shadowOf(Latest()).getView()).setText("alice");
		Press(DialogInterface.BUTTON_POSITIVE);
		// A progress dialog is shown while the server verifies the login.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The dialog is closed through a post to the main looper, so the wait needs both the
		// result and the dismissal.
		WaitFor(() -> mResults.size() == 2 && !progress.isShowing());
		assertFalse(progress.isShowing());

		// The fields are LoginSuccess|token|message|userinfo; the userinfo JSON contains no |
		// here, so index 3 holds all of it.
		String[] success = mResults.get(1).split("\\|");
		assertEquals("LoginSuccess", success[0]);
		assertFalse(success[1].isEmpty());
		JSONObject userinfo = new JSONObject(success[3]);
		assertEquals("alice", userinfo.getString("username"));
		assertEquals("0166", userinfo.getString("userPlatformId"));
	}

	@Test
	public void RefusedWithoutTokenAndFailsWithoutServer() throws Exception {
		// The login map has no token, so the server answers with result 1 and the listener gets
		// that message.
		Brasaria_Statics.mHashMap_Login = new HashMap<String, String>(Map.of("mid", "1", "username", "bob"));
		Brasaria_LoginAuth auth = new Brasaria_LoginAuth(mActivity, "0166", new Brasaria_LoginAuth.OnCompleteListener() {
			@Override
			public void onComplete_Success(String brasaria_token, String message, String userinfo) {
				mResults.add("Success");
			}

			@Override
			public void onComplete_Fail(String message) {
				mResults.add("Fail|" + message);
			}
		});
		StartServer();
		auth.start("sign-1");
		StopServer();
		// With the server stopped the connection fails, and the exception message reaches
		// onComplete_Fail.
		auth.start("sign-1");
		assertEquals(List.of("Fail|login refused: no token", "Fail|Connection refused"), mResults);
	}
}
