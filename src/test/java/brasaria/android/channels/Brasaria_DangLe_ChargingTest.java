/*
 * Checks the channel's answers to game actions, using the results recorded in mResults and the
 * calls the channel logs under its own tag, read back through ShadowLog.
 */
package brasaria.android.channels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import brasaria.android.Brasaria_Game;

public class Brasaria_DangLe_ChargingTest extends Brasaria_Game {

	private static List<String> DownjoyCalls() {
		return ShadowLog.getLogsForTag("Downjoy").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static void Wait100ms() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void InitReadsManifestAndSucceeds() {
		Send(1000);
		assertEquals(List.of("InitSuccess"), mResults);
		assertEquals("getInstance merchantId=YOUR_MERCHANT_ID appId=YOUR_APP_ID serverSeqNum=YOUR_SERVER_SEQ_NUM", DownjoyCalls().get(0));
	}

	@Test
	public void ResumePauseDestroyThenUnregister() {
		Send(1000);
		Send(1009);
		Send(1010);
		Send(1005);
		// Skips the first two calls logged by init; 1009, 1010 and 1005 then log resume, pause and
		// destroy in that order.
		assertEquals(List.of("resume " + mActivity, "pause", "destroy"), DownjoyCalls().subList(2, 5));
		Brasaria_DangLe_Charging.UnRegisterBroadcast(mActivity);
		// After unregistering, this second 1000 reaches no receiver, so no second InitSuccess
		// appears.
		Send(1000);
		assertEquals(List.of("InitSuccess"), mResults);
	}

	@Test
	public void LoginCancelLogsOut() {
		Send(1000);
		Send(1002);
		assertEquals(List.of("InitSuccess", "LoginCancelSuccess"), mResults);
	}

	@Test
	public void ExitAfter100ms() {
		Send(1000);
		Send(1003);
		// Exit is not reported at once; Wait100ms advances the main looper clock so that the
		// delayed callback runs.
		assertEquals(List.of("InitSuccess"), mResults);
		Wait100ms();
		assertEquals(List.of("InitSuccess", "Exit"), mResults);
	}

	@Test
	public void UserCenterClosed() {
		Send(1000);
		Send(1007);
		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("InitSuccess", "UserCenterBackOk|退出用户中心成功..."), mResults);
	}

	@Test
	public void EmptyUserNameFailsAndNoExitWhileFinishing() {
		Send(1000);
		Send(1001, "gamesign", "sign-1");
		// Confirming the login dialog with its name field left empty reports a failure.
		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("InitSuccess", "LoginFail|user name is empty"), mResults);

		// Once the activity is finishing, exit produces no callback even after the delay, which
		// leaves only the two earlier results.
		mActivity.finish();
		Send(1003);
		Wait100ms();
		assertEquals(2, mResults.size());
	}
}
