/*
 * Reports whether the device has an active network that is also connected, using the context given
 * at construction.
 */
package com.galvenor.womenprotection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	Context myContext;

	public ConnectionDetector(Context context) {
		this.myContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager manager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as offline.
		return info != null && info.isConnected();
	}
}
