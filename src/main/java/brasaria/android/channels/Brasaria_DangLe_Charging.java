/*
 * Connects a broadcast-based channel protocol to the Downjoy SDK. A receiver, registered with a
 * context and an activity, reads an integer "action" extra and sends it to static handlers for
 * init, login, logout, exit, payment, the user center, lifecycle events and teardown. All handlers
 * share static state: the Downjoy instance and login verifier that Init creates, the context and
 * activity stored at registration, and the game sign saved by Login. RegisterBroadcast must run
 * before action 1000, and Init must run before the login, pay, logout, exit and user-center
 * handlers, because those use mDownjoy without a null check. Outcomes go back through listener
 * fields and helpers in Brasaria_Statics.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;

import java.util.HashMap;

import brasaria.android.https.Brasaria_LoginAuth;
import brasaria.android.newpay.Brasaria_PayActivity;
import brasaria.android.newpay.Brasaria_Resolve_Protocol;
import brasaria.android.newpay.Brasaria_Statics;

import tools.android.logs.Logs;

public class Brasaria_DangLe_Charging {
/**
 * Stays null until Init runs; only Destroyed, onResume and onPause check it for null.
 */
private static Downjoy mDownjoy;				// downjoy实例
private static Brasaria_LoginAuth mLoginAuth;	//登录验证的类
/**
 * Written by Login and read later on the verification thread, so a second Login before that thread
 * runs replaces the sign it sends.
 */
private static String GameSign;					//游戏签名
private static Context mContext;				//上下文
static Activity mActivity;
/**
 * Passed to Brasaria_LoginAuth as the user platform category for verification.
 */
private static final String userPlatformId = "0166"; // 用户平台类别：0166


/**
 * 注册广播
 */
public static void RegisterBroadcast(Context context, Activity act){
	// Stored statically because every handler reached through the receiver uses this context and
	// activity instead of the broadcast's own context.
	mContext = context;
	mActivity = act;
	IntentFilter intent = new IntentFilter();
	intent.addAction(Brasaria_Statics.ACTION_SEND_CHANNEL);
	context.registerReceiver(mBroadcastReceiver_other, intent);
	Logs.i("info" ,"dangle RegisterBroadcast is ok");
}

/**
 * 注销广播
 */
public static void UnRegisterBroadcast(Context context){
	// Android throws IllegalArgumentException if this single static receiver is not currently
	// registered on the given context, for example when this is called twice.
	context.unregisterReceiver(mBroadcastReceiver_other);
	Logs.i("info" ,"dangle UnRegisterBroadcast is ok");
}

/**
 * 处理接收到的广播
 */
private static BroadcastReceiver mBroadcastReceiver_other = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only ACTION_SEND_CHANNEL broadcasts are acted on; a missing "action" extra defaults to
		// 0, which matches no case and is ignored.
		if(intent.getAction().equals(Brasaria_Statics.ACTION_SEND_CHANNEL)){
			int action = intent.getIntExtra("action", 0);
			// Codes 1000 to 1010 select a handler; 1006 only logs, and 1008 has no case, so both
			// do nothing.
			switch(action){
			case 1000:
				Logs.i("info", "Brasaria_StartPay.Action_InitSDK==dangle");
				Init();
				break;
			case 1001:
			{
				Logs.i("info", "Brasaria_StartPay.Action_Login==dangle");
				String gamesign = intent.getStringExtra("gamesign");
				Logs.i("info", "Action_Login==dangle  gamesign = " + gamesign);
				Login(gamesign);
			}
				break;
			case 1002:
				Logs.i("info", "Brasaria_StartPay.Action_LoginCancel==dangle");
				Logout();
				break;
			case 1003:
				Logs.i("info", "Brasaria_StartPay.Action_Exit==dangle");
				Exit();
				break;
			case 1004:
				Logs.i("info", "Brasaria_StartPay.Action_Charging==dangle");
				Pay();
				break;
			case 1005:
				Logs.i("info", "Brasaria_StartPay.Action_Destroyed==dangle");
				Destroyed();
				break;
			case 1006:
				Logs.i("info", "Brasaria_StartPay.Action_SwitchAccount==dangle");
				break;
			case 1007:
				Logs.i("info", "Brasaria_StartPay.Action_UserCenter==dangle");
				GoUserCenter();
				break;
			case 1009:
				Logs.i("info", "Brasaria_StartPay.Action_onResume==dangle");
				onResume();
				break;
			case 1010:
				Logs.i("info", "Brasaria_StartPay.Action_onPause==dangle");
				onPause();
				break;
			}
		}
	}
};

