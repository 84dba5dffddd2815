package com.belvatix.manage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, and whether it is wifi or mobile.
 */
public class NetUtil
{
	public static final int TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_NOT_CONNECTED = 0;
	
	public static int getConnectivityStatus(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return TYPE_NOT_CONNECTED;
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return TYPE_NOT_CONNECTED;
		
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
		// Wifi, and any other connected network (e.g. ethernet), counts as connected, not metered.
		return TYPE_WIFI;
	}

}
