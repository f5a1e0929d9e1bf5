/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

public class StatusesAPI extends AbsOpenAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
                              RequestListener listener) {
        Map<String, String> params = parameters();
        params.put("status", status);
        params.put("url", imageUrl);
        params.put("pic_id", picId);
        params.put("lat", lat);
        params.put("long", lon);
        AsyncWeiboRunner.requestAsync("/2/statuses/upload_url_text.json", params, "POST", listener);
    }
}