/**
 * 验证线程操作
 */
private static Runnable Run_LoginCheck = new Runnable(){
	@Override
	public void run() {
		Logs.i("info", "Run_LoginCheck  gamesign == " + GameSign);
		// Runs on its own thread so the network verification stays off the caller's thread; its
		// listener, set up in Init, closes the progress dialog.
		mLoginAuth.start(GameSign);
	}
};

/**
 * 初始化sdk，并且监听登录
 */
private static void Init(){
	ApplicationInfo appInfo = null;
	try {
		appInfo = mContext.getPackageManager()
				.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	// The four Downjoy credentials come from the application meta-data in the manifest; an absent
	// key gives null.
	String MerchantId = appInfo.metaData.getString("MerchantId");
	String AppId = appInfo.metaData.getString("AppId");
	String ServerSeqNum = appInfo.metaData.getString("ServerSeqNum");
	String AppKey = appInfo.metaData.getString("AppKey");
	Logs.i("info" ,"MerchantId == " + MerchantId +", AppId == " + AppId +", ServerSeqNum == " + ServerSeqNum);
	 // 初始化downjoy实例
    mDownjoy = Downjoy.getInstance(mContext, MerchantId, AppId, ServerSeqNum, AppKey);
    // Makes the SDK show its floating icon once a user has logged in.
    mDownjoy.showDownjoyIconAfterLogined(true);
    
	//登录验证的类
	mLoginAuth = new Brasaria_LoginAuth(mContext, userPlatformId, new Brasaria_LoginAuth.OnCompleteListener() {
		@Override
		public void onComplete_Success(String brasaria_token, String message, String userinfo) {
			Logs.i("info" ,"onComplete_Success:  message = " + message + ", userinfo = " + userinfo);
			Brasaria_Statics.StopProgress();
			Brasaria_Statics.mLoginResult.Brasaria_LoginSuccess(brasaria_token, message, userinfo);
		}
		@Override
		public void onComplete_Fail(String message) {
			Logs.i("info" ,"onComplete_Fail:  message = " + message);
			Brasaria_Statics.StopProgress();
			Brasaria_Statics.mLoginResult.Brasaria_LoginFail(message);
		}
	});
	// Success is reported as soon as the objects are built; no SDK callback is awaited first.
	Brasaria_Statics.mInitResult.InitSuccess();
}

/**
 * 释放资源
 */
private static void Destroyed(){
	// mDownjoy is destroyed but not cleared, so onResume and onPause still reach it; mContext and
	// mActivity are cleared, so other handlers need RegisterBroadcast to run again first.
	if(mDownjoy != null){
		mDownjoy.destroy();
	}
	mLoginAuth = null;
	mContext = null;
	mActivity = null;
}

/**
 * 登录
 * @param gamesign
 */
private static void Login(String gamesign){
	Logs.i("info", "dangle Login  gamesign = " + gamesign);
	GameSign = gamesign;
	// On success, the SDK session values are copied into a new map that replaces any earlier
	// Brasaria_Statics.mHashMap_Login, and verification then starts.
	mDownjoy.openLoginDialog(mContext, new CallbackListener() {
        @Override
        public void onLoginSuccess(Bundle bundle) {
            // 界面登陆成功回调
            String mid = bundle.getString("dj_mid");
            String username = bundle.getString("dj_username");
            String nickname = bundle.getString("dj_nickname");
            String token = bundle.getString("dj_token");
            Logs.i("info", "mid:" + mid + "\nusername:" + username
                    + "\nnickname:" + nickname);
            
            Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
            Brasaria_Statics.mHashMap_Login.put("mid", mid);
            Brasaria_Statics.mHashMap_Login.put("token", token);
            Brasaria_Statics.mHashMap_Login.put("username", username);
            Brasaria_Statics.mHashMap_Login.put("nickname", nickname);
            
            // Message 121 goes through mHandler so the progress dialog opens on the handler's
            // thread, while Run_LoginCheck runs on a new worker thread.
            Message msg = new Message();
    		msg.what = 121;
    		mHandler.sendMessage(msg);
    		new Thread(Run_LoginCheck).start();
        }

        @Override
        public void onLoginError(DownjoyError error) {
            // 界面登陆失败回调
            int errorCode = error.getMErrorCode();
            String errorMsg = error.getMErrorMessage();
            Logs.i("info", "onLoginError:" + errorCode + "|" + errorMsg);
            // Dialog failures go straight to the login-fail listener, since no progress dialog has
            // been started yet.
            Brasaria_Statics.mLoginResult.Brasaria_LoginFail(errorMsg);
        }

        @Override
        public void onError(Error error) {
            // 登录过程中出错回调
            String errorMessage = error.getMessage();
            Logs.i("info", "onError:" + errorMessage);
            Brasaria_Statics.mLoginResult.Brasaria_LoginFail(errorMessage);
        }
    });
}

/**
 * 用户中心
 */
private static void GoUserCenter(){
	// Every callback checks mUserCenterBackResult first, so with no listener set, closing or
	// failing the user center reports nothing.
	mDownjoy.openMemberCenterDialog(mContext, new CallbackListener(){
        @Override
        public void onMemberCenterBack() {
            //退出用户中心时回调
        	if(Brasaria_Statics.mUserCenterBackResult != null)
        		Brasaria_Statics.mUserCenterBackResult.UserCenterBackOk("退出用户中心成功...");
        }

		@Override
		public void onMemberCenterError(DownjoyError error) {
			String errormsg = error.getMErrorMessage();
			if(Brasaria_Statics.mUserCenterBackResult != null)
				Brasaria_Statics.mUserCenterBackResult.UserCenterBackFail(errormsg);
		}

		@Override
		public void onError(Error error) {
			String errormsg = error.getMessage();
			if(Brasaria_Statics.mUserCenterBackResult != null)
				Brasaria_Statics.mUserCenterBackResult.UserCenterBackFail(errormsg);
		}
    });
}

/**
 * 支付
 */
private static void Pay(){
	// The price text of the parsed DangLe item becomes a float; for example, "6.00" gives 6.0f,
	// while non-numeric text throws NumberFormatException before the dialog opens.
	float price = Float.parseFloat(Brasaria_Resolve_Protocol.mDangLe_Item.Get_DL_PRICE_OTHER());
	String productName = Brasaria_Resolve_Protocol.mDangLe_Item.Get_DL_PRODUCT_NAME();
	Logs.i("info", "price == " + price + ", productName == " + productName);
	
	// The dialog is anchored on the pay activity rather than mContext, and Brasaria_Statics.SSID
	// is passed along with the price and product name.
	mDownjoy.openPaymentDialog(Brasaria_PayActivity.GetActivityPay(), price, productName, Brasaria_Statics.SSID, new CallbackListener(){
        @Override
        public void onPaymentSuccess(String orderNo) {
        	Brasaria_Statics.IsGoCW = false;
            // 支付成功时回调
            Logs.i("info", "orderNo == " + orderNo);
            // A successful order sends intent type 25 with a message telling the user the payment
            // result may arrive later.
            Brasaria_Statics.SendIntent(mContext, 25, new String[]{"msg"}, 
            		new String[]{"下单成功，请稍后查收支付结果，不要退出游戏！（网络延迟1-10分钟）"});
        }

        @Override
        public void onPaymentError(DownjoyError error, String orderNo) {
            // 支付过程中出现错误时回调
            int errorCode = error.getMErrorCode();
            String errorMsg = error.getMErrorMessage();
            Brasaria_Statics.IsGoCW = false;
            Logs.i("info", "errorCode == " + errorCode + ", errorMsg == " + errorMsg);
            // Error code 103 closes the pay activity and reports a charge failure with SSID and
            // PbId; any other code sends intent type 18 carrying the SDK's message.
            if(errorCode == 103){
            	//关闭支付界面
            	Brasaria_PayActivity.GetActivityPay().finish();
            	
            	if(Brasaria_Statics.mChargingResult != null)
                	Brasaria_Statics.mChargingResult.Brasaria_ChargFail(Brasaria_Statics.SSID, Brasaria_Statics.PbId);
            }else{
            	Brasaria_Statics.SendIntent(mContext, 18, new String[]{"msg"}, 
        				new String[]{errorMsg});
            }
         }

        @Override
        public void onError(Error error) {
            // 支付过程中出现错误时回调
        	String errormsg = error.getMessage();
        	Brasaria_Statics.IsGoCW = false;
        	Brasaria_Statics.SendIntent(mContext, 18, new String[]{"msg"}, 
    				new String[]{errormsg});
        }
    });
	// Marks a payment as in progress once the dialog call returns; each of the three callbacks
	// resets the flag to false.
	Brasaria_Statics.IsGoCW = true;
}

/**
 * 退出
 */
private static void Exit(){
	// Exit and Logout make the same SDK logout call, but Exit reports to mExitResult and Logout to
	// mLoginCancel; errors in both are only logged.
	mDownjoy.logout(mContext, new CallbackListener(){
        @Override
        public void onLogoutSuccess() {
        	//onLogoutSuccess()被回调时，返回值即为退出成功
        	Logs.i("info", "DangLe onLogoutSuccess");
        	// new Handler() binds to the Looper of the thread running this callback. After a 100
        	// ms delay, the exit listener is called only if the activity is not finishing and the
        	// listener is set.
        	new Handler().postDelayed(new Runnable(){
    			@Override
    			public void run() {
    				if(!mActivity.isFinishing() && Brasaria_Statics.mExitResult != null)
    					Brasaria_Statics.mExitResult.Brasaria_Exit();
    			}
        	}, 100);
        }

        @Override
        public void onLogoutError(DownjoyError error) {
            //logout()方法抛出异常时
        	int errorCode = error.getMErrorCode();
            String errorMsg = error.getMErrorMessage();
            Logs.i("info", "errorCode == " + errorCode + ", errorMsg == " + errorMsg);
        }

        @Override
        public void onError(Error error) {
            //logout()方法错误的异常情况
        	String errormsg = error.getMessage();
        	Logs.i("info", "errormsg == " + errormsg);
        }
    });
}

/**
 * Forwards the resume event to the SDK with the registered activity; a call before Init is ignored
 * because of the null check.
 */
private static void onResume(){
	if(mDownjoy != null){
		mDownjoy.resume(mActivity);
	}
}

private static void onPause(){
	if(mDownjoy != null){
		mDownjoy.pause();
	}
}

/**
 * 消息序列
 */
private static Handler mHandler = new Handler(){
	public void handleMessage(Message msg){
		switch(msg.what){
		//开始跑马灯
		case 121:
			// 121 is the only message handled: it shows a progress dialog that is not cancelable
			// and stays open until a verifier callback stops it.
			Brasaria_Statics.StartProgress(mContext, "", "登陆验证中...", false);
			break;
		}
	}
};

/**
 * 登出
 */
private static void Logout(){
	mDownjoy.logout(mContext, new CallbackListener(){
        @Override
        public void onLogoutSuccess() {
        	//onLogoutSuccess()被回调时，返回值即为成功
        	Brasaria_Statics.mLoginCancel.Brasaria_LoginCancelSuccess();
        }

        @Override
        public void onLogoutError(DownjoyError error) {
            //logout()方法抛出异常时
        	String errorMsg = error.getMErrorMessage();
            Logs.i("info", "Logout  onLogoutError == " + errorMsg);
        }

        @Override
        public void onError(Error error) {
            //logout()方法错误的异常情况
        	Logs.i("info", "Logout  onError == " + error.getMessage());
        }
    });
}
}
