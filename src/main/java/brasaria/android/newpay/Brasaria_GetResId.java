/*
 * Looks up a resource id by name and type in the app's own package; getIdentifier returns 0 when
 * no such resource exists.
 */
package brasaria.android.newpay;

import android.content.Context;

public class Brasaria_GetResId {

	/**
	 * 按名称和类型取资源id（游戏包内的资源）
	 */
	public static int GetId(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
