/*
 * Bridges the Chartboost ad SDK to native game code that runs on a GL thread. SDK calls are posted
 * to the activity's UI thread. SDK events arrive through an anonymous ChartboostDelegate that
 * mostly forwards to the singleton. Results reach native code through native methods queued on the
 * GLSurfaceView's render thread. init must run before any show or cache call or any dismiss event,
 * because those use the stored activity and surface view. A null location becomes "Default", and
 * interstitials and rewarded videos are cached again after they are shown or dismissed, so an ad
 * can be ready next time.
 */
package com.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartBoost {
	private final boolean		mDebugMode = false;
	private final boolean		mTestMode = false;
	
	public Activity				mActivity = null;
	private GLSurfaceView		mGLSurfaceView;
	
	/**
	 * Returned by both shouldDisplayInterstitial and shouldDisplayRewardedVideo, so
	 * setDisplayInterstitial(false) blocks rewarded videos as well as interstitials.
	 */
	private boolean				mCanShowInterstitial = true;
	
	private static ChartBoost	_instance = null;
	
	/**
	 * Handed to the SDK in init. Most events forward to the singleton's method of the same name,
	 * but didDisplayInterstitial maps to didShowInterstitial, and the rewarded complete and close
	 * events are handled here directly.
	 */
	private ChartboostDelegate	chartboostDelegateGlue = new ChartboostDelegate(){
		@Override
		public void willDisplayVideo(String location) {
			_log(String.format("WILL DISPLAY VIDEO '%s", location));
		}
		
		@Override
		public boolean shouldRequestInterstitial(String location) {
			return getInstance().shouldRequestInterstitial(location);
		}
		
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return getInstance().shouldDisplayInterstitial(location);
		}
		
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			_log(String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
			return ChartBoost.getInstance().shouldDisplayRewardedVideo(location);
		}
		
		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
			getInstance().didFailToRecordClick();
		}
		
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			getInstance().didFailToLoadInterstitial(location, error);
		}
		
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			getInstance().didFailToLoadRewardedVideo(location, error);
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			getInstance().didDismissInterstitial(location);
		}
		
		@Override
		public void didDisplayInterstitial(String location) {
			getInstance().didShowInterstitial(location);
		}
		
		@Override
		public void didDisplayRewardedVideo(String location) {
			_log(String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}
		
		@Override
		public void didDismissRewardedVideo(String location) {
			_log(String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
			getInstance().didDismissRewardedVideo(location);
		}
		
		@Override
		public void didCloseRewardedVideo(String location) {
			_log(String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
			onDidShowRewardedVideoAdCb(location);
		}
		
		@Override
		public void didClickRewardedVideo(String location) {
			_log(String.format("DID CLICK REWARDED VIDEO '%s'", location == null ? "null" : location));
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			getInstance().didCloseInterstitial(location);
		}
		
		@Override
		public void didClickInterstitial(String location) {
			getInstance().didClickInterstitial(location);
		}
		
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			_log(String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location == null ? "null" : location, reward));
			// The reward is kept until didCloseRewardedVideo reads it. For example, a completion
			// with 10 followed by a close delivers 10 to native code, and the field then goes back
			// to 0.
			mLastReward = reward;
		}
		
		@Override
		public void didCacheRewardedVideo(String location) {
			getInstance().didCacheRewardedVideo(location);
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			getInstance().didCacheInterstitial(location);
		}
	};
	
	/**
	 * Lazy singleton without synchronization. The delegate resolves every forwarded callback
	 * through this method, so events reach whichever instance it returns.
	 */
	public static ChartBoost getInstance() {
		if (_instance == null) {
			_instance = new ChartBoost();
		}
		return _instance;
	}
	
	/**
	 * The activity and surface view are stored at once, but SDK start, delegate registration and
	 * onCreate happen later on the UI thread, and exceptions there are only logged.
	 */
	public void init(Activity activity, GLSurfaceView glsv, final String _appId, final String appSign) {
		mActivity = activity;
		mGLSurfaceView = glsv;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Chartboost.startWithAppId(mActivity, _appId, appSign);
					Chartboost.setDelegate(chartboostDelegateGlue);
					Chartboost.onCreate(mActivity);
					
					_log("is inited....");
				} catch (Exception exp) {
					_log("init - exp: " + exp.toString());
				}
			}
		});
	}

	public void setDisplayInterstitial(boolean state) {
		mCanShowInterstitial = state;
	}

	/**
	 * The result says whether an ad was cached at call time. The check runs on the caller's
	 * thread, while showing or caching is posted to the UI thread. When nothing is cached, it
	 * requests an ad and returns false, so the caller can fall back at once.
	 */
	public boolean showInterstitial(String location) {
		final String _loc = location == null ? "Default" : location;
		
		_log("showInterstitial @0");

		// The raw location is passed, but hasCachedInterstitial applies the same "Default"
		// mapping, so this checks the same location that is shown.
		final boolean hasCached = this.hasCachedInterstitial(location);
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					_log("showInterstitial @1");
					if (hasCached) {
						_log("showInterstitial @2");
						Chartboost.showInterstitial(_loc);
					} else {
						// lets refresh the cache so we have an ad for next time
						cacheInterstitial(_loc);
					}
				} catch (Exception exp) {
					_log("showInterstitial - exp: " + exp.toString());
				}
			}
		});

		return hasCached;
	}

	public void cacheInterstitial(String location) {
		final String _loc = location == null ? "Default" : location;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					_log("cacheInterstitial");
					Chartboost.cacheInterstitial(_loc);
				} catch (Exception exp) {
					_log("cacheInterstitial - exp: " + exp.toString());
				}
			}
		});
	}

	/**
	 * Any exception from the SDK is reported as no cached ad.
	 */
	public boolean hasCachedInterstitial(String location) {
		final String _loc = location == null ? "Default" : location;
		try {
			return Chartboost.hasInterstitial(_loc);
		} catch (Exception e) {

			return false;
		}
	}
	
	/**
	 * The reward is copied and the field reset before posting, so a later call sees 0 unless
	 * another completion sets it again. The native callback runs on the GL thread.
	 */
	private void onDidShowRewardedVideoAdCb(String _loc) {
		final int			_reward = mLastReward;
		mLastReward = 0;

		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				_log("onDidShowRewardedVideoAd - " + _loc + " reward:" + _reward);
				onDidShowRewardedVideoAd(_loc, _reward);
			}
		});
	}

	/**
	 * If no rewarded video is ready, native code still gets onDidShowRewardedVideoAd, with reward
	 * 0, through the same path as a closed video, and a video is requested for next time.
	 */
	public void showRewardedVideoAd(String location) {
		final String _loc = location == null ? "Default" : location;
		_log("chartboost->showRewardedVideoAd - 0");
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					_log("showRewardedVideoAd @1");
					if (Chartboost.hasRewardedVideo(_loc)) {
						_log("showRewardedVideoAd @2");
						Chartboost.showRewardedVideo(_loc);
					} else {
						// Clears a reward left from an earlier completion, so the unavailable path
						// reports 0.
						mLastReward = 0;
						onDidShowRewardedVideoAdCb(_loc);
						cacheRewardedVideoAd(_loc);
					}
				} catch (Exception exp) {
					_log("showRewardedVideoAd - exp: " + exp.toString());
				}
			}
		});
	}

	/**
	 * Any exception from the SDK counts as no rewarded video cached.
	 */
	public boolean hasCachedRewardedVideoAd(String location) {
		final String _loc = location == null ? "Default" : location;
		try {
			boolean outcome = Chartboost.hasRewardedVideo(_loc);
			_log("hasCachedRewardedVideoAd : " + outcome);
			return outcome;
		} catch (Exception e) {
			_log("hasCachedRewardedVideoAd : " + false);
			return false;
		}
	}

	public void cacheRewardedVideoAd(String location) {
		final String _loc = location == null ? "Default" : location;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					_log("cacheRewardedVideoAd");
					Chartboost.cacheRewardedVideo(_loc);
				} catch (Exception exp) {
					_log("cacheRewardedVideoAd - exp: " + exp.toString());
				}
			}
		});
	}

	/**
	 * Lifecycle forwarders: each does nothing until init sets mActivity, and SDK exceptions are
	 * swallowed.
	 */
	public void onStart() {
		if (mActivity != null) {
			_log("onStart");
			try {
				Chartboost.onStart(mActivity);
			} catch(Exception exp) {}
		}
	}

	public void onResume() {
		if (mActivity != null) {
			_log("onResume");
			try {
				Chartboost.onResume(mActivity);
			} catch(Exception exp) {}
		}
	}

	public void onPause() {
		if (mActivity != null) {
			_log("onPause");
			try {
				Chartboost.onPause(mActivity);
			} catch(Exception exp) {}
		}
	}

	public void onStop() {
		if (mActivity != null) {
			_log("onStop");
			try {
				Chartboost.onStop(mActivity);
			} catch (Exception exp) {}
		}
	}

	/**
	 * Returns the SDK's answer on whether it handled the back press. If the SDK throws, true is
	 * returned.
	 */
	public boolean onBackPressed() {
		try {
			return Chartboost.onBackPressed();
		} catch (Exception exp) {}
		return true;
	}

	public void onDestroy() {
		if (mActivity != null) {
			_log("onDestroy");
			try {
				Chartboost.onDestroy(mActivity);
			} catch(Exception exp) {}
		}
	}

	/**
	 * Both native methods are called only from Runnables queued on the GLSurfaceView thread, never
	 * from the UI thread.
	 */
	public native void onInterstitialFinished();
	public native void onDidShowRewardedVideoAd(String location, int reward);

	// ChartboostDelegate callbacks
	public boolean shouldDisplayInterstitial(String location) {
		return mCanShowInterstitial;
	}

	public boolean shouldDisplayRewardedVideo(String location) {
		return mCanShowInterstitial;
	}
	
	public boolean shouldRequestInterstitial(String location) {
		return true;
	}

	public boolean shouldPauseClickForConfirmation() {
		return false;
	}

	public boolean shouldRequestInterstitialsInFirstSession() {
		return true;
	}

	/**
	 * Reached through didDisplayInterstitial. Caching the next ad starts as soon as one is
	 * displayed.
	 */
	public void didShowInterstitial(String location) {
		_log("didShowInterstitial");
		cacheInterstitial(location);
	}

	public void didCacheInterstitial(String location) {
		_log("didCacheInterstitial");
	}

	public void didClickInterstitial(String location) {
	}

	public void didCloseInterstitial(String location) {
	}

	/**
	 * Native code is notified on the GL thread and re-caching is posted to the UI thread, so the
	 * two steps have no fixed order relative to each other.
	 */
	public void didDismissInterstitial(String location) {
		mGLSurfaceView.queueEvent(new Runnable() {
			public void run() {
				_log("didDismissInterstitial");
				onInterstitialFinished();
			}
		});

		cacheInterstitial(location);
	}

	public void didCacheRewardedVideo(String location) {
		_log(String.format("DID CACHE REWARDED VIDEO: '%s'", location == null ? "null" : location));
	}
	
	/**
	 * Requests a new rewarded video once the current one is dismissed. The reward itself is
	 * delivered separately, on close.
	 */
	public void didDismissRewardedVideo(String location) {
		_log("didDismissRewardedVideo");
		cacheRewardedVideoAd(location);
	}
	
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
		_log(String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location == null ? "null" : location, error.name()));
	}

	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
		_log("didFailToLoadInterstitial - " + location + ", " + error.toString());
	}

	public void didFailToRecordClick() {
	}

	/**
	 * Set by didCompleteRewardedVideo and cleared by onDidShowRewardedVideoAdCb and by
	 * showRewardedVideoAd.
	 */
	private int mLastReward = 0;
	/**
	 * The body is empty, so the messages built at every call site have no effect.
	 */
	private void _log(String message) {
	}
}
