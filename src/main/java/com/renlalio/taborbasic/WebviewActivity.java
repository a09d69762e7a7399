/*
 * Fallback screen for a single page. A WebView built in code is the whole content view, and it
 * loads the URL passed as the intent's data.
 */
package com.renlalio.taborbasic;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that loads the URL given as the intent's data.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Pages and their links stay in this WebView.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The intent must carry data. WebviewFallback sets the URI there when it starts this
		// screen.
		webView.loadUrl(getIntent().getDataString());
	}

}
