/*
 * Runs the search screen. The user types into an autocomplete bar, and pressing Enter, picking a
 * suggestion or tapping the start button turns the text into a URL with getURL and opens it in a
 * Custom Tab styled from AppPreferences. getURL treats dotted text without spaces as an address
 * and anything else as a query for the engine selected by the stored index. On creation the
 * activity also opens any data URI it was launched with, sets up the rating prompt and shows the
 * engine logo. The Custom Tabs service is bound in onStart and unbound in onStop.
 */
package com.renlalio.taborbasic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.List;
import java.util.Vector;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	private Toolbar toolbar;

	static BrowserBarAdapter suggestionsAdapter;
	/**
	 * Backing list of the suggestions adapter; it starts empty and is shared statically along with
	 * the adapter.
	 */
	public static List<String> responses;
	private CustomTabActivityHelper mCustomTabActivityHelper;
	private AutoCompleteTextView browserSearchBar;
	private ImageView searchEngineLogo;
	private AppPreferences appPreferences;

	/**
	 * Set to this instance in onCreate; openCustomURL passes it to CustomTabActivityHelper.
	 */
	public static Activity activity;
	public static ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		activity = this;
		// Must be assigned before setInitialConfiguration, which reads the colors from it; the
		// Application's onCreate has built the instance before any activity is created.
		appPreferences = TaborApplication.getAppPreferences();

		/* Configuring  Status bar and Navigation bar if necessary*/
		setInitialConfiguration();

		actionBar = getSupportActionBar();

		browserSearchBar = findViewById(R.id.browser_searchbar);
		responses = new Vector<>(0);
		suggestionsAdapter = new BrowserBarAdapter(activity, 0, responses);

		// Suggestions are attached only when the setting is on; otherwise the bar works as a plain
		// text field.
		Boolean searchSuggestions = appPreferences.getSearchSuggestions();
		if (searchSuggestions) {
			browserSearchBar.setAdapter(suggestionsAdapter);
		}
		browserSearchBar.setScrollContainer(true);
		browserSearchBar.clearFocus();
		browserSearchBar.setThreshold(0);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		browserSearchBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event is handled, so one Enter press opens one tab; returning
				// true consumes the Enter so the view does not process it further.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)){
					if (keyCode == KeyEvent.KEYCODE_ENTER){
						System.out.println ("key press");
						// The background step does nothing; the task only defers openCustomTab to
						// onPostExecute on the main thread, after the current key dispatch has
						// returned.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								openCustomTab();
							}
							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}
						}.execute();
						return true;
					}
					return false;
				}
				return false;
			}
		});

		browserSearchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same deferral as the Enter path; openCustomTab then reads whatever text the bar
			// holds after the selection.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					openCustomTab();
				}
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();
		}
		});

		this.mCustomTabActivityHelper = new CustomTabActivityHelper();
		// Clicks on the start button are routed to onClick below.
		findViewById(R.id.start_custom_tab).setOnClickListener(this);

		/* Intercept URLS */
		Intent intent = getIntent();
		// For a plain launch getData is null, so toString throws and the catch skips interception;
		// with a URI, the text goes through getURL like typed input, and the page opens in a
		// Custom Tab while this activity finishes.
		try{
			Uri data = intent.getData();
			String urlInterception = getURL(data.toString());
			finish();
			openCustomURL(urlInterception);
		} catch (Exception e){
			e.printStackTrace();
		}

		/* ----- HotChemi RateApp Library ----- */
		AppRate.with(this)
				.setInstallDays(5)
				.setLaunchTimes(10)
				.setRemindInterval(1)
				.setShowLaterButton(true)
				.setDebug(false)
				.setCancelable(false)
				.setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
					@Override
					public void onClickButton(int which) {
						Log.d(MainActivity.class.getName(), Integer.toString(which));
					}
				})
				.setTitle(R.string.new_rate_dialog_title)
				.setTextLater(R.string.new_rate_dialog_later)
				.setTextNever(R.string.new_rate_dialog_never)
				.setTextRateNow(R.string.new_rate_dialog_ok)
				.monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);

		//SET SEARCH ENGINE LOGO
		searchEngineLogo = findViewById(R.id.searchEngineLogo);
		// Must follow the findViewById just above, because setSearchEngineLogo writes into that
		// view.
		setSearchEngineLogo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		int id = item.getItemId();
		// Settings finishes this activity before starting SettingsActivity, so this screen does
		// not stay in the back stack under it.
		if (id == R.id.action_settings) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (id == R.id.action_exit) {
			finish();
		} else {
			// Unhandled items go to the superclass, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setInitialConfiguration() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(null);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.app_name);
		}

		// The bar coloring needs Lollipop; on older versions only the toolbar and title set above
		// apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The status bar gets the primary color passed through UtilsUI.darker with factor 0.8,
			// while the toolbar background and both title colors come straight from the stored
			// preferences.
			getWindow().setStatusBarColor(UtilsUI.darker(appPreferences.getPrimaryColorPref(), 0.8));
			toolbar.setBackgroundColor(appPreferences.getPrimaryColorPref());
			toolbar.setTitleTextColor(appPreferences.getTextColorPref());
			toolbar.setSubtitleTextColor(appPreferences.getTextColorPref());
			// The navigation bar is recolored only when the black navigation setting is off;
			// otherwise its color is left unchanged.
			if (!appPreferences.getNavigationBlackPref()) {
				getWindow().setNavigationBarColor(appPreferences.getPrimaryColorPref());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.start_custom_tab:
				openCustomTab();
				break;

			default:
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unbind in onStop, so the service connection is held only between start
		// and stop.
		mCustomTabActivityHelper.bindCustomTabsService(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCustomTabActivityHelper.unbindCustomTabsService(this);
	}

	private void openCustomTab() {
		// The text is read before openCustomURL schedules the delayed clear, so the reset cannot
		// empty it first.
		String url = getURL(browserSearchBar.getText().toString());
		openCustomURL(url);
	}

	private void openCustomURL(String url){
		int color = appPreferences.getPrimaryColorPref();

		CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
		intentBuilder.setToolbarColor(color);

		String menuItemTitle = getString(R.string.label_action_share);
		PendingIntent menuItemPendingIntent = createPendingIntent();
		intentBuilder.addMenuItem(menuItemTitle, menuItemPendingIntent);

		Boolean showTitlePref = appPreferences.getShowTitle();
		Boolean fullScreenPref = appPreferences.getFullScreenMode();
		// The title and URL bar hiding are enabled only when their settings are true; when false,
		// the builder keeps its own defaults.
		if (showTitlePref) {
			intentBuilder.setShowTitle(true);
		}
		if (fullScreenPref) {
			intentBuilder.enableUrlBarHiding();
		}

		intentBuilder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
		intentBuilder.setExitAnimations(this, android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		// Clears the bar one second later on this thread's looper, after the tab launch below has
		// been issued, so a return to this screen shows an empty field.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				browserSearchBar.setText(""); // Clear the search bar
			}
		}, 1000);

		CustomTabActivityHelper.openCustomTab(
				activity, intentBuilder.build(), Uri.parse(url), new WebviewFallback());
	}

	private PendingIntent createPendingIntent() {
		Intent actionIntent =
				new Intent(getApplicationContext(), ShareBroadcastReceiver.class);
		// The share menu item broadcasts to ShareBroadcastReceiver with request code 0.
		return PendingIntent.getBroadcast(getApplicationContext(), 0, actionIntent, 0);
	}

	public String getURL(String q) {
		String urlValue;
		String searchEngineValue = getSearchEngineURL();
		if (q.contains(".") && !q.contains(" ")) { // here we assume
			// it is a URL
			if (q.startsWith("http://")
					|| q.startsWith("https://")) {
				urlValue = q;
			} else {
				if (q.startsWith("www.")) {
					urlValue = "http://" + q;
				} else if (q.startsWith("file:")) {
					urlValue = q;
				} else {
					urlValue = "http://" + q;
				}
			}
		} else { //If not an URL
			urlValue = searchEngineValue + Uri.encode(q);
		}

		return urlValue;
	}

	public String getSearchEngineURL() {
		String searchUrl;
		// The index is read on each call, and 0 and any value outside 0 to 6 give the same default
		// prefix. Each prefix ends at its query parameter, so getURL can append the encoded text
		// directly. setSearchEngineLogo uses the same indexes and must change together with this
		// switch.
		switch(appPreferences.getSearchEngine()) {
			case 0:
				searchUrl = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=";
				break;

			case 1:
				searchUrl = "http://www.ask.com/web?qsrc=0&o=0&l=dir&q=";
				break;

			case 2:
				searchUrl = "https://www.bing.com/search?q=";
				break;

			case 3:
				searchUrl = "https://search.yahoo.com/search?p=";
				break;

			case 4:
				searchUrl = "https://www.baidu.com/s?wd=";
				break;

			case 5:
				searchUrl = "https://yandex.ru/yandsearch?lr=21411&text=";
				break;

			case 6:
				searchUrl = "https://startpage.com/do/search?language=english&query=";
				break;

			default:
				searchUrl = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=";
		}
		return searchUrl;
	}

	public void setSearchEngineLogo() {
		Resources res = getResources();
		// Logs the stored index, then picks the drawable using the same indexes as
		// getSearchEngineURL; unknown values fall back to the logo for index 0.
		Log.d(MainActivity.class.getName(), Integer.toString(appPreferences.getSearchEngine()));
		switch(appPreferences.getSearchEngine()) {
			case 0:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.google_logo));
				break;

			case 1:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.ask_logo));
				break;

			case 2:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.bing_logo));
				break;

			case 3:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.yahoo_logo));
				break;

			case 4:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.baidu_logo));
				break;

			case 5:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.yandex_logo));
				break;

			case 6:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.start_page_logo));
				break;

			default:
				searchEngineLogo.setImageDrawable(res.getDrawable(R.drawable.google_logo));
		}
	}

}
