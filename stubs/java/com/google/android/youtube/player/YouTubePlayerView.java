/*
 * Stand-in for the YouTube Android Player API (not served here): a plain view whose player writes
 * each loadVideo and cueVideo call to the log with tag "YouTubePlayer". An empty developer key
 * fails initialization with a cause that is not user-recoverable. No player service is rebuilt.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Answers later on the main thread, as the player service does.
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                } else {
                    listener.onInitializationSuccess(YouTubePlayerView.this, PLAYER, false);
                }
            }
        });
    }

    private static final YouTubePlayer PLAYER = new YouTubePlayer() {
        @Override
        public void loadVideo(String videoId) {
            Log.i("YouTubePlayer", "loadVideo(" + videoId + ")");
        }

        @Override
        public void cueVideo(String videoId) {
            Log.i("YouTubePlayer", "cueVideo(" + videoId + ")");
        }
    };
}
