/*
 * Robolectric tests that drive MainActivity through colors, the rate dialog, searches, sharing,
 * suggestions and settings. Before each test, a local HttpServer replaces the suggestion service.
 * installBrowser fakes a browser that offers Custom Tabs, so tests that skip it take the WebView
 * fallback instead. waitFor and customTab poll the main looper until an expected result or launch
 * appears.
 */
package com.renlalio.taborbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Search prefix the tests expect when no engine is saved; queries are appended already
	 * encoded.
	 */
	private static final String GOOGLE = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created and started before each test, and stopped after it.
	 */
	private HttpServer server;

	/** Installs a browser that provides Custom Tabs. */
	private void installBrowser() {
		// The VIEW filter for http makes org.example.browser a browser candidate. The service
		// filter on the CustomTabsService action marks it as offering Custom Tabs, so
		// CustomTabsClient.getPackageName can return it.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName browser = new ComponentName("org.example.browser", "Browser");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("http");
		view.setPriority(1);
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, view);
		ComponentName service = new ComponentName("org.example.browser", "Tabs");
		pm.addServiceIfNotPresent(service);
		pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
		// Lets bindService to the Tabs service succeed under Robolectric, handing back this
		// Binder.
		shadowOf(app).setComponentNameAndServiceForBindService(service, new Binder());
	}

	/** A suggestion service on this machine: it knows "ap", and answers anything else malformed. */
	@Before
	public void startSuggestionService() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build
		// suggestionsURL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getQuery is decoded, so the adapter's request for ap arrives as q=ap. Any other
			// text, such as apx, gets the non-JSON oops, which fetchSuggestions turns into an
			// empty list.
			byte[] answer = ("q=ap".equals(exchange.getRequestURI().getQuery())
					? "[\"ap\",[\"apple pie\",\"apricot\"]]" : "oops").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// suggestionsURL is static, so this redirects every BrowserBarAdapter; it is set again
		// before each test, with the new port.
		BrowserBarAdapter.suggestionsURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/?q=";
	}

	@After
	public void stopSuggestionService() {
		server.stop(0);
	}

	private MainActivity start() {
		// setup runs create, start, post-create, resume and visible, so onCreate's work is done on
		// return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static AutoCompleteTextView bar(Activity activity) {
		return activity.findViewById(R.id.browser_searchbar);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 250 rounds of 20 ms, about five seconds. The sleep gives the filter's worker
		// thread and the server time to answer, and idling the main looper delivers publishResults
		// and other posted work.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition never held within those rounds.
		assertTrue(condition.call());
	}

	/** Waits for the activity to start one, and checks it is a Custom Tab of the browser for url. */
	private static Intent customTab(Activity activity, String url) throws Exception {
		// peek does not consume the intent, so the getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tab.getAction());
		assertEquals("org.example.browser", tab.getPackage());
		assertEquals(url, tab.getDataString());
		return tab;
	}

	@Test
	public void startShowsSavedColorsAndEngineLogo() {
		// Colors and engine are stored as ints, the form SettingsActivity saves through
		// AppPreferences. Engine 5 is expected to show yandex_logo.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(AppPreferences.KeyPrimaryColor, 0xFF336699)
				.putInt(AppPreferences.KeyTextColor, 0xFFFFFF00).putInt(AppPreferences.KeySearchEngine, 5)
				.putBoolean(AppPreferences.KeyNavigationBlack, false).commit();
		MainActivity activity = start();

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals(app.getString(R.string.app_name), toolbar.getTitle());
		assertEquals(0xFF336699, ((ColorDrawable) toolbar.getBackground()).getColor());
		// Toolbar keeps its title view in a private field, so it is read by reflection.
		assertEquals(0xFFFFFF00, ((TextView) ReflectionHelpers.getField(toolbar, "mTitleTextView")).getCurrentTextColor());
		// The status bar gets the primary color darkened by 0.8. With navigation black off, the
		// navigation bar gets the primary color unchanged.
		assertEquals(UtilsUI.darker(0xFF336699, 0.8), activity.getWindow().getStatusBarColor());
		// 0x33, 0x66 and 0x99 times 0.8 truncate to 40, 81 and 122, that is 0x28, 0x51 and 0x7A.
		assertEquals(0xFF28517A, UtilsUI.darker(0xFF336699, 0.8));
		assertEquals(0xFF336699, activity.getWindow().getNavigationBarColor());
		ImageView logo = activity.findViewById(R.id.searchEngineLogo);
		assertEquals(R.drawable.yandex_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rateDialogAfterTenLaunchesAndFiveDays() {
		// Clears AppRate's static singleton so that no instance left by an earlier test in the
		// same JVM is reused.
		ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
		// Ten recorded launches and an install date six days back, so both thresholds named by the
		// test are met.
		app.getSharedPreferences("android_rate_pref_file", 0).edit().putInt("android_rate_launch_times", 10)
				.putLong("android_rate_install_date", System.currentTimeMillis() - Duration.ofDays(6).toMillis()).commit();
		start();
		assertEquals(app.getString(R.string.new_rate_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void enterOpensSearchInCustomTabAndClearsBar() throws Exception {
		installBrowser();
		MainActivity activity = start();
		AutoCompleteTextView bar = bar(activity);
		// The text holds +, space, & and #, each of which must be escaped inside a URL query.
		bar.setText("c++ & c#");
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		// Expected encoding: + as %2B, space as %20 rather than +, & as %26 and # as %23.
		Intent tab = customTab(activity, GOOGLE + "c%2B%2B%20%26%20c%23");
		// No colors were saved, so the tab's toolbar is expected in the colorPrimary resource; its
		// first menu item must be Share.
		assertEquals(app.getColor(R.color.colorPrimary), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
		Bundle share = tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
		assertEquals("Share", share.getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE));
		// The bar is not cleared at once; only after a second of main-looper time is it empty.
		assertEquals("c++ & c#", bar.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", bar.getText().toString());
	}

	@Test
	public void shareItemOffersPageUrlToOtherApps() throws Exception {
		installBrowser();
		MainActivity activity = start();
		// The text has no scheme, and the expected tab URL shows that an http scheme is added.
		bar(activity).setText("example.com");
		activity.findViewById(R.id.start_custom_tab).performClick();

		Intent tab = customTab(activity, "http://example.com");
		// The Share item's PendingIntent is sent with a fill-in intent whose data is a different
		// page. The chooser must carry that URL, not the tab's own.
		Bundle share = tab.<Bundle>getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS).get(0);
		((PendingIntent) share.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT))
				.send(app, 0, new Intent().setData(Uri.parse("https://example.org/shared")));
		// The broadcast is delivered on the main looper, which must run before the chooser exists.
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver starts the chooser from the application context, not the activity, hence
		// shadowOf(app).
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("https://example.org/shared", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutCustomTabsBrowserWebViewLoadsUrl() throws Exception {
		// installBrowser is not called, so no package offers Custom Tabs and the fallback path
		// runs.
		MainActivity activity = start();
		bar(activity).setText("https://example.org/a");
		activity.findViewById(R.id.start_custom_tab).performClick();

		Intent fallback = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), fallback.getComponent().getClassName());
		// The fallback's intent is replayed into a real WebviewActivity to check what it loads.
		Activity screen = Robolectric.buildActivity(WebviewActivity.class, fallback).setup().get();
		// WebviewActivity makes its WebView the whole content view, so it is the content frame's
		// only child.
		WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linkFromOtherAppOpensAndFinishes() throws Exception {
		installBrowser();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"));
		// A VIEW intent from another app must make MainActivity finish during setup and still open
		// the link in a Custom Tab.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		assertTrue(activity.isFinishing());
		customTab(activity, "https://example.org/page");
	}

	@Test
	public void suggestionsFillTheBarAndOpenWhenPicked() throws Exception {
		installBrowser();
		MainActivity activity = start();
		AutoCompleteTextView bar = bar(activity);
		bar.setText("ap");
		// For ap, the server's two suggestions replace the adapter's items; MainActivity.responses
		// is expected to hold them in the same order.
		waitFor(() -> bar.getAdapter().getCount() == 2);
		assertEquals("apricot", MainActivity.responses.get(1));

		// Under Robolectric the window stays GONE, so the bar does not show its dropdown itself.
		bar.showDropDown();
		((ListPopupWindow) ReflectionHelpers.getField(bar, "mPopup")).performItemClick(1);
		// Picking the second item searches for its text with the default engine.
		customTab(activity, GOOGLE + "apricot");

		bar.setText("apx");
		// apx gets the malformed answer, which empties the list.
		waitFor(() -> bar.getAdapter().getCount() == 0);

		TaborApplication.getAppPreferences().setSearchSuggestions(false);
		// With suggestions off, a newly started MainActivity gives its bar no adapter at all.
		assertNull(bar(start()).getAdapter());
	}

	@Test
	public void settingsFromMenuApplyWhenMainActivityStartsAgain() {
		MainActivity activity = start();
		// Opening settings finishes MainActivity; SettingsActivity's Back starts it again.
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertTrue(activity.isFinishing());

		Intent next = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		// Called directly with the strings the lists would pass: engine 2 and a six-digit color,
		// to which parseColor gives full alpha.
		settings.onPreferenceChange(settings.findPreference(AppPreferences.KeySearchEngine), "2");
		settings.onPreferenceChange(settings.findPreference(AppPreferences.KeyPrimaryColor), "#D32F2F");
		settings.onBackPressed();

		next = shadowOf(settings).getNextStartedActivity();
		activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The restarted activity applies the saved ints: engine 2 gives this URL and bing_logo,
		// and the color becomes the toolbar background 0xFFD32F2F.
		assertEquals("https://www.bing.com/search?q=", activity.getSearchEngineURL());
		ImageView logo = activity.findViewById(R.id.searchEngineLogo);
		assertEquals(R.drawable.bing_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals(0xFFD32F2F, ((ColorDrawable) toolbar.getBackground()).getColor());
	}

	@Test
	public void exitFromMenuFinishes() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		// The exit item is expected to finish the activity directly.
		assertTrue(activity.isFinishing());
	}

}
