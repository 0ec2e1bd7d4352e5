/*
 * Tests the HTTP client against an embedded JDK HttpServer that echoes back the method, path, two
 * headers, the cookie and the body as text, so each expectation shows what the client sent. The
 * tests cover a GET and a POST that follows a redirect and carries the cookie set there. They also
 * cover switching back to GET and sending through a proxy with the target host in a header.
 */
package brasaria.android.https;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_ClientProxy_DkTest {
	private HttpServer mServer;
	private String mBase;

	/** Echoes the request; /moved redirects to /echo with a cookie, /missing answers 404. */
	@Before
	public void StartServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into mBase.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().add("Location", mBase + "/echo");
				exchange.getResponseHeaders().add("Set-Cookie", "visit=1");
				// -1 means the response has no body.
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
				return;
			}
			byte[] b = (exchange.getRequestMethod() + " " + path
					+ " X-Test=" + exchange.getRequestHeaders().getFirst("X-Test")
					+ " X-Online-Host=" + exchange.getRequestHeaders().getFirst("X-Online-Host")
					+ " Cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
					+ " body=" + new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, b.length);
			OutputStream os = exchange.getResponseBody();
			os.write(b);
			os.close();
		});
		mServer.start();
	}

	@After
	public void StopServer() {
		mServer.stop(0);
	}

	@Test
	public void GetPostRedirectAndCookie() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk(mBase + "/echo");
		client.setHeader("X-Test", "a");
		// No post value is set yet, so the request is a GET with an empty body.
		assertEquals("GET /echo X-Test=a X-Online-Host=null Cookie=null body=", new String(client.call()));

		client.update(mBase + "/moved");
		client.setPostValue("k=v".getBytes());
		// The POST body and the X-Test header survive the redirect from /moved, and the cookie set
		// with the 302 is sent to /echo; the state then holds the final 200.
		assertEquals("POST /echo X-Test=a X-Online-Host=null Cookie=visit=1 body=k=v", new String(client.call()));
		assertEquals("200", client.GetState()[0]);

		client.update(mBase + "/echo");
		client.SetGet();
		// After update and SetGet the earlier cookie is no longer sent, while the X-Test header
		// still is.
		assertEquals("GET /echo X-Test=a X-Online-Host=null Cookie=null body=", new String(client.call()));
	}

	@Test
	public void ProxyModeAndErrorState() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk("http://game.invalid/missing");
		client.setProxy("127.0.0.1", mServer.getAddress().getPort());
		// In proxy mode the request goes to the local server, and the original host travels in
		// X-Online-Host.
		assertEquals("GET /missing X-Test=null X-Online-Host=game.invalid Cookie=null body=", new String(client.call()));
		assertEquals("404", client.GetState()[0]);
		// The second state entry is the first word of the 404 reason phrase.
		assertEquals("Not", client.GetState()[1]);
	}
}
