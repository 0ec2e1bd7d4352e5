/*
 * Tests the pay screen against the local SDK server, which echoes the price and product name into
 * the order reply: confirming, cancelling, and a zero price.
 */
package brasaria.android.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import brasaria.android.Brasaria_Game;

public class Brasaria_PayActivityTest extends Brasaria_Game {

	/** Inits the channel and starts the pay screen for the product p100 "Gems" at price. */
	private Brasaria_PayActivity StartPay(String price) throws Exception {
		Send(1000);
		Intent intent = new Intent(mActivity, Brasaria_PayActivity.class)
				.putExtra("pbid", "p100").putExtra("productname", "Gems").putExtra("price", price);
		return Robolectric.buildActivity(Brasaria_PayActivity.class, intent).setup().get();
	}

	@Test
	public void PaySucceeds() throws Exception {
		StartServer();
		Brasaria_PayActivity pay = StartPay("6");
		WaitFor(() -> Latest() != null);
		assertEquals("Gems", shadowOf(Latest()).getTitle().toString());
		// The price string 6 is shown as a number, 6.0.
		assertEquals("Price: 6.0", shadowOf(Latest()).getMessage().toString());

		Press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("下单成功，请稍后查收支付结果，不要退出游戏！（网络延迟1-10分钟）", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// IsGoCW is false again once the screen has closed.
		assertFalse(Brasaria_Statics.IsGoCW);
	}

	@Test
	public void CancelReportsOrderAndZeroPriceIsRefused() throws Exception {
		StartServer();
		Brasaria_PayActivity pay = StartPay("6");
		WaitFor(() -> Latest() != null);
		Press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pay.isFinishing());
		assertFalse(Brasaria_Statics.SSID.isEmpty());
		// Cancelling reports the order's SSID and the pbid through ChargFail.
		assertEquals(List.of("InitSuccess", "ChargFail|" + Brasaria_Statics.SSID + "|p100"), mResults);

		// The server accepts price 0; the refusal comes after the order reply, as a toast, and the
		// screen closes.
		Brasaria_PayActivity free = StartPay("0");
		WaitFor(free::isFinishing);
		assertTrue(free.isFinishing());
		assertEquals("price must be above zero: 0.0", ShadowToast.getTextOfLatestToast());
	}
}
