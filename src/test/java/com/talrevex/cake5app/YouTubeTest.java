/*
 * Robolectric tests for YouTube playback. Both WebViewDialogProxy.playYouTubeVideo and YouTube
 * links in the web dialog start YouTubePlayerViewActivity with the video id, the game window's x,
 * y, width and height, and an autoplay flag. The activity takes on that geometry with top-left
 * gravity, then loads or cues the video through the stub player, whose calls the tests read from
 * the "YouTubePlayer" log. Initialization failures are also driven directly: an invalid key shows
 * a toast, and a recoverable cause shows a repair dialog whose OK result retries the load.
 */
package com.talrevex.cake5app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class YouTubeTest extends EngineHarness {

    private Intent startedPlayer() {
        // Taking an intent removes it from the application's started-activity queue, so each call
        // sees only starts after the last one; other components are skipped, and null means no
        // player was started.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(YouTubePlayerViewActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void playerOpensOverTheGameAreaAndLoadsTheVideo() {
        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        assertTrue(web.playYouTubeVideo("vid1"));
        Intent intent = startedPlayer();
        WindowManager.LayoutParams game = app.getWindow().getAttributes();
        assertEquals("vid1", intent.getStringExtra("VideoID"));
        // A default of -9 makes a missing extra fail the comparison instead of matching a real 0
        // coordinate.
        assertEquals(Arrays.asList(game.x, game.y, game.width, game.height), Arrays.asList(intent.getIntExtra("x", -9),
                intent.getIntExtra("y", -9), intent.getIntExtra("width", -9), intent.getIntExtra("height", -9)));
        assertTrue(intent.getBooleanExtra("autoplay", false));

        ActivityController<YouTubePlayerViewActivity> player = Robolectric.buildActivity(YouTubePlayerViewActivity.class, intent).setup();
        assertSame(player.get(), YouTubePlayerViewActivity.mSingleton);
        WindowManager.LayoutParams p = player.get().getWindow().getAttributes();
        assertEquals(Arrays.asList(game.x, game.y, game.width, game.height, Gravity.TOP | Gravity.LEFT),
                Arrays.asList(p.x, p.y, p.width, p.height, p.gravity));
        // The key is accepted, so the stub view's initialize succeeds and autoplay true gives
        // loadVideo.
        assertEquals(Arrays.asList("loadVideo(vid1)"), logged("YouTubePlayer"));

        intent.putExtra("autoplay", false);
        // With autoplay false, the second activity cues the video instead; the log keeps both
        // entries.
        Robolectric.buildActivity(YouTubePlayerViewActivity.class, intent).setup();
        assertEquals(Arrays.asList("loadVideo(vid1)", "cueVideo(vid1)"), logged("YouTubePlayer"));
        player.destroy();
        assertNull(YouTubePlayerViewActivity.mSingleton);
    }

    @Test
    public void youTubeLinksInTheWebDialogOpenThePlayer() {
        WebViewDialogProxy web = proxy("mWebViewDialogProxy");
        web.show("https://example.com", false);
        // The dialog is created in a posted task, so the looper must run before the dialog can be
        // read.
        shadowOf(getMainLooper()).idle();
        WebView view = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");

        // The id is taken after /embed/ and from the v parameter, stopping before '?' or '&':
        // "abc123" and "xyz".
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.youtube.com/embed/abc123?rel=0"));
        assertEquals("abc123", startedPlayer().getStringExtra("VideoID"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.youtube.com/watch?v=xyz&t=5"));
        assertEquals("xyz", startedPlayer().getStringExtra("VideoID"));

        // A YouTube address with no video id is the engine's to judge.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://www.youtube.com/"));
        assertNull(startedPlayer());
        assertReceived("WebViewDialogProxy.JNIisAllowLoadingURL(intent://www.youtube.com/)");
    }

    @Test
    public void failuresAreRecoveredOrShown() {
        // Built directly, this intent has no geometry extras.
        Intent intent = new Intent(app, YouTubePlayerViewActivity.class).putExtra("VideoID", "vid2").putExtra("autoplay", true);
        YouTubePlayerViewActivity player = Robolectric.buildActivity(YouTubePlayerViewActivity.class, intent).setup().get();
        YouTubePlayerView view = player.findViewById(R.id.youtube_view);

        player.onInitializationFailure(view, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        // DEVELOPER_KEY_INVALID is not user-recoverable, so only a toast with the enum name is
        // shown.
        assertEquals("DEVELOPER_KEY_INVALID", ShadowToast.getTextOfLatestToast());

        player.onInitializationFailure(view, YouTubeInitializationResult.SERVICE_MISSING);
        // SERVICE_MISSING is recoverable, so a dialog appears; its OK button starts the store for
        // a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult repair = shadowOf(player).getNextStartedActivityForResult();
        // Returning RESULT_OK for the repair request initializes again, which adds the second
        // loadVideo after the first one from setup.
        shadowOf(player).receiveResult(repair.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("loadVideo(vid2)", "loadVideo(vid2)"), logged("YouTubePlayer"));

        // In the stub, an empty key fails with DEVELOPER_KEY_INVALID from a posted task, so the
        // looper must run before the check.
        view.initialize("", player);
        shadowOf(getMainLooper()).idle();
        assertEquals("DEVELOPER_KEY_INVALID", ShadowToast.getTextOfLatestToast());
        // The two toasts come from the direct failure and this re-initialization; the recoverable
        // failure showed a dialog, not a toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
