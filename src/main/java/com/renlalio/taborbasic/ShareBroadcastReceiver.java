/*
 * Turns the page URL that a Custom Tab's Share item delivers into a plain-text ACTION_SEND,
 * offered through a chooser.
 */
package com.renlalio.taborbasic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Custom Tab's Share item: the browser sends the page's URL as the intent's data.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getDataString();
		// With no data there is nothing to share, so the broadcast is ignored.
		if (url == null) {
			return;
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.label_action_share));
		// A receiver's context is not an activity, and Android refuses to start an activity from
		// such a context without NEW_TASK.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

}
