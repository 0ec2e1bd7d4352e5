/*
 * Thin wrapper that writes info-level messages to the Android log.
 */
package tools.android.logs;

import android.util.Log;

public class Logs {

	/**
	 * 打印info日志
	 */
	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}
}
