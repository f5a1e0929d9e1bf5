/*
 * Wraps a WebViewDialog so that native code can show a URL or an HTML string in a dialog, resize
 * or hide it, open a URL in the external browser, or play a YouTube video. show, showHTMLString,
 * hide and setBounds post their work to one Handler, so mWebDialog is created, resized and
 * dismissed on that Handler's thread in the order the calls were made. setBounds stores the frame
 * fields, and each new dialog reads them. URLs passed to the loading listener open in
 * YouTubePlayerViewActivity when they name a YouTube video, and go to native code otherwise; back
 * presses are also sent to native code.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebView;

// WebViewDialogを制御するクラス JNIからの呼び出しはここを経由する
public class WebViewDialogProxy {

    // インスタンス生成

    private WebViewDialog		mWebDialog;

    /**
     * Kept for the proxy's lifetime; it is used to build the dialogs, read the window size and
     * start activities.
     */
    private Activity        mActivity;
    private String          mLoadingText;
    private Drawable        mCloseImage;

    // ハンドラ

    private Handler         mHandler = new Handler();

    // 高さと幅の指定

    private int frameLeft   = 0;
    /**
     * These hold the last values given to setBounds and are 0 until it is first called; each new
     * dialog is created with them.
     */
    private int frameTop    = 0;
    private int frameWidth  = 0;
    private int frameHeight = 0;

    // URLごとの処理

    private WebViewDialog.OnUrlLoadingListener mUrlLoadingListener = new WebViewDialog.OnUrlLoadingListener() {
        @Override
        public boolean isAllow(WebView view, String url) {
            boolean bHandleURL = false;
            // Youtubeの対応
            if (url.contains("www.youtube.com")) {
                // The ID starts after "/embed/" if that is present, otherwise after "watch?v=";
                // for example ".../embed/abc?rel=0" starts at the "a".
                int videoID_start = url.indexOf("/embed/");
                if (videoID_start !=-1) {
                    videoID_start += 7; // [スラッシュ embed スラッシュ]分 7文字
                } else {
                    videoID_start = url.indexOf("watch?v=");
                    if (videoID_start != -1) {
                        videoID_start += 8; // [watch クエスチョン v イコール]分 8文字
                    }
                }
                // A youtube.com URL with neither marker, such as the home page, is not launched
                // and falls through to native code.
                if (videoID_start != -1) {
                    // The ID ends at the next "?" or "&" after its start, or at the end of the URL,
                    // so "watch?v=abc&t=5" gives "abc".
                    int videoID_end = url.indexOf("?", videoID_start);
                    int nextParam = url.indexOf("&", videoID_start);
                    if (nextParam != -1 && (videoID_end == -1 || nextParam < videoID_end)) {
                        videoID_end = nextParam;
                    }
                    if (videoID_end == -1) {
                        videoID_end = url.length();
                    }
                    // If a marker ends the URL, the start equals the length, so the ID is empty
                    // and is still launched.
                    String videoID = url.substring(videoID_start, videoID_end);
                    System.out.println("Youtube Video ID=" + videoID);
                    try {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, YouTubePlayerViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoID", videoID);
                        // The player window takes the position and size of this activity's window;
                        // YouTubePlayerViewActivity applies them to its own window.
                        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                        bundle.putInt("x", params.x);
                        bundle.putInt("y", params.y);
                        bundle.putInt("width", params.width);
                        bundle.putInt("height", params.height);
                        bundle.putBoolean("autoplay", true);
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        // Set only after startActivity returns, so a launch that throws leaves the
                        // URL to native code.
                        bHandleURL = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // C++ 側に処理を渡す
            if (!bHandleURL) {
                if (JNIisAllowLoadingURL(url)) {
                    return true; //WebViewDialogで処理を継続する
                } else {
                    return false; // WebViewDialogでの処理を中止する
                }
            } else {
                return false; // 自力で対応したのでWebViewDialog側で処理を中止する
            }
        }
    };

    // バックキーが押された処理

    private WebViewDialog.OnBackPressedListener mBackPressedListener = new WebViewDialog.OnBackPressedListener() {
        @Override
        public void onBackPressed() {
            // Each back press in the dialog is sent to native code; nothing is dismissed here.
            JNIonBackPressed();
        }
    };

    // コンストラクタ

    public WebViewDialogProxy(Activity activity, String loadingText, Drawable closeImage) {
        mActivity = activity;
        mLoadingText = loadingText;
        mCloseImage = closeImage;
        // ネイティブ側へ処理委譲
        JNIInit();
    }

    // 表示 ハンドラ経由でダイアログを生成して表示する

    public void show(final String iURL, final boolean bModal) {
        // The dialog is built on the thread this Handler was created on, so the caller must create
        // the proxy on the UI thread. Each call dismisses the dialog shown before and makes a new
        // one.
        hide();
        mHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    // The frame fields are read when this Runnable runs, so a setBounds call made
                    // after show but before the run is still applied.
                    mWebDialog = new WebViewDialog(mActivity, iURL, bModal);
                    mWebDialog.mLoadingText = mLoadingText;
                    mWebDialog.mCloseDrawable = mCloseImage;
                    mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
                    mWebDialog.setOnUrlLoadingListener(mUrlLoadingListener);
                    mWebDialog.setOnBackPressedListener(mBackPressedListener);
                    mWebDialog.show();
                }
            });
    }

    // 表示 HTMLを受け取る

    public void showHTMLString(final String iHTML, final boolean bModal) {
        hide();
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Same as show, but with an empty URL; the HTML is loaded only after the
                        // dialog has been shown.
                        mWebDialog = new WebViewDialog(mActivity, "", bModal);
                        mWebDialog.mLoadingText = mLoadingText;
                        mWebDialog.mCloseDrawable = mCloseImage;
                        mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
                        mWebDialog.setOnUrlLoadingListener(mUrlLoadingListener);
                        mWebDialog.setOnBackPressedListener(mBackPressedListener);
                        mWebDialog.show();
                        mWebDialog.LoadHTMLString(iHTML);
                    }
                });
    }

    // WebViewを閉じる

    public void hide() {
        // Because this is posted, it runs after any show already queued and before one queued
        // later. With no dialog it does nothing.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mWebDialog != null) {
                            mWebDialog.dismiss();
                            mWebDialog = null;
                        }
                    }
                });
    }

    // WebViewのサイズを設定

    public void setBounds(int left, int top, int width, int height) {
        frameLeft = left;
        frameTop = top;
        frameWidth = width;
        frameHeight = height;
        // When no dialog exists, only the fields change and the next show uses them. The null
        // check is repeated inside the Runnable because a hide posted earlier may clear the field
        // before it runs.
        if (mWebDialog != null) {
            mHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mWebDialog != null) {
                                mWebDialog.setBounds(frameLeft, frameTop, frameWidth, frameHeight);
                            }
                        }
                    });
        }
    }

    // ブラウザを起動する

    public void openInBrowser(String strURL) {
        // ACTION_VIEW lets the system choose an app for the URI. If none can handle it, the
        // exception is printed and ignored.
        try {
            Uri uri = Uri.parse(strURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // YouTubeの動画再生を行う

    public boolean playYouTubeVideo(String videoID) {
        // Uses the same launch as the YouTube branch of the URL listener, but returns whether
        // startActivity succeeded instead of passing the URL to native code.
        try {
            Intent intent = new Intent();
            intent.setClass(mActivity, YouTubePlayerViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VideoID", videoID);
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            bundle.putInt("x", params.x);
            bundle.putInt("y", params.y);
            bundle.putInt("width", params.width);
            bundle.putInt("height", params.height);
            bundle.putBoolean("autoplay", true);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /////////////////////////////////////////////
    // JNI nativeコードへの処理委譲
    /////////////////////////////////////////////

    // nativeコードの初期化
    private native void JNIInit();
    /**
     * Called for each URL that was not handled as a YouTube video; true lets the dialog continue
     * loading.
     */
    private native boolean JNIisAllowLoadingURL(String url);
    private native void JNIonBackPressed();

}
