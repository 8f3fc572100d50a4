/*
 * Runs a live wallpaper that draws an analog clock over a background picture chosen in the
 * settings. Each engine reads four stored preferences for the background, the dial, the scale and
 * whether to show the second hand, and redraws whenever one changes. drawFrame reposts a runnable
 * on the shared handler while the wallpaper is visible, and that runnable refreshes the time and
 * calls drawFrame again, so this cycle keeps the hands moving. Visibility changes start the cycle,
 * and hiding or destroying the surface stops it.
 */
package designing.clock.neo06;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

public class Designing06 extends WallpaperService {

	/**
	 * Created with the service and shared by every engine it makes. Each engine adds and removes
	 * only its own runnable, so engines do not cancel each other's frames.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(getResources());

	}

	class LiveWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener {

		private Drawable mHourHand;
		private Drawable mMinuteHand;
		private Drawable mSecondHand;
		private Drawable mmaru ;
		private Drawable mmoji;
		private Bitmap image;

		private boolean mChanged;
		private Calendar currentTime;
		private float mXOffset;
		private float mXOffsetStep;

		private int dp_w;
		private int dp_h;
		private int handWidth;
		private int dialHeight;
		private int delayTime;
		private int background,dial, scale;
		private boolean showSecondHand;

		private static final String TAG = "WallpaperEngine";

		/**
		 * Takes a new Calendar before each frame so the hands show the time the frame was drawn.
		 * drawFrame posts this runnable again, which forms the redraw loop.
		 */
		private final Runnable runLiveWallPaper = new Runnable() {
			
			@Override
			public void run() {
				currentTime = Calendar.getInstance();
				drawFrame();
			}
		};

		private boolean visible;



		/**
		 * The order matters here: dp_w, dp_h and currentTime must be set before the preference
		 * calls below, because each of those calls ends in drawFrame, which reads them. visible is
		 * still false at that point, so those early frames schedule nothing.
		 */
		public LiveWallpaperEngine(Resources r) {
			super();
			// Default background, replaced by the key_range call below when the stored value is
			// between 1 and 7.
			image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe02);
			mHourHand = getResources().getDrawable(R.drawable.tan);
			mMinuteHand = getResources().getDrawable(R.drawable.tyou);
			mSecondHand = getResources().getDrawable(R.drawable.byou);
			mmaru = getResources().getDrawable(R.drawable.maru);
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display dp = wm.getDefaultDisplay();

