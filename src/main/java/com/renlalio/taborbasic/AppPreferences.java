/*
 * Wraps the app's default SharedPreferences in typed getters and setters, one pair per key
 * constant. The constructor opens the store and creates one Editor that every setter reuses. Each
 * setter puts its value and then calls commit, which writes synchronously, so the change is stored
 * when the call returns. Getters read the store directly and fall back to a fixed default when a
 * key was never written. The two color getters take their defaults from color resources through
 * the stored Context.
 */
package com.renlalio.taborbasic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences extends MainActivity {

	private SharedPreferences sharedPreferences;
	/**
	 * Created once in the constructor and shared by all setters; each setter commits its own put,
	 * so no edit waits for a later call.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Kept only to resolve the color resource defaults in getPrimaryColorPref and
	 * getTextColorPref.
	 */
	private Context context;

	public static final String KeyLicense = "prefLicenses";
	public static final String KeyFullScreen = "prefFullScreen";
	public static final String KeyShowTitle = "prefShowTitle";
	public static final String KeySearchEngine = "prefSearchEngine";
	public static final String KeySearchSuggestions = "prefSearchSuggestions";
	public static final String KeyPrimaryColor = "prefPrimaryColor";
	/**
	 * Holds the toolbar title and subtitle text color.
	 */
	public static final String KeyTextColor = "textcolor";
	public static final String KeyNavigationBlack = "prefNavigationBlack";
	public static final String KeyGooglePlus = "plus_pic";

	public AppPreferences(Context context) {
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = this.sharedPreferences.edit();
		this.context = context;
	}

	public boolean getFullScreenMode() {
		// Full screen is on when the key was never written.
		return this.sharedPreferences.getBoolean(KeyFullScreen, true);
	}

	public void setFullScreenMode(Boolean value) {
		this.editor.putBoolean(KeyFullScreen, value);
		this.editor.commit();
	}

	public boolean getShowTitle() {
		return this.sharedPreferences.getBoolean(KeyShowTitle, true);
	}

	public void setShowTitle(Boolean value) {
		this.editor.putBoolean(KeyShowTitle, value);
		this.editor.commit();
	}

	public int getSearchEngine() {
		// Index into the engine choices of MainActivity.getSearchEngineURL; the default 0 selects
		// the first entry.
		return this.sharedPreferences.getInt(KeySearchEngine, 0);
	}

	public void setSearchEngine(Integer value) {
		this.editor.putInt(KeySearchEngine, value);
		this.editor.commit();
	}

	public boolean getSearchSuggestions() {
		return this.sharedPreferences.getBoolean(KeySearchSuggestions, true);
	}

	public void setSearchSuggestions(Boolean value) {
		this.editor.putBoolean(KeySearchSuggestions, value);
		this.editor.commit();
	}

	/* ----- Primary Color ----- */
	public int getPrimaryColorPref() {
		// With no saved color, the default is R.color.colorPrimary, resolved through the Context
		// on each call.
		return this.sharedPreferences.getInt(KeyPrimaryColor,
				context.getResources().getColor(R.color.colorPrimary));
	}

	public void setPrimaryColorPref(Integer value) {
		this.editor.putInt(KeyPrimaryColor, value);
		this.editor.commit();
	}

	public int getTextColorPref() {
		return this.sharedPreferences.getInt(KeyTextColor,
				context.getResources().getColor(R.color.white));
	}

	public void setTextColorPref(Integer value) {
		this.editor.putInt(KeyTextColor, value);
		this.editor.commit();
	}

	public Boolean getNavigationBlackPref() {
		return this.sharedPreferences.getBoolean(KeyNavigationBlack, true);
	}

	public void setNavigationBlackPref(Boolean value) {
		this.editor.putBoolean(KeyNavigationBlack, value);
		this.editor.commit();
	}

	public Boolean getGooglePlusPref() {
		// Unlike the other boolean settings, this one defaults to false.
		return this.sharedPreferences.getBoolean(KeyGooglePlus, false);
	}

	public void setGooglePlusPref(Boolean value) {
		this.editor.putBoolean(KeyGooglePlus, value);
		this.editor.commit();
	}
}
