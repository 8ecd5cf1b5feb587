/*
 * Shows the license text from AssetsHelper.getLicenses as HTML in the about layout's WebView.
 */
package com.evvilin.colorize.hd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.evvilin.colorize.hd.R;
import com.evvilin.core.AssetsHelper;

public class OpenSourceLicenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		WebView webView = (WebView) findViewById(R.id.webkitWebView);
		// With a null base URL, relative links in the HTML have nothing to resolve against.
		webView.loadDataWithBaseURL(null, AssetsHelper.getLicenses(this), "text/html", "UTF-8", null);
	}
}
