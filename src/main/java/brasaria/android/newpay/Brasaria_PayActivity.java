/*
 * Pay screen that places an order. onCreate stores the screen and the pbid extra in shared
 * statics, listens for channel broadcasts and starts a worker thread. That thread requests the
 * order, then broadcasts action 1004 on success or 18 with the error text. The receiver closes the
 * screen on 25 or 18 after showing the msg extra.
 */
package brasaria.android.newpay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

import tools.android.logs.Logs;

public class Brasaria_PayActivity extends Activity {
	private static Brasaria_PayActivity mActivityPay;	//当前的支付界面

	public static Brasaria_PayActivity GetActivityPay(){
		return mActivityPay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityPay = this;
		Brasaria_Statics.PbId = getIntent().getStringExtra("pbid");
		registerReceiver(mReceiver, new IntentFilter(Brasaria_Statics.ACTION_SEND_CHANNEL));
		new Thread(Run_Order).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// Cleared only while it still points at this screen, so a newer pay screen that has
		// replaced it keeps its entry.
		if(mActivityPay == this){
			mActivityPay = null;
		}
		super.onDestroy();
	}

	/**
	 * 下单线程：向SDK服务器请求订单，解析后发起当乐支付
	 */
	private Runnable Run_Order = new Runnable(){
		@Override
		public void run() {
			try {
				JSONObject j = new JSONObject();
				j.put("interfaceId", "0002");
				j.put("pbid", Brasaria_Statics.PbId);
				j.put("productname", getIntent().getStringExtra("productname"));
				j.put("price", getIntent().getStringExtra("price"));
				// Resolve_Order throws on a non-zero result, so 1004 goes out only after SSID and
				// the item are stored.
				Brasaria_Resolve_Protocol.Resolve_Order(Brasaria_Statics.RequestServer(Brasaria_PayActivity.this, j));
				Brasaria_Statics.SendIntent(Brasaria_PayActivity.this, 1004, null, null);
			} catch (Exception e) {
				Logs.i("info", "Run_Order error == " + e);
				// String.valueOf turns a null message into the text "null"; this activity's own
				// receiver picks up the 18, shows the text and finishes.
				Brasaria_Statics.SendIntent(Brasaria_PayActivity.this, 18, new String[]{"msg"},
						new String[]{String.valueOf(e.getMessage())});
			}
		}
	};

	/**
	 * 支付结果：25成功，18失败，提示后关闭界面
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without an action extra reads as 0 and is ignored, as is every other
			// action.
			int action = intent.getIntExtra("action", 0);
			if(action == 25 || action == 18){
				Toast.makeText(Brasaria_PayActivity.this, intent.getStringExtra("msg"), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
}
