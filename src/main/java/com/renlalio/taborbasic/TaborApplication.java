/*
 * Creates one shared AppPreferences at process start and exposes it statically to activities.
 */
package com.renlalio.taborbasic;

import android.app.Application;

public class TaborApplication extends Application {

	private static AppPreferences sAppPreferences;

	public static AppPreferences getAppPreferences() {
		return sAppPreferences;
	}

	public static String getProPackage(){
		return "com.renlalio.taborbasic";
	}

	@Override
	public void onCreate() {
		// Built before super.onCreate runs; getAppPreferences returns null until this point.
		sAppPreferences = new AppPreferences(this);
		super.onCreate();
	}

}