			// Display.getSize only exists from API 13, so older devices use the older getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				dp_w = dp.getWidth();
				dp_h = dp.getHeight();
			} else {
				Point size = new Point();
				dp.getSize(size);
				dp_w = size.x;
				dp_h = size.y;
			}

			// handWidth, a fifth of the display width, is the hands' width at the large size;
			// dialHeight divides before multiplying, e.g. height 1920 gives 192 * 8 = 1536.
			handWidth = dp_w / 5;
			dialHeight = dp_h / 10 * 8;

			// A one millisecond delay, so while visible a new frame is requested almost as soon as
			// the previous one is posted.
			delayTime = 1;
			currentTime = Calendar.getInstance();
			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			setting.registerOnSharedPreferenceChangeListener(this);

			onSharedPreferenceChanged(setting, "key_range");
			onSharedPreferenceChanged(setting, "key_range2");
			onSharedPreferenceChanged(setting, "key_range3");
			onSharedPreferenceChanged(setting, "key_range4");

		}

		/**
		 * Called by the framework for each change and four times by the constructor. Whichever key
		 * arrives, every call decodes the background again, loads the dial again and redraws.
		 */
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			
			// Values are stored as strings, so a non-numeric value makes parseInt throw. A number
			// with no matching case keeps the previous background or dial.
			if (key.equals("key_range")) background = Integer.parseInt(sharedPreferences.getString(key, "1"));
			if (key.equals("key_range2")) dial = Integer.parseInt(sharedPreferences.getString(key, "1"));
			if (key.equals("key_range3")) scale = Integer.parseInt(sharedPreferences.getString(key, "2"));
			// Read on every call, not just for key_range4, so the flag is always current after any
			// change.
			showSecondHand = sharedPreferences.getBoolean("key_range4", true);

			switch (background) {
			case 1: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe01); break;
			case 2: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe02); break;
			case 3: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe03); break;
			case 4: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe04); break;
			case 5: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe05); break;
			case 6: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe06); break;
			case 7: image = BitmapFactory.decodeResource(getResources(), R.drawable.kabe07); break;
			}
			
			// mmoji is null until dial is one of 1 to 6, and drawFrame draws it unchecked.
			switch (dial) {
			case 1: mmoji = getResources().getDrawable(R.drawable.moji01); break;
			case 2: mmoji = getResources().getDrawable(R.drawable.moji02); break;
			case 3: mmoji = getResources().getDrawable(R.drawable.moji03); break;
			case 4: mmoji = getResources().getDrawable(R.drawable.moji04); break;
			case 5: mmoji = getResources().getDrawable(R.drawable.moji05); break;
			case 6: mmoji = getResources().getDrawable(R.drawable.moji06); break;
			}

			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With visible false, drawFrame stops posting the runnable, which ends the redraw loop
			// until the wallpaper is shown again.
			this.visible = false;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Matches the registration in the constructor. Without it, preference changes would
			// keep calling back into this engine after it is gone.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			Log.i("WallpaperEngineonOffsetsChanged",
					"xOffset: " + xOffset + " yOffset: " + yOffset + " xOffsetStep: " + xOffsetStep + " yOffsetStep: " + yOffsetStep + "xPixelOffset: " + xPixelOffset + " yPixelOffset: " + yPixelOffset);
			this.mXOffset = xOffset;
			this.mXOffsetStep = xOffsetStep;
			// Redraws immediately when the home screen scrolls, not only on the next scheduled
			// frame.
			drawFrame();
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.mChanged = true;
			this.visible = visible;

			// run is called directly rather than posted so the first frame appears at once.
			// drawFrame then schedules the frames after it.
			if (visible) {
				// 表示時は再描画
				this.runLiveWallPaper.run();
			} else {
				// 非表示時は停止
				mHandler.removeCallbacks(runLiveWallPaper);
			}
		}

		public void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			
			// Centers on the display size measured in the constructor, not on the surface size
			// given in onSurfaceChanged.
			int centerX = dp_w / 2;
			int centerY = dp_h / 2;
	
			try {
				
				c = holder.lockCanvas();

				// Removing the pending runnable before posting keeps at most one frame queued per
				// engine, even when drawFrame is also called from preference or offset changes.
				mHandler.removeCallbacks(runLiveWallPaper);

				if (visible) {
					mHandler.postDelayed(runLiveWallPaper, delayTime);
				}
				if (c != null) {
					
					// Stretches the background to the display size so that drawing it at 0,0
					// covers the whole canvas.
					image = Bitmap.createScaledBitmap(image, dp_w, dp_h, true);
					c.drawBitmap(image, 0, 0, null);

				}
				// Dials 1 to 3 fill a square of half-side dp_w / 4 * scale; 4 to 6 use dialHeight
				// for height. Width 1080 with scale 2 gives half-side 540, the full width.
				if (dial < 4) {
					if (c != null) {
						c.save();	
						mmoji.setBounds(centerX - dp_w / 4 * scale, centerY - dp_w / 4 * scale,
								dp_w / 4 * scale + centerX, dp_w / 4 * scale + centerY);
						mmoji.draw(c);
						c.restore();	
					}
				} else if (dial > 3) {
					if (c != null) {
						c.save();	
						mmoji.setBounds(centerX - dp_w / 4 * scale, centerY - dialHeight / 4 * scale, 
								   dp_w / 4 * scale + centerX, dialHeight / 4 * scale + centerY);
						mmoji.draw(c);
						c.restore();	
					}
				}

				if (c != null) {
					c.save();
					// Turns half a degree per minute over twelve hours. HOUR runs from 0 to 11, so
					// 3:30 gives (180 + 30) * 0.5 = 105 degrees.
					c.rotate((currentTime.get(Calendar.HOUR) * 60.0f + currentTime.get(Calendar.MINUTE)) * 360.0f / 720.0f, centerX, centerY);	
					// With width 1080 and scale 2, every hand box is 108 wide on each side and
					// 540 tall on each side of center.
					mHourHand.setBounds(centerX - handWidth / 4 * scale, centerY - dp_w / 4 * scale, handWidth / 4 * scale + centerX, dp_w / 4 * scale + centerY);		
					mHourHand.draw(c);
					c.restore();
				}

				if (c != null) {
					c.save();
					// Uses whole minutes only, so the hand jumps once a minute. Minute 15 gives 90
					// degrees.
					c.rotate(currentTime.get(Calendar.MINUTE) / 60f * 360f, centerX, centerY);	
					mMinuteHand.setBounds(centerX - handWidth / 4 * scale, centerY - dp_w / 4 * scale, handWidth / 4 * scale + centerX, dp_w / 4 * scale + centerY);
					mMinuteHand.draw(c);
					c.restore();
				}
				
				if (showSecondHand) {
					if (c != null) {
						c.save();	
						// Second 45 gives 45 / 60 * 360 = 270 degrees.
						c.rotate(currentTime.get(Calendar.SECOND) / 60f * 360f, centerX, centerY);	
						mSecondHand.setBounds(centerX - handWidth / 4 * scale, centerY - dp_w / 4 * scale, handWidth / 4 * scale + centerX, dp_w / 4 * scale + centerY);
						mSecondHand.draw(c);
						c.restore();
					}
				}
				
				// Drawn last with the same bounds as the hands, so it sits on top of their shared
				// pivot.
				if (c != null) {
					c.save();	
					mmaru.setBounds(centerX - handWidth / 4 * scale, centerY - dp_w / 4 * scale, handWidth / 4 * scale + centerX, dp_w / 4 * scale + centerY);
					mmaru.draw(c);
					c.restore();
				}
			} finally {
				// Runs in finally so a locked canvas is posted even if drawing throws. It posts
				// only when lockCanvas actually returned a canvas.
				if (c != null) holder.unlockCanvasAndPost(c);
			}
		}
	}

}
