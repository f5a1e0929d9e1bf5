/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls. Each API call sends its parameters with the access token.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbsOpenAPI {
    private final Oauth2AccessToken mAccessToken;

    protected AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected Map<String, String> parameters() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", mAccessToken.getToken());
        return params;
    }
}
