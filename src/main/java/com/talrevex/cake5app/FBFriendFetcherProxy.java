/*
 * Bridges the Facebook SDK to native code. It covers login, Graph requests for the user's profile
 * and friend list, game-request and share dialogs, and clearing incoming requests named in the
 * launch URI. One CallbackManager receives the login, share and game-request callbacks, and the
 * host must forward onActivityResult for any of them to fire. Results return through the JNIon
 * native methods, with null arguments signalling failure. mMeId is set only by updateMe, and
 * notificationClear returns early while it is null, so a profile fetch must succeed before
 * incoming requests can be cleared.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriendFetcherProxy {
    private static final String LOG_TAG = "FBFriendFetcher";
    private Activity mActivity;
    /**
     * Bound to the thread that built this object, which in Cake5App is the activity's main thread,
     * so dialog shows posted from other threads run there.
     */
    private Handler mHandler;
    /**
     * Own user id from the latest updateMe callback; it stays null until then, and again if that
     * response lacked a name or id.
     */
    private String mMeId;
    /**
     * Shared by all three callback registrations below and fed by onActivityResult.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private GameRequestDialog mInviteDialog;

    private native void JNIInit();
    private native void JNIonLogin(String accessToken);
    private native void JNIonLogout();
    private native void JNIonMeUpdate(String id, String name, String pictureURL, String birthday);
    private native void JNIonFriendsUpdate(String[] ids, String[] names, String[] pictureURLs, String[] birthday);
    private native void JNIonStoryPosted(boolean result);
    private native void JNIonRequestSent(String requestRecipients[]);

    public FBFriendFetcherProxy(Activity activity, Bundle savedInstanceState) {
        mHandler = new Handler();
        mActivity = activity;
        // Registers with native code before any callback can report back through it.
        JNIInit();

        // The SDK is initialized before the callback manager and dialogs are created, because
        // those depend on it.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        if (accessToken != null) {
                            // A login result without a token sends nothing to native code.
                            JNIonLogin(accessToken.getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(LOG_TAG, "LoginResult.onCancel()");
                        // An empty token tells native code the login was cancelled, while onError
                        // reports a logout instead; both clear the current token, so later calls
                        // see no session.
                        JNIonLogin("");	// cancelled login
                        AccessToken.setCurrentAccessToken(null);
                    }

                    @Override
                    public void onError(final FacebookException exception) {
                        Log.d(LOG_TAG, "LoginResult.onError()" + "  exception=" + exception.toString());
                        JNIonLogout();
                        AccessToken.setCurrentAccessToken(null);
                    }

                });

        mShareDialog = new ShareDialog(mActivity);
        mShareDialog.registerCallback(mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(final Sharer.Result result) {
                        JNIonStoryPosted(true);
                    }

                    // A cancelled share sends neither true nor false to native code.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(final FacebookException exception) {
                        Log.d(LOG_TAG, "ShareDialog.onError()" + "  exception=" + exception.toString());
                        JNIonStoryPosted(false);
                    }
                }
        );

        mInviteDialog = new GameRequestDialog(mActivity);
        mInviteDialog.registerCallback(mCallbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(final GameRequestDialog.Result result) {
                        final List<String> requestRecipients = result.getRequestRecipients();
                        if (requestRecipients != null) {
                            // The recipient list is copied into an array. null is passed both when
                            // the SDK gives no list and on error, so native code receives the same
                            // value in both cases.
                            JNIonRequestSent(requestRecipients.toArray(new String[requestRecipients.size()]));
                        } else {
                            JNIonRequestSent(null);
                        }
                        Log.d(LOG_TAG, "GameRequestDialog.onSuccess(), requestId="
                                + result.getRequestId() +
                                " recipient count=" +
                                (requestRecipients != null ? requestRecipients.size() : 0));
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled request dialog is only logged; native code is not notified.
                        Log.d(LOG_TAG, "GameRequestDialog.onCancel()");
                    }

                    @Override
                    public void onError(final FacebookException exception) {
                        Log.d(LOG_TAG, "GameRequestDialog.onError()"  + "  exception=" + exception.toString());
                        JNIonRequestSent(null);
                    }

                }
        );
    }

    /**
     * Must be called from the activity's onActivityResult; without it none of the login, share or
     * request callbacks registered above fire.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Reports an already cached session to native code without showing any UI; does nothing when
     * there is no token.
     */
    public void loginWithCachedToken() {
        Log.d(LOG_TAG, "loginWithCachedToken() called.");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            JNIonLogin(accessToken.getToken());
        }
    }

    /**
     * Runs asynchronously and always ends in exactly one JNIonMeUpdate call, with four nulls on
     * error or an empty response.
     */
    public void updateMe() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("fields", "name, picture, birthday");
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        final FacebookRequestError error = response.getError();
                        if (object != null) {
                            String name = null;
                            String id = null;
                            String pictureURL = null;
                            String birthday = null;
                            // Fields are read in the order name, id, picture, birthday, and the
                            // first missing one skips the rest. Without a birthday, the id, name
                            // and picture still arrive but birthday stays null. Without a name,
                            // all four stay null, yet native code is still called.
                            try {
                                name = object.getString("name");
                                id = object.getString("id");
                                pictureURL = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                birthday = object.getString("birthday");
                            } catch (JSONException e) {
                            }
                            Log.d(LOG_TAG, "updateMe: id=" + id + " name=" + name + " picture=" + pictureURL);
                            // Stored even when null, and a null id makes notificationClear return
                            // early.
                            mMeId = id;
                            JNIonMeUpdate(id, name, pictureURL, birthday);
                        } else if (error != null) {
                            Log.d(LOG_TAG, String.format("updateMe Error: %s", error.getErrorMessage()));
                            JNIonMeUpdate(null, null, null, null);
                        } else {
                            Log.d(LOG_TAG, "updateMe: no response");
                            JNIonMeUpdate(null, null, null, null);
                        }
                    }
                });
        request.setParameters(params);
        request.executeAsync();
    }

    public void updateFriendList() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("fields", "name, picture, birthday");
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "me/friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(final GraphResponse response) {
                        final JSONObject responseJSON = response.getJSONObject();
                        final FacebookRequestError error = response.getError();
                        if (responseJSON != null) {
                            try {
                                // A missing data array throws to the outer catch and reports four
                                // nulls.
                                final JSONArray friendsArray = responseJSON.getJSONArray("data");
                                Log.d(LOG_TAG, "friends count: " + friendsArray.length());

                                // Four parallel arrays indexed by friend; picture and birthday
                                // slots stay null when those fields are absent.
                                String ids[] = new String[friendsArray.length()];
                                String names[] = new String[friendsArray.length()];
                                String pictureURLs[] = new String[friendsArray.length()];
                                String birthdays[] = new String[friendsArray.length()];

                                for (int i = 0; i < friendsArray.length(); i++) {
                                    final JSONObject friend = friendsArray.getJSONObject(i);
                                    // id and name are required: a friend lacking either throws to
                                    // the outer catch and the whole list is dropped. Picture and
                                    // birthday failures are caught per friend.
                                    ids[i] = friend.getString("id");
                                    names[i] = friend.getString("name");
                                    try {
                                        pictureURLs[i] = friend.getJSONObject("picture").getJSONObject("data").getString("url");
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        birthdays[i] = friend.getString("birthday");
                                    } catch (JSONException e) {
                                    }

                                    Log.d(LOG_TAG, "updateFriendList: id=" + ids[i] + " name=" + names[i] + " picture=" + pictureURLs[i] + " birthday=" + birthdays[i]);
                                }

                                JNIonFriendsUpdate(ids, names, pictureURLs, birthdays);
                            } catch (JSONException e) {
                                Log.d(LOG_TAG, "updateFriendList: parsing JSON failed!");
                                JNIonFriendsUpdate(null, null, null, null);
                            }
                        } else if (error != null) {
                            Log.d(LOG_TAG, String.format("updateFriendList Error: %s", error.getErrorMessage()));
                            JNIonFriendsUpdate(null, null, null, null);
                        } else {
                            Log.d(LOG_TAG, "updateFriendList: no response");
                            JNIonFriendsUpdate(null, null, null, null);
                        }
                    }
                }
        );
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Native code hears of the logout only when a session existed; with no token nothing happens.
     */
    public void logout() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
            JNIonLogout();
        }
    }

    /**
     * Opens the login UI only when no token exists, so calling it during an active session does
     * nothing; the result arrives through the LoginManager callback via onActivityResult.
     */
    public void login() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends", "email"));
        }
    }

    /**
     * Builds a Bundle first and then reads the dialog content back from it by key; an empty
     * message or data is left out.
     */
    public void sendRequest(String message, String data, String to, boolean isAppInvite) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        final Bundle params = new Bundle();
        if (message != null && !message.isEmpty()) {
            params.putString("message", message);
        }

        if (data != null && !data.isEmpty()) {
            params.putString("data", data);
        }

        // When to is non-null, isAppInvite chooses between the app_non_users filter and a direct
        // recipient. For invites, the to value itself is ignored.
        if (to != null) {
            if (isAppInvite) {
                params.putString("filters", "app_non_users");
            } else {
                params.putString("to", to);
            }
            params.putString("frictionless", "1");
        }

        // The dialog is posted to the handler only when it can be shown; otherwise nothing happens
        // and native code is not told.
        if (GameRequestDialog.canShow()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GameRequestContent.Builder builder = new GameRequestContent.Builder();
                    builder.setMessage(params.getString("message"));
                    builder.setData(params.getString("data"));
                    // At most one of filters and to is ever in the bundle, so the filter branch
                    // and the recipient branch never both apply.
                    if (params.getString("filters") != null) {
                        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                    } else {
                        String recipientID = params.getString("to");
                        if (recipientID != null) {
                            builder.setTo(recipientID);
                        }
                    }
                    mInviteDialog.show(builder.build());
                }
            });
        }
    }

    /**
     * link, pictureURL, name, caption and description must be non-null, because isEmpty is called
     * on each before anything else.
     */
    public void publishStory(String link, String pictureURL, String name, String caption, String description, String propertiesJSON,
                             boolean createScreenshot){
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        final Bundle params = new Bundle();
        if (!link.isEmpty()) {
            params.putString("link", link);
        }

        if (!pictureURL.isEmpty()) {
            params.putString("picture", pictureURL);
        }

        if (!name.isEmpty()) {
            params.putString("name", name);
        }

        if (!caption.isEmpty()) {
            params.putString("caption", caption);
        }

        if (!description.isEmpty()) {
            params.putString("description", description);
        }

        if (propertiesJSON != null && !propertiesJSON.isEmpty()) {
            params.putString("to", propertiesJSON);
        }
        // Caption and description are joined without a separator, so "Fresh" and "Cake" become
        // "FreshCake".
        final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(pictureURL))
                .setContentTitle(name)
                .setContentDescription(caption + description)
                .build();
        // Shown on the handler thread only when a link share can be displayed; otherwise native
        // code receives nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mShareDialog.show(linkContent);
                }
            });
        }
    }

    /**
     * The request_ids query value is split on commas, so data ending in ?request_ids=111,222 leads
     * to two notificationGet lookups.
     */
    public void handleIncomingURL() {
        final Uri intentUri = mActivity.getIntent().getData();
        if (intentUri != null) {
            Log.d(LOG_TAG, String.format("handleIncomingURL: %s", intentUri));
            final String requestIdsParam = intentUri.getQueryParameter("request_ids");
            if (requestIdsParam != null) {
                // comma-separated list of request ids
                final String[] requestIds = requestIdsParam.split(",");
                for (int i = 0; i < requestIds.length; i++) {
                    notificationGet(requestIds[i]);
                }
            }
        }
    }

    /**
     * Fetches one incoming request by id and, if the response parses, clears it through
     * notificationClear.
     */
    private void notificationGet(final String requestId) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        if (requestId == null || requestId.isEmpty()) {
            return;
        }

        final Bundle params = new Bundle();
        GraphRequest.executeBatchAsync(new GraphRequest(
                accessToken,
                Uri.encode(requestId),
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(final GraphResponse response) {
                        final JSONObject responseJSON = response.getJSONObject();
                        final FacebookRequestError error = response.getError();
                        if (responseJSON != null) {
                            try {
                                // Shadows the parameter with the id the response returns; that
                                // returned id is the one cleared.
                                final String requestId = responseJSON.getString("id");
                                
                                // getString("message") throws when the message is absent, and then
                                // notificationClear is skipped.
                                Log.d(LOG_TAG, "notificationGet: requestid=" + requestId + " message=" +
                                        responseJSON.getString("message"));

                                notificationClear(requestId);
                            } catch (JSONException e) {
                                Log.d(LOG_TAG, "notificationGet: parse result error.");
                            }
                        } else if (error != null) {
                            Log.d(LOG_TAG, String.format("notificationGet: %s", error.getErrorMessage()));
                        }
                    }
                }));
    }

    /**
     * Deletes the request at the path requestId_userId, so request 111 and user 42 give 111_42. It
     * returns silently when there is no token or no known user id.
     */
    private void notificationClear(final String requestId) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }

        if (mMeId == null) {
            return;
        }

        final String clearRequest = String.format("%s_%s", requestId, mMeId);

        final Bundle params = new Bundle();
        GraphRequest.executeBatchAsync(new GraphRequest(
                accessToken,
                clearRequest,
                params,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(final GraphResponse response) {
                        final FacebookRequestError error = response.getError();
                        // Success is not reported anywhere; errors are only logged.
                        if (error != null) {
                            Log.d(LOG_TAG, String.format("notificationClear: %s", error.getErrorMessage()));
                        }
                    }
                }));
    }
}
