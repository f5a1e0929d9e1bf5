/*
 * Stand-in for Google Play's in-app billing helper and service (not rebuilt here). Its setup
 * always answers that billing is unavailable, so nothing is ever paid, and it handles no activity
 * result, since no purchase flow of its own is running.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Always answers unavailable at once; Play's helper binds the service first.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IabHelper", "handleActivityResult(" + requestCode + ", " + resultCode + "): no purchase in progress");
        return false;
    }

    public void dispose() {
        Log.d("IabHelper", "dispose()");
    }
}
