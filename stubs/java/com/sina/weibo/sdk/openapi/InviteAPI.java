/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.Map;

public class InviteAPI extends AbsOpenAPI {
    public InviteAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void sendInvite(String uid, JSONObject data, RequestListener listener) {
        Map<String, String> params = parameters();
        params.put("uid", uid);
        params.put("data", data.toString());
        AsyncWeiboRunner.requestAsync("/2/messages/invite.json", params, "POST", listener);
    }
}
