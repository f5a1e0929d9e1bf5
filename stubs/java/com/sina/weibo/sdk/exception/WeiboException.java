/*
 * Stand-in for the Weibo Android SDK (not served here): a small working replacement of the
 * members the project calls.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
