/*
 * Fallback for openCustomTab when no browser offers Custom Tabs. It starts WebviewActivity with
 * the URI as the intent's data.
 */
package com.renlalio.taborbasic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the URL in the app's own WebView screen.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

	@Override
	public void openUri(Activity activity, Uri uri) {
		activity.startActivity(new Intent(activity, WebviewActivity.class).setData(uri));
	}

}
