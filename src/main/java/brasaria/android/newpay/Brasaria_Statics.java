/*
 * Shared state and helpers of the SDK: the channel broadcast action, encryption settings, order
 * and login data, the game's result callbacks and a single tracked progress dialog. RequestServer
 * encrypts a JSON request and posts it to the server URL taken from string resources. The parts
 * talk to each other through SendIntent broadcasts that carry an int action plus string extras.
 */
package brasaria.android.newpay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

import brasaria.android.https.Brasaria_ClientProxy_Dk;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {
	public static final String ACTION_SEND_CHANNEL = "brasaria.android.action.SEND_CHANNEL";	//渠道广播
	public static String SecretKey = "YOUR_SECRET_KEY";		//DES密钥，与SDK服务器一致
	public static String SecretDK = "YOUR_SECRET_DK";		//密钥编号
	public static String SSID;								//订单号
	public static String PbId;								//商品id
	public static boolean IsGoCW;							//是否在支付界面中
	public static HashMap<String, String> mHashMap_Login;	//登录信息

	//回调，由游戏实现并赋值
	public static LoginResult mLoginResult;
	public static InitResult mInitResult;
	public static LoginCancel mLoginCancel;
	public static ExitResult mExitResult;
	public static ChargingResult mChargingResult;
	public static UserCenterBackResult mUserCenterBackResult;

	private static ProgressDialog mProgressDialog;

	public interface LoginResult {
		void Brasaria_LoginSuccess(String token, String message, String userinfo);
		void Brasaria_LoginFail(String message);
	}

	public interface InitResult {
		void InitSuccess();
	}

	public interface LoginCancel {
		void Brasaria_LoginCancelSuccess();
	}

	public interface ExitResult {
		void Brasaria_Exit();
	}

	public interface ChargingResult {
		void Brasaria_ChargFail(String SSID, String PbId);
	}

	public interface UserCenterBackResult {
		void UserCenterBackOk(String message);
		void UserCenterBackFail(String message);
	}

	/**
	 * 发送渠道广播：int型action，其余为字符串
	 */
	public static void SendIntent(Context context, int action, String[] keys, String[] values){
		Intent intent = new Intent(ACTION_SEND_CHANNEL);
		intent.putExtra("action", action);
		// keys may be null for no extras; otherwise values needs at least keys.length entries.
		// Example: action 18 with keys {"msg"} and values {"x"} yields the extras action=18 and
		// msg=x.
		for (int i = 0; keys != null && i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * 开始跑马灯
	 */
	public static void StartProgress(Context context, String title, String msg, boolean cancelable){
		// Closing the previous dialog first means only one dialog is tracked, so a second
		// StartProgress does not leave the first one showing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(context, title, msg, true, cancelable);
	}

	/**
	 * 停止跑马灯（可在任意线程调用，在主线程关闭）
	 */
	public static void StopProgress(){
		// The check and reset run later on the main thread, so a StartProgress made on the main
		// thread before this post runs is closed as well.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * 向SDK服务器发送请求：jsonStr为DES加密后的json，返回服务器的应答
	 */
	public static String RequestServer(Context context, JSONObject j) throws Exception {
		// The DES output is hex (only 0-9 and a-f), so it goes into the form body without URL
		// encoding; the reply is read as plain UTF-8 and is not decrypted.
		String d = DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), SecretKey);
		Brasaria_ClientProxy_Dk proxy = new Brasaria_ClientProxy_Dk(context.getString(
				Brasaria_GetResId.GetId(context, "brasaria_sdkserver_url", "string")));
		proxy.setHeader("Content-Type", "application/x-www-form-urlencoded");
		proxy.setPostValue(("jsonStr=" + d + "&dk=" + SecretDK).getBytes("UTF-8"));
		return new String(proxy.call(), "UTF-8");
	}
}
