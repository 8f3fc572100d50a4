/*
 * Robolectric tests that run the wallpaper engine from Preview against a bitmap-backed surface and
 * judge each frame by single pixels at fixed offsets from the display centre. setUp pins the
 * engine's currentTime field by reflection so the hands sit at known angles. The tests then draw
 * directly, toggle visibility and idle the main looper, commit preferences, or scroll. Several
 * checks make no drawFrame call, so they pass only if the engine redraws by itself on that event.
 */
package designing.clock.neo06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/**
 * Native graphics mode makes Canvas calls really rasterize into the bitmap, which the pixel checks
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Designing06Test {

	// The placeholder art's colours: backgrounds kabe01 and kabe03, dials moji01 and moji05, then
	// hour, minute and second hand and centre piece.
	private static final int KABE01 = 0xFF1E3A5F, KABE03 = 0xFF5E2E2E, MOJI01 = 0xFFF5F0E1, MOJI05 = 0xFFF0D0F0;
	/**
	 * Every colour carries full alpha because getPixel on an ARGB_8888 bitmap returns the alpha
	 * byte too.
	 */
	private static final int HOUR = 0xFF000000, MINUTE = 0xFF1040C0, SECOND = 0xFFE02020, CENTRE = 0xFFFFC000;

	private Designing06.LiveWallpaperEngine engine;
	private Bitmap frame;
	private int cx, cy;

	@Before
	public void setUp() {
		engine = Preview.engine();
		frame = Preview.surface(engine);
		cx = frame.getWidth() / 2;
		cy = frame.getHeight() / 2;
		// 3:00:45: hour hand right, minute hand up, second hand left.
		Calendar time = Calendar.getInstance();
		time.set(2026, Calendar.JANUARY, 1, 3, 0, 45);
		// The field is reached by name, so renaming it in the engine breaks this at run time, not
		// at compile time.
		ReflectionHelpers.setField(engine, "currentTime", time);
	}

	@Test
	public void systemFindsTheWallpaperAndItsSettings() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo found = app.getPackageManager().resolveService(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
		assertEquals(Designing06.class.getName(), found.serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.serviceInfo.permission);
		assertEquals(LiveWallpaperSettings.class.getName(), new WallpaperInfo(app, found).getSettingsActivity());
	}

	@Test
	public void frameShowsBackgroundDialHandsAndCentre() {
		engine.drawFrame();
		assertEquals(KABE01, frame.getPixel(2, 2));
		assertEquals(MOJI01, frame.getPixel(cx - 60, cy + 100));
		assertEquals(KABE01, frame.getPixel(cx, cy - 175)); // dials 1 to 3 are drawn in a square
		// At 3:00:45 the hour hand points to 3, so 90 px right of centre lies on it; the minute
		// hand at 0 points straight up, and the second hand at 45 points straight left.
		assertEquals(HOUR, frame.getPixel(cx + 90, cy));
		assertEquals(MINUTE, frame.getPixel(cx, cy - 100));
		assertEquals(SECOND, frame.getPixel(cx - 100, cy));
		assertEquals(CENTRE, frame.getPixel(cx, cy));
	}

	@Test
	public void visibleEngineRedrawsInALoopUntilHidden() {
		engine.onVisibilityChanged(true);
		Calendar before = Calendar.getInstance();
		// A fresh instance is planted so that assertNotSame below proves the loop assigned a new
		// Calendar rather than only redrawing this one.
		ReflectionHelpers.setField(engine, "currentTime", before);
		for (int i = 0; i < 2; i++) {
			// Erasing to zero means a non-zero corner pixel can only come from a frame drawn in
			// this pass.
			frame.eraseColor(0);
			// Only one millisecond of looper time passes, so each pass needs a redraw that falls
			// due within that window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			assertNotEquals(0, frame.getPixel(2, 2));
		}
		assertNotSame(before, ReflectionHelpers.getField(engine, "currentTime"));

		engine.onVisibilityChanged(false);
		frame.eraseColor(0);
		// A whole second with the frame still blank shows that hiding left no redraw pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, frame.getPixel(2, 2));
	}

	@Test
	public void changedSettingsShowInTheNextFrame() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		settings.edit().putString("key_range", "3").putString("key_range2", "5").commit();
		// No drawFrame call is made here, so the commit alone must make the engine redraw with
		// background 3.
		assertEquals(KABE03, frame.getPixel(2, 2));
		assertEquals(MOJI05, frame.getPixel(cx, cy - 175)); // dials 4 to 6 are drawn taller
		assertEquals(SECOND, frame.getPixel(cx - 100, cy));

		settings.edit().putString("key_range3", "1").putBoolean("key_range4", false).commit();
		assertEquals(KABE03, frame.getPixel(cx + 90, cy)); // past the smaller dial and hour hand
		assertEquals(MOJI05, frame.getPixel(cx - 60, cy)); // no second hand

		// A background with no matching case keeps the one before.
		settings.edit().putString("key_range", "8").commit();
		assertEquals(KABE03, frame.getPixel(2, 2));
	}

	@Test
	public void scrollRedraws() {
		frame.eraseColor(0);
		// The looper is not idled, so the redraw must happen inside this call.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertEquals(KABE01, frame.getPixel(2, 2));
	}
}
