package com.talrevex.cake5app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Date;

public class FacebookTest extends EngineHarness {

    private static void signIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "42",
                Arrays.asList("public_profile"), null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null));
    }

    @Before
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void loginStartsTheSdkAndACancelledResultReachesTheEngine() {
        app.mFBFriendFetcher.login();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);

        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertReceived("FBFriendFetcherProxy.JNIonLogin()");
        assertNull(AccessToken.getCurrentAccessToken());

        // A result that carries no login result is the SDK's error, which signs out.
        app.mFBFriendFetcher.login();
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertReceived("FBFriendFetcherProxy.JNIonLogout()");
    }

    @Test
    public void cachedTokenSignsInAndLogoutSignsOut() {
        app.mFBFriendFetcher.loginWithCachedToken();
        app.mFBFriendFetcher.logout();
        assertEquals(8, engine().size());

        signIn();
        app.mFBFriendFetcher.loginWithCachedToken();
        assertReceived("FBFriendFetcherProxy.JNIonLogin(fb-token)");
        app.mFBFriendFetcher.login();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.mFBFriendFetcher.logout();
        assertReceived("FBFriendFetcherProxy.JNIonLogout()");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void profileAndFriendsEndInTheRequestErrorWhenTheServersAreOutOfReach() throws Exception {
        app.mFBFriendFetcher.updateMe();
        app.mFBFriendFetcher.updateFriendList();
        assertEquals(8, engine().size());

        signIn();
        app.mFBFriendFetcher.updateMe();
        app.mFBFriendFetcher.updateFriendList();
        awaitReceived("FBFriendFetcherProxy.JNIonMeUpdate(null, null, null, null)");
        awaitReceived("FBFriendFetcherProxy.JNIonFriendsUpdate(null, null, null, null)");
    }

    @Test
    public void requestsAndStoriesOpenTheSdkDialogsWithAToken() {
        app.mFBFriendFetcher.sendRequest("join me", "data", "7", false);
        app.mFBFriendFetcher.publishStory("https://example.com", "https://example.com/p.png", "n", "c", "d", null, false);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        signIn();
        app.mFBFriendFetcher.sendRequest("join me", "data", "7", false);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), request.requestCode);

        app.mFBFriendFetcher.publishStory("https://example.com", "https://example.com/p.png", "n", "c", "d", null, false);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult story = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), story.requestCode);
    }

    @Test
    public void incomingRequestIdsAreFetchedOnResume() throws Exception {
        signIn();
        app.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cake5://open?request_ids=1,2")));
        controller.pause().resume();
        // One Graph request per id, each ending in the SDK's error since the servers are out of reach.
        for (int i = 0; i < 500 && requestLogCount() < 2; i++) {
            idleMainLooper();
        }
        assertEquals(2, requestLogCount());
    }

    private static int requestLogCount() {
        int count = 0;
        for (String message : logged("FBFriendFetcher")) {
            if (message.startsWith("notificationGet")) {
                count++;
            }
        }
        return count;
    }
}
