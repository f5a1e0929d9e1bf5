package com.talrevex.cake5app;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;

/**
 * Owns the in-app billing helper: Cake5App sets it up on resume, hands it activity results and
 * releases it on destroy.
 */
public class IAPManagerProxy
{
	private static final String LOG_TAG = "IAPManager";

	private Activity mActivity;
	private String mPublicKey;
	/**
	 * Read directly from outside; null before init() and again after deinit().
	 */
	public IabHelper mHelper;

	public IAPManagerProxy(Activity activity, String base64PublicKey)
	{
		mActivity = activity;
		mPublicKey = base64PublicKey;
	}

	public void init()
	{
		mHelper = new IabHelper(mActivity, mPublicKey);
		// Setup finishes asynchronously and its result is only logged, so mHelper stays set even
		// when billing is unavailable.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(LOG_TAG, "billing setup finished: " + result);
			}
		});
	}

	public void deinit()
	{
		// Makes deinit() a no-op before init() or after an earlier deinit().
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
