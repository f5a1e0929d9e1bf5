package com.talrevex.cake5app;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Recovers from a player initialization failure: a user-recoverable one shows its error dialog and
 * initializes again when that request returns; any other is shown in a Toast.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	/**
	 * onActivityResult matches this code to know the recovery dialog has returned.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			// The dialog is started for a result, so closing it comes back through
			// onActivityResult with this code.
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, errorReason.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retries whatever resultCode the dialog returned; a repeat failure comes back to
			// onInitializationFailure.
			getYouTubePlayerProvider().initialize(getString(R.string.youtube_apikey), this);
		}
	}

	/**
	 * Subclasses supply the provider that a retry initializes again.
	 */
	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
