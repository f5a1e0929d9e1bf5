/*
 * Plays one YouTube video in a window placed at the position and size given in the intent extras,
 * and passes touches outside that window to whatever is behind it. onCreate reads the extras,
 * sizes the window, starts the player with the API key and stores this instance in a static field
 * that onDestroy clears. When the player is ready, onInitializationSuccess plays the video if
 * autoplay was set, or only cues it otherwise.
 */
package com.talrevex.cake5app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubePlayerViewActivity extends YouTubeFailureRecoveryActivity {
    /**
     * Set to this instance in onCreate and cleared in onDestroy. A second instance replaces the
     * first, and destroying either one sets the field to null.
     */
    public static YouTubePlayerViewActivity mSingleton = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.youtubeplayerview);

        // 上下左右幅などを指定
        Bundle extras = getIntent().getExtras();
        // getExtras is null when the activity is started without extras, so it needs the extras
        // that WebViewDialogProxy puts in the intent.
        mVideoID = extras.getString("VideoID");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = extras.getInt("x");
        params.y = extras.getInt("y");
        params.width = extras.getInt("width");
        params.height = extras.getInt("height");
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        getWindow().setAttributes(params);

        // ウィンドウ外のタッチは背後に渡す フルスクリーン表示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // YouTubePlayerView
        YouTubePlayerView playerView = findViewById(R.id.youtube_view);
        // This activity is passed as the listener, so the player reports back through
        // onInitializationSuccess.
        playerView.initialize(getString(R.string.youtube_apikey), this);

        // シングルトン化
        mSingleton = this;

        // autoplay指定時は自動でビデオを再生する
        mAutoPlay = extras.getBoolean("autoplay");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // シングルトンを解除
        mSingleton = null;
    }

    // YouTubePlayer.OnInitializedListener: YouTubePlayerのコールバック
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // When the player restored its own state, no video is loaded again.
        if (!wasRestored)
        {
            if (mAutoPlay)
            {
                // loadVideo starts playback at once; cueVideo only prepares the video until the
                // user presses play.
                player.loadVideo(mVideoID);
            }
            else
            {
                player.cueVideo(mVideoID);
            }
        }
    }

    // YouTubeFailureRecoveryActivity: 親クラスのメソッド
    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // Returns the same view that onCreate initialised.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    /////////////////////////////////////////////
    // メンバ変数
    /////////////////////////////////////////////

    // 動画ID
    public String	mVideoID;
    // 自動再生オプション
    public boolean	mAutoPlay = false;
}
