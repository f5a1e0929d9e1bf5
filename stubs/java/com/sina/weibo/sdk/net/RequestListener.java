/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
