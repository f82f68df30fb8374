package com.obdera.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the maker's network helpers. */
public class NetUtil {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context) && isWifi(context);
	}
}
