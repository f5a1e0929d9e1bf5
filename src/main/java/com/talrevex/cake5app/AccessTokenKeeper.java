/*
 * Stores a Weibo OAuth token as three entries in one private SharedPreferences file and rebuilds
 * it on read. Writes and clears go through apply, which updates memory at once and saves to disk
 * in the background, so a read right after a clear finds no token entry and returns null.
 */
package com.talrevex.cake5app;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences.
 */
public class AccessTokenKeeper
{
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token)
	{
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.apply();
	}

	/**
	 * Returns null when no token is stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the token entry decides whether a token exists; a missing uid or expiry then comes
		// back as null or 0.
		if (!pref.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		return new Oauth2AccessToken(pref.getString(KEY_UID, null), pref.getString(KEY_ACCESS_TOKEN, null),
				pref.getLong(KEY_EXPIRES_TIME, 0));
	}

	public static void clear(Context context)
	{
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
