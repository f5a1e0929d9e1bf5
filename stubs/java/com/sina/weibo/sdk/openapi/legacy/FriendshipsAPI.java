/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;

import java.util.Map;

public class FriendshipsAPI extends AbsOpenAPI {
    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void bilateral(long uid, int count, int page, RequestListener listener) {
        Map<String, String> params = parameters();
        params.put("uid", String.valueOf(uid));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        AsyncWeiboRunner.requestAsync("/2/friendships/friends/bilateral.json", params, "GET", listener);
    }
}
