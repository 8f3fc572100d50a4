/*
 * Robolectric tests that run the settings activity through its lifecycle. They check that the
 * screen holds exactly the seven keys the engine reads and writes them to the default
 * SharedPreferences, that tapping entries starts the expected intents, and that an interstitial ad
 * loads on each start and shows on Back. Ad activity is counted from the InterstitialAd stub's log
 * lines, so these tests depend on its tag and on its "loaded" and "shown" prefixes.
 */
package designing.clock.neo06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

	private ActivityController<LiveWallpaperSettings> controller;
	private LiveWallpaperSettings activity;

	@Before
	public void setUp() {
		// setup() runs create through resume, so one ad load has already happened when each test
		// starts.
		controller = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		activity = controller.get();
	}

	/** Taps the preference in the list, as a user does, and answers what that starts. */
	private Intent tap(String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity with findPreference, so an unknown key clicks nothing
			// and the tap returns null.
			if (list.getItemAtPosition(i) == activity.findPreference(key)) list.performItemClick(null, i, i);
		}
		// getNextStartedActivity removes the intent it returns, so successive taps each get their
		// own.
		return shadowOf(activity).getNextStartedActivity();
	}

	private int adLogs(String what) {
		return (int) ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.startsWith(what)).count();
	}

	@Test
	public void showsPreferencesAndStoresWhatTheEngineReads() {
		String[] keys = {"key_range", "key_range2", "key_range3", "key_range4", "key_live", "PreferenceKey", "PreferenceKey3"};
		// The count also fails on extra or missing preferences, not only on the listed ones.
		assertEquals(keys.length, activity.getPreferenceScreen().getPreferenceCount());
		for (String key : keys) {
			assertFalse(key, activity.findPreference(key).getTitle().toString().isEmpty());
		}
		((ListPreference) activity.findPreference("key_range")).setValue("4");
		((CheckBoxPreference) activity.findPreference("key_range4")).setChecked(false);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		// Values set through the preference objects land in the default SharedPreferences, the
		// same store that Designing06Test commits to.
		assertEquals("4", settings.getString("key_range", null));
		assertFalse(settings.getBoolean("key_range4", true));
	}

	@Test
	public void setWallpaperOpensTheChooser() {
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, tap("key_live").getAction());
	}

	@Test
	public void storeLinksOpenTheirPages() {
		Intent publisher = tap("PreferenceKey");
		assertEquals(Intent.ACTION_VIEW, publisher.getAction());
		assertEquals("market://search?q=pub:examplepublisher", publisher.getDataString());
		Intent other = tap("PreferenceKey3");
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=gameclock.systemoverlay", other.getDataString());
	}

	@Test
	public void eachStartLoadsAnAdAndBackShowsIt() {
		assertEquals(1, adLogs("loaded"));
		// A full stop and restart: the second load shows that a load happens on returning, not
		// only at creation.
		controller.pause().stop().restart().resume();
		assertEquals(2, adLogs("loaded"));

		// Keys other than Back are passed on unhandled and neither show the ad nor finish the
		// activity.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(0, adLogs("shown"));
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, adLogs("shown"));
		assertTrue(activity.isFinishing());
	}
}
