/*
 * Hosts the Cocos2d-x game in an OpenGL ES 2.0 view and acts as the Java side that the game
 * reaches through GameHandlerInterface. onCreate registers the activity with PubShareService and
 * starts Chartboost. It then either builds the GL view with banner and interstitial ads, or
 * finishes when ES 2.0 is missing. Lifecycle callbacks forward to Flurry, Chartboost, the
 * analytics helper and the GL view, and the first onResume starts SpreadApi's promotion requests.
 * View changes asked for by the handler methods are posted through mHandler or runOnUiThread
 * rather than run in place.
 */
package com.renvirio.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cocos2d.diguo.template.DDJni;
import com.cocos2d.diguo.template.GameHandlerInterface;
import com.cocos2d.diguo.template.PubShareService;
import com.cocos2d.diguo.template.SHUtil;
import com.flurry.android.FlurryAgent;
import com.g6677.android.icecreammaker.R;
import com.g6677.spread.SpreadApi;
import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AnalyticsSupport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MainGameActivity extends Cocos2dxActivity implements GameHandlerInterface{

	/**
	 * Implemented in the native library loaded by the static block below.
	 */
	private native void nativePhotoIsPickedWithPath(String filePath);
	
	public static final int REQUEST_SELECT_PHOTO = 1;

	private static final String Flurry_CatalogIntentName = "com.degoo.android.icecreammaker.Flurry";
	public static final String Package_Name = "com.degoo.android.icecreammaker";
	private static final String Flurry_ID_META_DATA_KEY = "FLURRY_ID";
	private static final String ChartBoost_APPID_META_DATA_KEY = "ChartBoost_APPID";
	private static final String ChartBoost_AppSignature_META_DATA_KEY = "ChartBoost_AppSignature";
	
	private static final String Facebook_FeedDailog_PicUrl = "http://assets.example/icons/products/icecreammaker_icon_152.jpg";
	private static final String Facebook_FeedDailog_Link = "https://market.android.com/details?id=" + Package_Name;

	private Cocos2dxGLSurfaceView mGLView;
	
	/**
	 * Created along with the activity, so it posts to the thread that constructed it, which is the
	 * main thread for an activity.
	 */
	public Handler mHandler = new Handler();

	String tempFilePath;

	static {
		// Loads the native game library when the class is initialized, before any native method
		// can be invoked.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
        // Logs the hash of the app's signing certificate
        try {
            // Reads the signatures of the package named by Package_Name and logs a Base64 SHA-1
            // digest of each one. A missing package or algorithm is ignored and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    Package_Name,
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
		// Registers this activity as the game handler held by the template's PubShareService.
		PubShareService.getInstance().setGameHandler(this);
		initChartBoost();
		// Without ES 2.0 the activity finishes before any view or ad is set up.
		if (detectOpenGLES20()) {
			setContentView(R.layout.game_demo);
			mGLView = findViewById(R.id.game_gl_surfaceview);

			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setCocos2dxEditText(findViewById(R.id.textField));

			RelativeLayout adContentLayout = this.findViewById(R.id.adContentLayout);
			ADSupport.getInstance(this).loadBannerAD(adContentLayout);
			ADSupport.getInstance(this).loadInterstitalAd();
			ADSupport.getInstance(this).setADSupportListener(new ADSupportListener() {

				@Override
				public void adDismiss() {
					DDJni.interstitialAdDismiss();
				}
				
				@Override
				public void adVideoDissmiss() {
					DDJni.videoDismiss();
				}
			});

			// Starts with the banner hidden; callers show it later through showAD.
			showAD(false, true, 0);
		} else {
			Log.d("activity", "don't support gles2.0");
			this.finish();
		}
		
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 stands for
		// version 2.0, and any 2.x or later version passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	long prevTime = System.currentTimeMillis();

	@Override
	public float showAD(boolean show, final boolean top, int tracker) {
		final RelativeLayout adContentLayout = this.findViewById(R.id.adContentLayout);
		// Converts 320 by 50 dp to pixels; at a density of 2.0 this gives 640 by 100 px. The
		// returned value is this pixel height whether the banner is shown or hidden.
		final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
		final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		if (show) {

			// Resizes the ad layout and docks it at the top or bottom right edge, then asks
			// ADSupport to show the banner. The whole step is posted to mHandler.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					adContentLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					if (top) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					} else {
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					adContentLayout.setLayoutParams(params);
					ADSupport.getInstance(MainGameActivity.this).showBannerAD(adContentLayout, show, tracker);
				}
			};
			mHandler.post(r);
			// A separate layout request is queued on the UI thread after the handler post.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adContentLayout.requestLayout();
				}
			});
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// INVISIBLE hides the banner but keeps its space in the layout.
					adContentLayout.setVisibility(View.INVISIBLE);
				}
			};
			mHandler.post(r);
		}

		return height;
	}

	@Override
	protected void onPause() {
		super.onPause();
		prevTime = System.currentTimeMillis();
		mGLView.onPause();
		Chartboost.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Chartboost.onResume(this);
		long curTime = System.currentTimeMillis();
		// isFirstLaunch turns true on the first resume, so SpreadApi is started and its alert
		// shown only once per activity instance. The runnable calls startSpread before
		// showNormalAlert because the alert reads the context that startSpread stores.
		if (!isFirstLaunch) {
			isFirstLaunch = true;
			Runnable r = new Runnable() {
		
				public void run() {
					SpreadApi.startSpread(MainGameActivity.this);
					SpreadApi.showNormalAlert();

				}
			};
			mHandler.post(r);
		}
		addPoint = 0;
		if (needCheckLike) {
			needCheckLike = false;
		}

		mGLView.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start opens a Flurry session, which onStop ends again.
		FlurryAgent.setCatalogIntentName(Flurry_CatalogIntentName);
		FlurryAgent.enableAppCircle();
		String flurryid = FAppUtil.getMetaData(this, Flurry_ID_META_DATA_KEY);
		FlurryAgent.onStartSession(this, flurryid);

		Chartboost.onStart(this);
		// The delegate is set before caching, so load failures for interstitials and rewarded
		// videos reach its retry logic.
		Chartboost.setDelegate(delegate);
		Chartboost.cacheInterstitial("Game Screen");
		Chartboost.cacheRewardedVideo("Game Screen");
		Chartboost.cacheMoreApps("Game Screen");

		AnalyticsSupport.getInstance(this).onStartSession();

		DDJni.cancelLocalNotification(DDJni.OPEN_APP_NOTIFICATION_ID);
		// Cancels the open-app notice, then schedules it again 3 * 24 * 3600 = 259200
		// seconds ahead, which is three days.
		DDJni.setOpenAppNotification("", "Game is Ready!", 3 * 24 * 3600);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Chartboost.onStop(this);
		AnalyticsSupport.getInstance(this).onEndSession();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Chartboost.onDestroy(this);
		// Drops any retry task still waiting on the timer.
		timer.cancel();
	}

	private boolean isPlayingMiniGame = false;
	private boolean needCheckLike = false;
	private boolean isFirstLaunch = false;

	/**
	 * A single Timer thread runs both kinds of retry task, so they run one after another and never
	 * in parallel.
	 */
	private Timer timer = new Timer();

	/**
	 * Handles Chartboost callbacks. A failed load is retried 2000 ms later, with at most one
	 * pending retry per ad type. onDestroy cancels the timer, and no retry is scheduled after it.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		private TimerTask taskInterstitial = null;
		private TimerTask taskVideo = null;

		@Override
		public void didCacheInterstitial(String location) {
			Log.d("charboost", "didCacheInterstitial");
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {

			// A retry is only scheduled when none is pending and the activity is not destroyed. The
			// task clears its own field when it fires, so a later failure can schedule again.
			if (taskInterstitial == null && !isDestroyed()) {
				taskInterstitial = new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on the timer thread, so the actual re-cache is posted to
						// the UI thread.
						MainGameActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Chartboost.cacheInterstitial("Game Screen");
							}
						});

						Log.d("charboost", "didFailToLoadInterstitial");
						taskInterstitial = null;
					}
				};
				timer.schedule(taskInterstitial, 2000);
			}
		}

		@Override
		public void didCloseInterstitial(String location) {

			Log.d("charboost", "didCloseInterstitial");
			// Reports the closed interstitial to the native game through DDJni.
			DDJni.interstitialAdDismiss();
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.d("charboost", "didClickInterstitial");
			// A click is reported to the native game the same way as a close.
			DDJni.interstitialAdDismiss();
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			Log.d("charboost", "didCacheRewardedVideo");
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			// Uses the same single-pending retry as interstitials, tracked in taskVideo.
			if (taskVideo == null && !isDestroyed()) {
				taskVideo = new TimerTask() {
					@Override
					public void run() {
						MainGameActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Chartboost.cacheRewardedVideo("Game Screen");
							}
						});

						Log.d("charboost", "didFailToLoadRewardedVideo : " + error);
						taskVideo = null;
					}
				};
				timer.schedule(taskVideo, 2000);
			}
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			Log.d("charboost", "didCompleteRewardedVideo: " + reward);
			// A completed rewarded video is reported through DDJni.videoDismiss, the same call the
			// ADSupport listener makes on video dismissal.
			DDJni.videoDismiss();
		}
	};

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first, and the activity handles it only when Chartboost
		// did not consume it.
		if (!Chartboost.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int addPoint = 0;

	@Override
	public void loadHandlerPostMethod(Runnable r) {
		mHandler.post(r);
	}

	private void initChartBoost() {
		String appId = FAppUtil.getMetaData(this, ChartBoost_APPID_META_DATA_KEY);
		String appSignature = FAppUtil.getMetaData(this, ChartBoost_AppSignature_META_DATA_KEY);

		// The ID and signature are looked up by the meta-data keys declared at the top of the
		// class.
		Chartboost.startWithAppId(this, appId, appSignature);
		Chartboost.onCreate(this);
		Log.d("charboost", "initChartBoost");
	}

	@Override
	public void saveAssetsFileToSD(String assetPath) {
		
		// The file name is the current timestamp plus ".png" under SHUtil.ALBUM_PATH. The copy
		// finishes before the toast is posted, and the toast reads tempFilePath when it runs.
		tempFilePath = SHUtil.ALBUM_PATH + SHUtil.getCurrentTimeStamp() + ".png";

		SHUtil.copyFile(assetPath, tempFilePath);
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MainGameActivity.this, "Save Done! Path :" + tempFilePath, Toast.LENGTH_SHORT).show();
			}
		};
		
		loadHandlerPostMethod(r);
	}

	@Override
	public boolean showGameInterstitialAd() {
		// Returns the result ADSupport reports for its game interstitial.
		return ADSupport.getInstance(this).showGameInterstitialAd();
	}

	@Override
	public void setIsPlayingMiniGame(boolean flag) {
		isPlayingMiniGame = flag;
	}

	@Override
	public void setADLayoutUp(boolean isUp) {
		
	}

	
	@Override
	public void startGAIScreenForApp(String path) {
		AnalyticsSupport.getInstance(this).startScreen(path);
	}

	@Override
	public float showADNew(boolean show, boolean top, int tracker) {
		// Always returns 0 and changes nothing; showAD is the method that sizes and moves the
		// banner.
		return 0;
	}

}
