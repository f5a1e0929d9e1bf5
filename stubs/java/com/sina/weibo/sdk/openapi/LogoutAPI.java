/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends AbsOpenAPI {
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void logout(RequestListener listener) {
        AsyncWeiboRunner.requestAsync("/oauth2/revokeoauth2", parameters(), "POST", listener);
    }
}
