/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls. Authorization asks the authorize address and reads the parameters
 * of the redirect that it answers with.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * Unlike the Weibo SDK, whose web authorization shows a sign-in page to the user, this stub
     * sends the authorize request itself without following redirects and takes the token from the
     * Location header.
     */
    public void authorizeWeb(final WeiboAuthListener listener) {
        mAuthListener = listener;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", mAuthInfo.getAppKey());
        params.put("redirect_uri", mAuthInfo.getRedirectUrl());
        params.put("scope", mAuthInfo.getScope());
        params.put("response_type", "token");
        AsyncWeiboRunner.runAsync(new AsyncWeiboRunner.Task() {
            @Override
            public String run() throws IOException {
                HttpURLConnection connection = AsyncWeiboRunner.open("/oauth2/authorize", params, "GET", false);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (location == null || !location.startsWith(mAuthInfo.getRedirectUrl())) {
                    throw new WeiboException("authorization was not granted: HTTP " + status);
                }
                return location;
            }
        }, new RequestListener() {
            @Override
            public void onComplete(String location) {
                // The parameters come in the redirect's query or fragment.
                Uri redirect = Uri.parse("weibo://redirect?" + location.substring(location.replace('#', '?').indexOf('?') + 1));
                Bundle values = new Bundle();
                for (String name : redirect.getQueryParameterNames()) {
                    values.putString(name, redirect.getQueryParameter(name));
                }
                if (values.containsKey("error")) {
                    listener.onWeiboException(new WeiboException(values.getString("error")));
                } else {
                    listener.onComplete(values);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onWeiboException(e);
            }
        });
    }

    /**
     * Hands the result of an SSO authorization activity to the listener of the last authorization.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mAuthListener.onCancel();
        } else if (data.hasExtra("error")) {
            mAuthListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            mAuthListener.onComplete(data.getExtras());
        }
    }
}
