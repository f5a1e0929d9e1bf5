/*
 * Stand-in for Firebase Analytics (not served here): each event and its parameters are written
 * to the log with tag "FirebaseAnalytics" instead of being sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    public static class Param {
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * A null params throws here; Firebase accepts a null Bundle.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent(").append(name).append(", {");
        String separator = "";
        for (String key : new TreeSet<String>(params.keySet())) {
            text.append(separator).append(key).append('=').append(params.get(key));
            separator = ", ";
        }
        Log.i("FirebaseAnalytics", text.append("})").toString());
    }
}
