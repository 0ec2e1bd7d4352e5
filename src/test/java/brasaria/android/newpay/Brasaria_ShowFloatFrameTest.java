/*
 * Tests the float frame window. Show adds one view to the window manager at the given position and
 * size, holding a WebView that loads the float frame URL with the same encrypted jsonStr and dk
 * pair that RequestServer posts. The WebView client decides for each link whether to hand it to
 * another app, load it in place or close the frame. A load error or the close button removes the
 * window.
 */
package brasaria.android.newpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import brasaria.android.server.Brasaria_SdkServer;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_ShowFloatFrameTest {
	private Activity mActivity;
	private ShadowWindowManagerImpl mWindowManager;
	/**
	 * One frame object serves the whole test, so the same object is shown again after it has been
	 * closed.
	 */
	private final Brasaria_ShowFloatFrame mFloatFrame = new Brasaria_ShowFloatFrame();

	@Before
	public void SetUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric's window manager shadow records the views added as windows.
		mWindowManager = Shadow.extract(mActivity.getSystemService(Activity.WINDOW_SERVICE));
	}

	private List<View> Windows() {
		return mWindowManager.getViews();
	}

	private View Show() {
		int before = Windows().size();
		mFloatFrame.Show(mActivity, 10, 20, 300, 400);
		// Each Show must add exactly one window; the new one sits at the index equal to the old
		// count.
		assertEquals(before + 1, Windows().size());
		return Windows().get(before);
	}

	private WebView Web(View frame) {
		return frame.findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_float_webview", "id"));
	}

	@Test
	public void ShowLoadsEncryptedRequestAndCloses() throws Exception {
		View frame = Show();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) frame.getLayoutParams();
		assertEquals(10, lp.x);
		assertEquals(20, lp.y);
		assertEquals(300, lp.width);
		assertEquals(400, lp.height);

		// With its query removed, the URL must equal the brasaria_floatframe_url string.
		Uri url = Uri.parse(shadowOf(Web(frame)).getLastLoadedUrl());
		assertEquals(mActivity.getString(Brasaria_GetResId.GetId(mActivity, "brasaria_floatframe_url", "string")),
				url.buildUpon().clearQuery().build().toString());
		assertEquals(Brasaria_Statics.SecretDK, url.getQueryParameter("dk"));
		// jsonStr is decrypted with the shared key to check the request: interface 0019, with
		// width and height sent as strings.
		JSONObject request = new JSONObject(Brasaria_SdkServer.Decrypt(url.getQueryParameter("jsonStr"), Brasaria_Statics.SecretKey));
		assertEquals("0019", request.getString("interfaceId"));
		assertEquals("300", request.getString("width"));
		assertEquals("400", request.getString("height"));

		frame.findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_float_button_close", "id")).performClick();
		assertFalse(Windows().contains(frame));
	}

	@Test
	public void LinksAndLoadErrors() {
		View frame = Show();
		WebView web = Web(frame);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A true return means the WebView does not load this link itself; the link is started as
		// an ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/pay?s=do"));
		Intent view = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/pay?s=do", view.getDataString());

		// Other links load inside the same WebView and leave the frame open.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		assertTrue(Windows().contains(frame));

		// A newtab: link closes the frame.
		client.shouldOverrideUrlLoading(web, "newtab:http://127.0.0.1/other");
		assertFalse(Windows().contains(frame));

		// shown again by the same frame object after it was closed: the error still removes it
		View second = Show();
		shadowOf(Web(second)).getWebViewClient().onReceivedError(Web(second), -2, "host lookup", "http://127.0.0.1/");
		assertFalse(Windows().contains(second));
	}
}
