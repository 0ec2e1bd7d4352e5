/*
 * Parses the order reply into shared statics: the order number goes into Brasaria_Statics.SSID,
 * and the price and product name go into mDangLe_Item for the later payment steps.
 */
package brasaria.android.newpay;

import org.json.JSONException;
import org.json.JSONObject;

public class Brasaria_Resolve_Protocol {
	public static Brasaria_DangLe_Item mDangLe_Item;	//当乐的商品信息

	/**
	 * 解析服务器的下单应答：订单号SSID及当乐商品
	 */
	public static void Resolve_Order(String reply) throws JSONException {
		JSONObject j = new JSONObject(reply);
		// A missing result counts as -1 and throws, with the server's message as the exception
		// text.
		if(j.optInt("result", -1) != 0){
			throw new JSONException(j.optString("message"));
		}
		Brasaria_Statics.SSID = j.getString("SSID");
		mDangLe_Item = new Brasaria_DangLe_Item(j.getString("DL_PRICE_OTHER"), j.getString("DL_PRODUCT_NAME"));
	}

	public static class Brasaria_DangLe_Item {
		private String DL_PRICE_OTHER;		//价格
		private String DL_PRODUCT_NAME;		//商品名称

		public Brasaria_DangLe_Item(String price, String productName){
			DL_PRICE_OTHER = price;
			DL_PRODUCT_NAME = productName;
		}

		public String Get_DL_PRICE_OTHER(){
			return DL_PRICE_OTHER;
		}

		public String Get_DL_PRODUCT_NAME(){
			return DL_PRODUCT_NAME;
		}
	}
}
