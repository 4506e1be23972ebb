/*
 * Stand-in for Umeng analytics' MobclickAgent, not the real library: it sends nothing, it
 * only logs the events.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void enableEncrypt(boolean enable) {
		Log.d(TAG, "enableEncrypt " + enable);
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}
}
