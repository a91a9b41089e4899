/*
 * Shows the About screen: a WebView loading a bundled HTML page from the app's assets, with its
 * vertical scrollbar hidden.
 */
package com.galvenor.womenprotection;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class More extends ActionBarActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#002e46")));
		getSupportActionBar().setTitle("About");
		
		setContentView(R.layout.more);
		
		WebView webView = (WebView) findViewById(R.id.webData);
		webView.setVerticalScrollBarEnabled(false);
		// The android_asset path maps to the app's assets folder, so the page loads without a
		// network connection.
		webView.loadUrl("file:///android_asset/moredata.html");
	}
}
