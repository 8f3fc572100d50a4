/*
 * Starts the wallpaper and the settings activity under Robolectric and saves what they draw as PNG
 * files, and lends Designing06Test its engine and surface helpers. surface() swaps the engine
 * holder's private Surface for one whose canvas draws into a bitmap the size of the default
 * display. Any frame the engine locks and posts therefore ends up in that bitmap.
 */
package designing.clock.neo06;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/**
 * The phone's part, played by Robolectric: starts the wallpaper and the settings screen and writes
 * what they show to target/wallpaper.png and target/settings.png. Run with mvn -q test -Dtest=Preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Preview {

	/** The engine Designing06 makes, given a surface of the display's size that draws into the bitmap returned. */
	static Bitmap surface(WallpaperService.Engine engine) {
		Point size = new Point();
		((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getSize(size);
		final Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
		// Each lock returns a new Canvas over the same bitmap and ignores the dirty rectangle, so
		// every frame repaints the one bitmap.
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect inOutDirty) {
				return new Canvas(bitmap);
			}

			// There is nothing to post, because the drawing is already in the bitmap.
			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});
		// The holder lends a canvas only while this engine flag is set; if it is left false,
		// lockCanvas returns null and nothing is drawn.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		return bitmap;
	}

	static Designing06.LiveWallpaperEngine engine() {
		return (Designing06.LiveWallpaperEngine) Robolectric.buildService(Designing06.class).create().get().onCreateEngine();
	}

	@Test
	public void wallpaper() throws Exception {
		WallpaperService.Engine engine = engine();
		Bitmap bitmap = surface(engine);
		engine.onVisibilityChanged(true);
		write(bitmap, "target/wallpaper.png");
	}

	@Test
	public void settings() throws Exception {
		Activity activity = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		View view = activity.getWindow().getDecorView();
		// setup() has already laid out the decor view; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		write(bitmap, "target/settings.png");
	}

	private static void write(Bitmap bitmap, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
