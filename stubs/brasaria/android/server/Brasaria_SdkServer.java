/*
 * Stand-in for the SDK server (the product's own back end, which cannot be had here): a small HTTP
 * server on 127.0.0.1. A request is "jsonStr=<hex of the DES-encrypted JSON>&dk=<key id>", as
 * Brasaria_Statics.RequestServer sends it; the reply is plain JSON with "result" 0 (done) or 1 and a
 * "message". Interfaces: 0001 verifies a login (a token is required) and gives a token and userinfo
 * made from the request; 0002 makes an order: a new SSID, the DangLe price and product name.
 */
package brasaria.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Brasaria_SdkServer implements HttpHandler {
	private final String mKey;
	private final AtomicLong mOrders = new AtomicLong(System.currentTimeMillis());
	private HttpServer mServer;

	public Brasaria_SdkServer(String key) {
		mKey = key;
	}

	public void Start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public void Stop() {
		mServer.stop(0);
	}

	/** Decrypts a jsonStr made by DK_CreateSecret.EncryptByDESFromStringKey. */
	public static String Decrypt(String hex, String key) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return new String(cipher.doFinal(data), "UTF-8");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			JSONObject out = new JSONObject();
			String jsonStr = "";
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				if (pair.startsWith("jsonStr=")) {
					jsonStr = URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
			JSONObject j = new JSONObject(Decrypt(jsonStr, mKey));
			String id = j.optString("interfaceId");
			if (id.equals("0001") && j.optString("token").isEmpty()) {
				out.put("result", 1).put("message", "login refused: no token");
			} else if (id.equals("0001")) {
				JSONObject user = new JSONObject().put("mid", j.optString("mid")).put("username", j.optString("username"))
						.put("nickname", j.optString("nickname")).put("userPlatformId", j.optString("userPlatformId"));
				out.put("result", 0).put("message", "login verified").put("brasaria_token", UUID.randomUUID().toString())
						.put("userinfo", user.toString());
			} else if (id.equals("0002")) {
				out.put("result", 0).put("message", "order made").put("SSID", String.valueOf(mOrders.incrementAndGet()))
						.put("DL_PRICE_OTHER", j.getString("price")).put("DL_PRODUCT_NAME", j.getString("productname"));
			} else {
				out.put("result", 1).put("message", "unknown interfaceId: " + id);
			}
			reply = out.toString();
		} catch (Exception e) {
			reply = "{\"result\":1,\"message\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
		}
		byte[] b = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, b.length);
		OutputStream os = exchange.getResponseBody();
		os.write(b);
		os.close();
	}
}
