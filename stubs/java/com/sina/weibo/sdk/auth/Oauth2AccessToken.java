/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls. The token is valid until it expires.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String mUid;
    private final String mToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        mUid = uid;
        mToken = token;
        mExpiresTime = expiresTime;
    }

    /**
     * Reads uid, access_token and expires_in (seconds from now); an unreadable expires_in gives a
     * token that has already expired.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        long expiresTime = 0;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
        } catch (NumberFormatException e) {
        }
        return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"), expiresTime);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
