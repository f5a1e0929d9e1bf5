/*
 * Drives the Facebook bridge on Cake5App through the real SDK and checks both what the SDK is
 * asked to start and what the engine log receives. Each test begins signed out, with the internet
 * permission granted and no pending started activities; signIn installs a token valid for one
 * hour. Activity results are fed back with receiveResult so they pass through the activity's
 * result handling, and Graph calls that cannot reach the servers are awaited until their error
 * path reaches the log.
 */
package com.talrevex.cake5app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Date;

public class FacebookTest extends EngineHarness {

    /**
     * Builds a token with the given string that expires 3600000 ms, one hour, from now, with app
     * id app, user id 42 and only the public_profile permission.
     */
    private static AccessToken token(String value) {
        return new AccessToken(value, "app", "42", Arrays.asList("public_profile"), null,
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000), new Date(), null);
    }

    private static void signIn() {
        AccessToken.setCurrentAccessToken(token("fb-token"));
    }

    @Before
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Drops the activities started during setup, so each getNextStartedActivity below sees
        // only what the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void loginStartsTheSdkAndItsResultsReachTheEngine() throws Exception {
        // With no current token, login must start the SDK's FacebookActivity under the SDK's login
        // request code.
        app.mFBFriendFetcher.login();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode);

        // A cancelled result reaches the engine as a login with an empty argument and leaves no
        // token set.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertReceived("FBFriendFetcherProxy.JNIonLogin()");
        assertNull(AccessToken.getCurrentAccessToken());

        // A result that carries no login result is the SDK's error, which signs out.
        app.mFBFriendFetcher.login();
        // getNextStartedActivity consumes the login started just above; the reply intent carries
        // no extras at all.
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertReceived("FBFriendFetcherProxy.JNIonLogout()");

        // The SDK's activity answers with a token result for the request it was started with.
        app.mFBFriendFetcher.login();
        Intent login = shadowOf(app).getNextStartedActivity();
        // The request is read back out of the started intent and passed to createTokenResult by
        // reflection, so the result pairs with the login actually in flight.
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Parcelable result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"),
                "createTokenResult", ClassParameter.from(request.getClass(), request),
                ClassParameter.from(AccessToken.class, token("fb-login")));
        shadowOf(app).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", result));
        // The engine receives the new token string, and the SDK makes that token current.
        assertReceived("FBFriendFetcherProxy.JNIonLogin(fb-login)");
        assertEquals("fb-login", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void cachedTokenSignsInAndLogoutSignsOut() {
        // Signed out, neither call adds to the log: its size stays at the eight start-up messages.
        app.mFBFriendFetcher.loginWithCachedToken();
        app.mFBFriendFetcher.logout();
        assertEquals(8, engine().size());

        signIn();
        app.mFBFriendFetcher.loginWithCachedToken();
        assertReceived("FBFriendFetcherProxy.JNIonLogin(fb-token)");
        // With a current token, login starts no activity.
        app.mFBFriendFetcher.login();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.mFBFriendFetcher.logout();
        assertReceived("FBFriendFetcherProxy.JNIonLogout()");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void profileAndFriendsEndInTheRequestErrorWhenTheServersAreOutOfReach() throws Exception {
        // Signed out, the profile and friend updates send nothing to the engine.
        app.mFBFriendFetcher.updateMe();
        app.mFBFriendFetcher.updateFriendList();
        assertEquals(8, engine().size());

        signIn();
        app.mFBFriendFetcher.updateMe();
        app.mFBFriendFetcher.updateFriendList();
        // Each update ends with four null arguments; the calls complete off the main thread, so
        // they are awaited rather than asserted at once.
        awaitReceived("FBFriendFetcherProxy.JNIonMeUpdate(null, null, null, null)");
        awaitReceived("FBFriendFetcherProxy.JNIonFriendsUpdate(null, null, null, null)");
    }

    @Test
    public void requestsAndStoriesOpenTheSdkDialogsWithATokenAndTheirResultsReachTheEngine() {
        // Without a token neither dialog opens, even after posted work has run.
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
        // The bundle plays the dialog's reply: a request id plus recipients under indexed to[n]
        // keys, which reach the engine as the list [a, b].
        Bundle sent = new Bundle();
        sent.putString("request", "r1");
        sent.putString("to[0]", "a");
        sent.putString("to[1]", "b");
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(request.intent, sent, null));
        assertReceived("FBFriendFetcherProxy.JNIonRequestSent([a, b])");

        app.mFBFriendFetcher.sendRequest("join me", "data", "7", false);
        shadowOf(getMainLooper()).idle();
        Intent failed = shadowOf(app).getNextStartedActivity();
        // A protocol result that carries an error gives the engine a null recipient list.
        shadowOf(app).receiveResult(failed, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(failed, null, new FacebookException("refused")));
        assertReceived("FBFriendFetcherProxy.JNIonRequestSent(null)");

        // A story reply carrying a post id reaches the engine as true.
        app.mFBFriendFetcher.publishStory("https://example.com", "https://example.com/p.png", "n", "c", "d", null, false);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult story = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), story.requestCode);
        Bundle posted = new Bundle();
        posted.putString("post_id", "p1");
        shadowOf(app).receiveResult(story.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(story.intent, posted, null));
        assertReceived("FBFriendFetcherProxy.JNIonStoryPosted(true)");
    }

    @Test
    public void incomingRequestIdsAreFetchedOnResume() throws Exception {
        signIn();
        // Debug mode makes the SDK log each Graph request under
        // com.facebook.GraphRequestAsyncTask, which the count below reads.
        FacebookSdk.setIsDebugEnabled(true);
        // The request_ids query holds two ids, 1 and 2; pausing and resuming runs the resume path
        // with this intent in place.
        app.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cake5://open?request_ids=1,2")));
        controller.pause().resume();
        // One Graph request per id, each ending in the SDK's error since the servers are out of reach.
        for (int i = 0; i < 500 && requestLogCount() < 2; i++) {
            idleMainLooper();
        }
        assertEquals(2, requestLogCount());
        // The SDK's debug log names each request's path and method: an incoming request is read.
        int reads = 0;
        for (String task : logged("com.facebook.GraphRequestAsyncTask")) {
            // (?s) lets .* cross the newlines in the logged request description; a match needs
            // graph path 1 or 2 and method GET.
            if (task.matches("(?s).*graphPath: [12],.*httpMethod: GET,.*")) {
                reads++;
            }
        }
        assertEquals(2, reads);
    }

    /**
     * Counts FBFriendFetcher messages starting with notificationGet, which the test expects once
     * per incoming id.
     */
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
