package com.obvoTro.wallpaperApp.pro.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.utils.OAuthHelper;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.social.FacebookService;
import com.obvoTro.wallpaperApp.pro.social.GooglePhotoService;
import com.obvoTro.wallpaperApp.pro.social.YahooPhotoService;
import com.obvoTro.wallpaperApp.transition.TransitionType;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Settings screen of the wallpaper. Its preferences are stored in the default shared preferences,
 * under the keys that the wallpaper engine and the folder list read.
 */
public class WallpaperSettings extends SherlockPreferenceActivity {

	public static SharedPreferences prefs;

	public static Context appContext;

	/** the root folders that the folder list walks, each mapped to its selection */
	public static HashMap<String, Boolean> folderSelection = new HashMap<String, Boolean>();

	/** the enabled transition types, kept in step by the wallpaper engine */
	public static Queue<TransitionType> transitionQueue = new ConcurrentLinkedQueue<TransitionType>();

	public static Handler uiHandler;

	public static Runnable dismissProgressTask = new SettingsInitRunnable();

	public static String navigationCategoryKey = "CAT_SETTINGS";

	public static String googleAuthToken;

	/** where Flickr sends the browser back after the user authorizes the app */
	static final String OAUTH_CALLBACK = "wallpaperapp-oauth://flickr";

	public static OAuthHelper oAuthHelper;

	public static String yahooAuthTokenKey = YahooPhotoService.authTokenKey;

	public static String yahooAccessTokenKey = YahooPhotoService.accessTokenKey;

	public static String consumerSecretKey = "YAHOO_TOKEN_SECRET_KEY";

	private static GoogleAnalyticsTracker tracker;

	private static ProgressDialog progressDialog;

	protected Resources resources;

	protected Context activityContext;

	protected Handler mainHandler;

	protected Runnable refreshRunnable = new NoopRunnable(this);

