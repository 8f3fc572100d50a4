/*
 * Shows the settings screen whose stored values the wallpaper engine reads, built from the
 * settings XML. Three clickable entries each start an activity from an Intent: two open store
 * pages, and one opens the live wallpaper chooser. An interstitial ad is created in onCreate,
 * requested again on every onStart, and shown when the back key closes the screen.
 */
package designing.clock.neo06;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LiveWallpaperSettings extends PreferenceActivity {
	
	private InterstitialAd interstitialAd;
	private String UnitID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
	private View viewAd = null;
	   
	@Override
    protected void onStart() {
        super.onStart();
 
        // onStart always follows onCreate, so interstitialAd already exists here. A new request
        // goes out every time the screen becomes visible.
        loadInterstitial(viewAd);
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		// インタースティシャル広告を作成します。
		interstitialAd = new InterstitialAd(getBaseContext());

		// インタースティシャル広告ユニットIDを設定します。
		interstitialAd.setAdUnitId(UnitID);
		
		// 広告イベントのリスナーを設定します。
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                //広告ロード完了通知

            }
 
            @Override
            public void onAdFailedToLoad(int errorCode) {

                //広告読み込み失敗通知
                String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));

            }

        });

		// findPreference returns null when the key is missing from the settings XML, and the
		// listener call would then throw. Each of the three keys must be present there.
		Preference preference = findPreference("PreferenceKey");
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse("market://search?q=pub:examplepublisher");
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(i);
				
				// Returning false leaves the click unconsumed, so the default handling of the
				// preference still runs after the activity starts.
				return false;
			}
		});
		
		Preference preference2 = findPreference("key_live");
		preference2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				Intent intent = new Intent();
				// Opens the system list of installed live wallpapers, from which this one can be
				// chosen.
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				
				return false;
			}
		});

		Preference preference3 = findPreference("PreferenceKey3");
		preference3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=gameclock.systemoverlay");
				Intent i = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(i);
				
				return false;
			}
		});
		
	}
	
	/** インタースティシャル広告をロードします。 */
    public void loadInterstitial(View customIconView) {
        // インタースティシャル広告をロードします。
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        // A default request with no extra options.
        interstitialAd.loadAd(interstitialRequest);
    }
     
    /** インタースティシャル広告を表示します。 */
    public void showInterstitial(View customIconView, int count) {

        // インタースティシャル広告を表示します。
        interstitialAd.show();
 
    }
 
     
    //エラー理由を表す文字列を取得します。
   private String getErrorReason(int errorCode) {
     // Maps the four AdRequest error codes to their names. Any other code yields the empty string.
     String errorReason = "";
     switch(errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
          errorReason = "ERROR_CODE_INTERNAL_ERROR";
          break;
       case AdRequest.ERROR_CODE_INVALID_REQUEST:
           errorReason = "ERROR_CODE_INVALID_REQUEST";
           break;
       case AdRequest.ERROR_CODE_NETWORK_ERROR:
           errorReason = "ERROR_CODE_NETWORK_ERROR";
           break;
       case AdRequest.ERROR_CODE_NO_FILL:
           errorReason = "ERROR_CODE_NO_FILL";
           break;
   }
   return errorReason;
   }

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}



	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false; // 既定の処理を行わない場合trueにする(要はイベントもみ消し)

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: {
				// The ad is shown before finish so the settings screen closes behind it. The back
				// key never reaches super.onKeyDown, and the method returns false.
				showInterstitial(viewAd, 2);
				finish();
			}
			break;

			default:
				ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	
}
