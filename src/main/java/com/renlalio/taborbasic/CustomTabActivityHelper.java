/*
 * Opens URLs in a Custom Tab of the browser that CustomTabsClient.getPackageName picks, and passes
 * them to a fallback when no browser qualifies. It also keeps at most one service connection per
 * instance, which it uses to warm that browser up. bindCustomTabsService and
 * unbindCustomTabsService pair up on the same activity. The connection is stored only when binding
 * succeeds, and unbinding clears it so that a later bind works again.
 */
package com.renlalio.taborbasic;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;

public class CustomTabActivityHelper {

	private CustomTabsServiceConnection mConnection;

	/**
	 * Opens the URL when no installed browser provides Custom Tabs.
	 */
	public interface CustomTabFallback {
		void openUri(Activity activity, Uri uri);
	}

	public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
			CustomTabFallback fallback) {
		String packageName = CustomTabsClient.getPackageName(activity, null);
		if (packageName == null) {
			fallback.openUri(activity, uri);
		} else {
			// Pins the intent to the browser that was found, so the system neither shows a chooser
			// nor hands the URL to a browser without Custom Tabs.
			customTabsIntent.intent.setPackage(packageName);
			customTabsIntent.launchUrl(activity, uri);
		}
	}

	public void bindCustomTabsService(Activity activity) {
		// Already bound: a second bind would leave the first connection without a matching unbind.
		if (mConnection != null) {
			return;
		}
		String packageName = CustomTabsClient.getPackageName(activity, null);
		if (packageName == null) {
			return;
		}
		CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
				// Asks the browser to preload itself so the first tab opens sooner; 0 passes no
				// flags.
				client.warmup(0L);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// When binding fails, mConnection stays null, so a later unbind does nothing and a later
		// bind may try again.
		if (CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
			mConnection = connection;
		}
	}

	public void unbindCustomTabsService(Activity activity) {
		if (mConnection != null) {
			activity.unbindService(mConnection);
			mConnection = null;
		}
	}

}