	protected Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	public static void setAppContext(Context context) {
		appContext = context;
		if (context != null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Fills folderSelection with the root folder setting, the camera folder by default.
	 */
	public static void scanFolders() {
		HashMap<String, Boolean> selection = new HashMap<String, Boolean>();
		selection.put(prefs.getString("wallpaper_root_folder_key", MyWallpaperApp.cameraDirPath), Boolean.TRUE);
		folderSelection = selection;
	}

	public static void hideProgressBar(SherlockPreferenceActivity activity) {
		if (activity != null)
			activity.setSupportProgressBarIndeterminateVisibility(false);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	public static void trackEvent(String category, String action, String label, int value) {
		if (tracker != null)
			tracker.trackEvent(category, action, label, value);
	}

	public void refreshAfterDelay() {
		mainHandler.removeCallbacks(refreshRunnable);
		mainHandler.postDelayed(refreshRunnable, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setAppContext(this);
		resources = getResources();
		activityContext = this;
		mainHandler = new Handler();
		uiHandler = mainHandler;
		facebook.setAccessToken(prefs.getString("access_token", null));
		facebook.setAccessExpires(prefs.getLong("access_expires", 0));
		tracker = AnalyticsHelper.getInstance("UA-XXXXXXXX-X", 20, this).getTracker();
		tracker.trackPageView("/settings");
		getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();

		// the folders are scanned in the background while a progress dialog shows; cancelling it
		// leaves the settings
		setSupportProgressBarIndeterminateVisibility(true);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(R.string.scanning_folders));
		progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel),
				new FinishOnClickListener(this));
		progressDialog.show();
		new SettingsLoadThread(this).start();
		if (getOAuthParams() != null)
			new OAuthAccessThread(this).start();
	}

	/**
	 * The browser comes back with the Flickr callback address.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (getOAuthParams() != null)
			new OAuthAccessThread(this).start();
	}

	/**
	 * @return the authorized request token and its verifier when the callback address started
	 *         this screen, otherwise null
	 */
	String[] getOAuthParams() {
		Uri callback = getIntent().getData();
		if (callback == null || !callback.toString().startsWith(OAUTH_CALLBACK))
			return null;
		return new String[] {callback.getQueryParameter("oauth_token"), callback.getQueryParameter("oauth_verifier")};
	}

	/**
	 * Logs in to Facebook, or out: the token, the login and the download options are cleared.
	 */
	void facebookLogin(boolean login) {
		if (login) {
			facebook.authorize(this, new FacebookLoginListener(this));
		} else {
			new AsyncFacebookRunner(facebook).logout(this, new FacebookLogoutListener(this));
			mainHandler.post(new FacebookLogoutRunnable(this));
		}
	}

	/**
	 * Logs in to Google with an account of the device, chosen in a dialog; the account and its
	 * photo token are stored by AuthTokenCallback.
	 */
	void googleLogin(boolean login) {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		if (!login || accounts.length == 0) {
			prefs.edit().putBoolean("google_login_key", false).commit();
			return;
		}
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++)
			names[i] = accounts[i].name;
		new AlertDialog.Builder(this).setTitle(R.string.google_account_title)
				.setItems(names, new GoogleAccountClickListener(this, accounts)).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.settings_actionbar, menu);
		View view = menu.findItem(R.id.launch_gallery_actionbar).getActionView();
		if (view != null)
			view.setOnClickListener(new LaunchGalleryClickListener(this));
		return true;
	}

	@Override
	protected void onDestroy() {
		hideProgressBar(null);
		super.onDestroy();
	}

	/**
	 * The wallpaper preferences, with one checkbox per transition type under its name.
	 */
	public static class PrefsFragment extends PreferenceFragment implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.wallpaper_settings);
			EditTextPreference rootFolder = (EditTextPreference) findPreference("wallpaper_root_folder_key");
			if (rootFolder.getText() == null)
				rootFolder.setText(MyWallpaperApp.cameraDirPath);
			PreferenceGroup transitions = (PreferenceGroup) findPreference("transitions_category");
			for (TransitionType type : TransitionType.values()) {
				CheckBoxPreference box = new CheckBoxPreference(getActivity());
				box.setKey(type.toString());
				box.setTitle(type.toString().replace('_', ' '));
				transitions.addPreference(box);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		/**
		 * A new root folder is scanned again; the photo accounts log in and out, and a download
		 * option turned on starts its service when the account is logged in.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			WallpaperSettings settings = (WallpaperSettings) getActivity();
			if ("wallpaper_root_folder_key".equals(key))
				new PrefsUpdateThread(this).start();
			else if ("facebook_login_key".equals(key))
				settings.facebookLogin(sharedPreferences.getBoolean(key, false));
			else if (key.matches("enable_download_.*_fb_key") && sharedPreferences.getBoolean(key, false)
					&& sharedPreferences.getString("access_token", null) != null)
				settings.startService(new Intent(settings, FacebookService.class));
			else if ("yahoo_login_key".equals(key) && sharedPreferences.getBoolean(key, false)) {
				oAuthHelper = new OAuthHelper(OAUTH_CALLBACK);
				new YahooLoginThread(settings).start();
			} else if ("yahoo_login_key".equals(key))
				sharedPreferences.edit().remove(yahooAccessTokenKey).remove(yahooAuthTokenKey)
						.remove(consumerSecretKey).remove("user_nsid").commit();
			else if (key.matches("enable_download_.*_yahoo_key") && sharedPreferences.getBoolean(key, false)
					&& sharedPreferences.getBoolean("yahoo_login_key", false)
					&& sharedPreferences.getString(yahooAccessTokenKey, null) != null)
				settings.startService(new Intent(settings, YahooPhotoService.class));
			else if ("google_login_key".equals(key))
				settings.googleLogin(sharedPreferences.getBoolean(key, false));
			else if (key.matches("enable_download_.*_google_key") && sharedPreferences.getBoolean(key, false)
					&& sharedPreferences.getBoolean("google_login_key", false)
					&& sharedPreferences.getString(GooglePhotoService.accountPrefKey, null) != null)
				settings.startService(new Intent(settings, GooglePhotoService.class));
		}
	}
}
