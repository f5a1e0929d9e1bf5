/*
 * Forwards app events to Firebase Analytics and echoes each one to logcat under the tag
 * AppTracker; the constructor fetches the analytics instance and runs the native JNIInit hook.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppTrackerProxy {
	FirebaseAnalytics mFirebaseAnalytics;
	Activity mActivity;
	
	public AppTrackerProxy(Activity a) {
		mActivity = a;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
		JNIInit();
	}

	/**
	 * Ignores trackId and always reports success.
	 */
	public boolean start(String trackId) {
		return true;
	}

    public void fireEvent(String eventName) {
		Bundle params = new Bundle();
		mFirebaseAnalytics.logEvent(eventName, params);
		Log.d("AppTracker", "fireEvent(), name=" + eventName);
    }

    public void fireEventWithParams(String eventName, String[] names, String[] values) {
    	Bundle params = new Bundle();
    	// Pairs names with values only up to the shorter array, so three names and two values give
    	// two parameters; a repeated name keeps the later value.
    	for (int i = 0; i < names.length && i < values.length; i++) {
			params.putString(names[i], values[i]);
    	}
		mFirebaseAnalytics.logEvent(eventName, params);
		Log.d("AppTracker", "fireEventWithParams(), name=" + eventName + " params=" + params.toString());
    }

    public void fireRevenueEvent(String id, String name, float price, String currency) {
		Bundle params = new Bundle();
		params.putString("content_id", id);
		params.putString("content_name", name);
		params.putFloat(FirebaseAnalytics.Param.PRICE, price);
		params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
		// Purchases are logged under the fixed event name iapPurchase.
		mFirebaseAnalytics.logEvent("iapPurchase", params);
		Log.d("AppTracker", "fireRevenueEvent(), id=" + id + " name=" + name + 
				" price=" + price + " cur=" + currency);
    }

    private native void JNIInit();
}
