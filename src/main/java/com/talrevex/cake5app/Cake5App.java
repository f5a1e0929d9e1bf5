/*
 * Hosts a native-code game in a NativeActivity whose shared library is loaded when the class is
 * first used, and sets up the platform services that native code relies on. onCreate builds one
 * proxy per service, passes the device language and a two-letter country to native code, then
 * sizes the window and applies system UI flags. Lifecycle callbacks forward to the proxies.
 * Activity results reach both friend fetchers and the billing helper. Each resume re-creates the
 * billing proxy when it has no helper and checks the launch intent for request ids. A back press
 * the window did not consume asks for confirmation before finishing.
 */
package com.talrevex.cake5app;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

public class Cake5App extends NativeActivity
{
	private ShapeFontAndroid mDefaultShapeFont;
	public FBFriendFetcherProxy mFBFriendFetcher;
	public SWBFriendFetcherProxy mSWBFriendFetcher;
	private IAPManagerProxy mIAPManager;
	private HTTPRequestProxy mHttpRequestProxy;
	private SoftKeyboardProxy mSoftKeyboard;
	private AppNotifProxy mAppNotifProxy;
	private WebViewDialogProxy mWebViewDialogProxy;
	private InternetStateProxy mInternetStateProxy;
	private EmailSenderProxy mEmailSenderProxy;
	private XMLBackupProxy mXMLBackupProxy;
	private AppTrackerProxy mAppTrackerProxy;

	static {
		// Loaded in a static initializer so the native methods declared in this class resolve
		// before any instance calls them.
		System.loadLibrary("Cake5App");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDefaultShapeFont = new ShapeFontAndroid();

		mFBFriendFetcher = new FBFriendFetcherProxy(this, savedInstanceState);
		mSWBFriendFetcher = new SWBFriendFetcherProxy(this);
		// init() is not called here; onResume calls it on a fresh proxy whenever mHelper is still
		// null.
		mIAPManager = new IAPManagerProxy(this, getString(R.string.iabPublicKey));
		mHttpRequestProxy = new HTTPRequestProxy();
		mSoftKeyboard = new SoftKeyboardProxy(this);
		mAppNotifProxy = new AppNotifProxy(this);

		mWebViewDialogProxy = new WebViewDialogProxy(
				this,
				getString(R.string.webview_loading),
				getResources().getDrawable(R.drawable.webdialog_close) );

		mInternetStateProxy = new InternetStateProxy(this);

		mEmailSenderProxy = new EmailSenderProxy(this);
		mXMLBackupProxy = new XMLBackupProxy(this);
		mAppTrackerProxy = new AppTrackerProxy(this);

		// Language comes from the configuration locale (for example "en") and country from
		// getUserCountry, so a SIM or network country can differ from the locale's own country.
		JNISetLocale(getResources().getConfiguration().locale.getLanguage(), getUserCountry());

        // Stretch the window over the whole display, anchored at the top.
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the current display size, which the window attributes below copy.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.gravity = Gravity.TOP;
		p.width = dm.widthPixels;
		p.height = dm.heightPixels;
        getWindow().setAttributes(p);

        // Applied once at startup; onWindowFocusChanged reapplies the same flags each time focus
        // is regained.
        updateUILayout();
    }

	/**
	 * Prefers the SIM's ISO country, then, on non-CDMA phones only, the network's, and accepts
	 * either only if it is exactly two characters long. If both are missing or the telephony calls
	 * throw, it falls back to the configuration locale's country. For example, a SIM reporting
	 * "de" wins even under an en_US locale.
	 */
	public String getUserCountry()
	{
		try
		{
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) // SIM country code is available
			{
				return simCountry;
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // not a CDMA phone
			{
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) // network country code is available
				{
					return networkCountry;
				}
			}
		}
		catch (Exception e)
		{
		}

		return getResources().getConfiguration().locale.getCountry();
	}

	private native void JNISetLocale(String language, String country);

    private native void JNISetTestServer(String url);

    private void updateUILayout(){
        // Chooses one of two visibility flag sets depending on whether the device runs API level
        // 29 (Q) or newer.
        int flg = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 0x0714 : 0x0104;
        getWindow().getDecorView().setSystemUiVisibility(flg);
    }

    @Override
    public void onDestroy() {
		// Releases the billing proxy before the activity is torn down.
		if (mIAPManager != null) {
			mIAPManager.deinit();
		}
		super.onDestroy();
    }


	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();

	}


	@Override
	public void onResume(){
		super.onResume();

		// This check runs on every resume, including the first one after onCreate, so that first
		// resume is where billing init happens.
		if(mIAPManager.mHelper == null) {
			mIAPManager = new IAPManagerProxy(this, getString(R.string.iabPublicKey));
			mIAPManager.init();
		}

		// Reads the activity's current intent each time, so request ids in the launch URI are
		// looked up again on later resumes.
		if (mFBFriendFetcher != null) {
			mFBFriendFetcher.handleIncomingURL();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mFBFriendFetcher != null) {
			mFBFriendFetcher.onActivityResult(requestCode, resultCode, data);
		}

		if (mSWBFriendFetcher != null) {
			mSWBFriendFetcher.onActivityResult(requestCode, resultCode, data);
		}
		// Purchase results reach the helper only after init has given the proxy one.
		if (mIAPManager.mHelper != null) {
			mIAPManager.mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mFBFriendFetcher != null) {
			mFBFriendFetcher.onSaveInstanceState(outState);
		}
    }

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Keys the view hierarchy consumes, for example in a focused text field, are reported as
		// handled here, so the exit prompt only sees back presses that nothing else took.
		if (getWindow().superDispatchKeyEvent(event)) {
			return true;
		}

		// Reacting only to ACTION_DOWN means one press opens one dialog; the matching up event
		// falls through to super.
		final boolean isBackKeyDown = event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		if (isBackKeyDown) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
					.setMessage(R.string.exitgame)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Cake5App.this.finish();
						}
					})
					.setNegativeButton(R.string.no, null);
			builder.show();

			// Consuming the press keeps default back handling from closing the activity before the
			// user answers; No just dismisses the dialog.
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			// Only the first grant result is checked.
			case	AppNotifProxy.REQUEST_PHONE_STATE:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					System.out.println("Permission.REQUEST_PHONE_STATE granted.");
				} else {
					System.out.println("Permission.REQUEST_PHONE_STATE not granted.");
				}
				break;
			case	XMLBackupProxy.REQUEST_EXTNERAL_STORAGE:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					System.out.println("Permission.REQUEST_EXTNERAL_STORAGE granted.");
					// Backup is initialized only once storage permission is granted; a denial
					// leaves it uninitialized.
					mXMLBackupProxy.init();
				} else {
					System.out.println("Permission.REQUEST_EXTNERAL_STORAGE not granted.");
				}
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			updateUILayout();
		}
	}

}
