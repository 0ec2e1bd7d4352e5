/*
 * Verifies a login with the SDK server: start copies Brasaria_Statics.mHashMap_Login into a JSON
 * request for interface 0001 and adds the platform id and the game sign. It then posts the request
 * through Brasaria_Statics.RequestServer and reports exactly one listener call per start.
 */
package brasaria.android.https;

import android.content.Context;

import org.json.JSONObject;

import brasaria.android.newpay.Brasaria_Statics;

import tools.android.logs.Logs;

public class Brasaria_LoginAuth {
	private Context mContext;
	private String mUserPlatformId;				//用户平台类别
	private OnCompleteListener mListener;		//验证结果

	public interface OnCompleteListener {
		void onComplete_Success(String brasaria_token, String message, String userinfo);
		void onComplete_Fail(String message);
	}

	public Brasaria_LoginAuth(Context context, String userPlatformId, OnCompleteListener listener){
		mContext = context;
		mUserPlatformId = userPlatformId;
		mListener = listener;
	}

	/**
	 * 向SDK服务器验证登录信息（同步，在调用者的线程中执行）
	 * @param gamesign
	 */
	public void start(String gamesign){
		JSONObject r;
		// Any exception while building, sending or parsing ends in onComplete_Fail with its
		// message and no success call; a refused connection is one example.
		try {
			JSONObject j = new JSONObject(Brasaria_Statics.mHashMap_Login);
			j.put("interfaceId", "0001");
			j.put("userPlatformId", mUserPlatformId);
			j.put("gamesign", gamesign);
			r = new JSONObject(Brasaria_Statics.RequestServer(mContext, j));
		} catch (Exception e) {
			Logs.i("info", "Brasaria_LoginAuth start error == " + e);
			mListener.onComplete_Fail(e.getMessage());
			return;
		}
		// A missing result counts as -1, so only an explicit 0 is a success; any missing field
		// reaches the listener as an empty string.
		if(r.optInt("result", -1) == 0){
			mListener.onComplete_Success(r.optString("brasaria_token"), r.optString("message"), r.optString("userinfo"));
		}else{
			mListener.onComplete_Fail(r.optString("message"));
		}
	}
}
