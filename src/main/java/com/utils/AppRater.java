/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its state in the
 * private "apprater" preferences. The shared instance must get init first, because every method
 * uses the stored activity. appLaunched and eventRaise add one to the launch count and record the
 * first-launch time. Once both limits below are met, they open a three-button dialog on the UI
 * thread. The buttons write back through the same preferences editor: Rate restarts the day wait,
 * No sets a permanent opt-out, and Later resets both counters. rateNow opens the store link
 * directly.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
	/**
	 * Set by init and shown in the dialog title, its message and the Rate button label.
	 */
	private String APP_TITLE = "";
	/**
	 * Set only by appLaunched; rateNow and the Rate button parse it as the URI for an ACTION_VIEW
	 * intent, so it stays empty until appLaunched has run.
	 */
	private String APP_LINK = "";

	/**
	 * Converted below as 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in int
	 * arithmetic.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;// Min number of days
	/**
	 * With both limits at 3, the prompt first appears on the third counted launch, and only if at
	 * least three days have passed since the first one.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AppRater _instance = null;
	private static boolean mDebug = false;

	public static AppRater getInstance() {
		if (_instance == null)
			_instance = new AppRater();
		return _instance;
	}

	private static void _log(String str) {
		if (mDebug) {
			Log.i("xgame", "Apprater Java - " + str);
		}
	}

	/**
	 * appLaunched returns early while this is null, but the other methods call through it
	 * directly, so init has to come first.
	 */
	public Activity mActivity = null;

	public void init(Activity activity, String title) {
		_log("AppRater.java inited");
		mActivity = activity;
		APP_TITLE = title;
	}

	/**
	 * Returns false when the system reports no active network, or when that network is not
	 * connected.
	 */
	public boolean isActiveNetworkConnection() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null
				&& activeNetwork.isConnected();
	}

	public boolean rateNow() {
		if(!isActiveNetworkConnection())
			return false;
		try {
			// The intent is started on the UI thread and any failure there is swallowed, so true
			// only means the request was posted.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(APP_LINK));
						mActivity.startActivity(myIntent);
					} catch (Exception e) {
					}
				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stops a second dialog from being built while one is showing; only the three button handlers
	 * clear it again.
	 */
	private boolean isOpened = false;

	private void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		_log("showRateDialog");

		if (isOpened)
			return;
		isOpened = true;

		try {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						final Dialog dialog = new Dialog(mContext);
						dialog.setTitle("Rate " + APP_TITLE);
						LinearLayout ll = new LinearLayout(mContext);
						ll.setOrientation(LinearLayout.VERTICAL);
						ll.setGravity(Gravity.CENTER);
						TextView tv = new TextView(mContext);
						tv.setText("If you enjoy playing "
								+ APP_TITLE
								+ ", please take a moment to rate it. Thanks for your support!");
						tv.setPadding(10, 10, 10, 10);
						// The text and each button get a fixed width of 450 pixels and wrap their
						// height.
						LayoutParams prams = new LayoutParams(450,
								LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(prams);
						ll.addView(tv, prams);

						Button b1 = new Button(mContext);
						b1.setText("Rate " + APP_TITLE);
						b1.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									Intent myIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(APP_LINK));
									mContext.startActivity(myIntent);
									dialog.dismiss();

									isOpened = false;

									// Restarting the first-launch time makes a later prompt wait
									// the full day limit again; dontshowagain stays unset and the
									// launch count is kept.
									if (editor != null) {
										editor.putLong(
												"date_firstlaunch",
												System.currentTimeMillis());
										editor.commit();
									}
								} catch (Exception e) {
								}
							}
						});
						prams = new LayoutParams(450, LayoutParams.WRAP_CONTENT);
						b1.setLayoutParams(prams);
						ll.addView(b1, prams);

						Button b2 = new Button(mContext);
						b2.setText("No, thanks");
						b2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (editor != null) {
										// Permanent opt-out; eventRaise and appLaunched both
										// return at once when this flag is true.
										editor.putBoolean("dontshowagain", true);
										editor.commit();
									}
									isOpened = false;
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});
						prams = new LayoutParams(450, LayoutParams.WRAP_CONTENT);
						b2.setLayoutParams(prams);
						ll.addView(b2, prams);

						Button b3 = new Button(mContext);
						b3.setText("Remind me later");
						b3.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									// Resetting both values means the prompt needs three more
									// launches and three more days before it returns.
									editor.putLong("date_firstlaunch",
											System.currentTimeMillis());
									editor.putLong("launch_count", 0);
									editor.commit();
									isOpened = false;
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});
						prams = new LayoutParams(450, LayoutParams.WRAP_CONTENT);
						b3.setLayoutParams(prams);
						ll.addView(b3, prams);

						dialog.setContentView(ll);
						dialog.show();
					} catch (Exception e) {
						_log("showRateDialog1 - exception: " + e.toString());
					}
				}
			});
		} catch (Exception e) {
			_log("showRateDialog2 - exception: " + e.toString());
		}
	}

	/**
	 * Same counting as appLaunched but commits before deciding. The first call stores the
	 * first-launch time, so later calls measure the days from it.
	 */
	public void eventRaise() {

		// Unlike appLaunched, this does not check mActivity for null and does not set APP_LINK.
		_log("eventRaise - 1");
		final SharedPreferences prefs = mActivity.getSharedPreferences(
				"apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Committed before the check, so the new count is stored even when the dialog is shown and
		// later changes values through the same editor.
		editor.commit();

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Example: first launch at time T and launch_count 3 at T + 2 days gives no prompt; a
			// later launch at T + 3 days or more shows it.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mActivity, editor);
			}
		}
	}

	public void appLaunched(String appLink) {

		if (mActivity == null) {
			return;
		}

		// Stored before the opt-out check, so rateNow gets the link even for users who declined
		// the prompt.
		APP_LINK = appLink;

		SharedPreferences prefs = mActivity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// The dialog is only posted to the UI thread here, so the commit below still runs
				// and saves the new count.
				showRateDialog(mActivity, editor);
			}
		}

		editor.commit();
	}
}
