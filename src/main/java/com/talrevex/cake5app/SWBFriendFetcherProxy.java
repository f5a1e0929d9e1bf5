/*
 * Connects native code to the Weibo SDK. Each public request method reads the stored OAuth token
 * through AccessTokenKeeper. When that token is valid, the method issues an SDK call and reports
 * the result back through a matching JNIon* native method. JNIInit runs in the constructor, before
 * any of those callbacks can be made. Interactive login is posted to a main-looper Handler and
 * runs the SsoHandler web flow, and the hosting activity must forward onActivityResult so
 * SsoHandler can finish. Failures mostly reach native code as null arguments, or as false for
 * story posting.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWBFriendFetcherProxy
{
	/**
	 * Context for token storage and every SDK object built here; also supplies the main looper for
	 * mHandler.
	 */
	private Activity 		mActivity;
	
	/** APP_KEY 即 App Key*/
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 授权回调地址
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 请求的授权范围
     */
    public static final String SCOPE =
            "email,invitation_write";
	
    /**
     * Built once in the constructor and shared by SsoHandler for every later login attempt.
     */
    private AuthInfo mWeiboAuth;
	private SsoHandler mSsoHandler;
	
	/**
	 * Bound to the activity's main looper, so the login flow runs on the UI thread whatever thread
	 * calls login().
	 */
	private Handler mHandler;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        /**
         * 在SSO 授权完成后，重写onActivityResult()方法，否则不会回调WeiboAuthListener
         */
        if (mSsoHandler != null) 
        {
            // All three values are passed through unchanged; SsoHandler decides whether this
            // result belongs to its own authorization request.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}
	
	private native void JNIInit();

	public SWBFriendFetcherProxy(Activity act)
	{
		mActivity = act;
		
		// Runs before the SDK objects are created, so the native side is set up before any JNIon*
		// callback can arrive.
		JNIInit();
        
		mWeiboAuth = new AuthInfo(mActivity, APP_KEY, REDIRECT_URL, SCOPE);
        
		mSsoHandler = new SsoHandler(mActivity, mWeiboAuth);
		
		mHandler = new Handler(mActivity.getMainLooper());
	}

	/**
	 * Reports a valid stored token to native code without any network call. With no token or an
	 * expired one, nothing is reported at all.
	 */
	public void loginWithCachedToken()
	{
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken != null && accessToken.isSessionValid()) 
        {
   			JNIonLogin(accessToken.getToken());
        }
	}

	/**
	 * Starts the interactive flow only when no valid token is stored. With a valid token this
	 * method sends no callback, so that case is reported only by loginWithCachedToken.
	 */
	public void login()
	{
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken == null || !accessToken.isSessionValid()) 
        {
			mHandler.post( new loginRunnable());
        }
	}
	
	
	/**
	 * A valid token is saved and reported, and an invalid one is reported as null. An exception or
	 * a cancel is only logged, and native code gets no callback for those.
	 */
	public class loginRunnable implements Runnable
	{
		public void run() 
		{
	        mSsoHandler.authorizeWeb(new WeiboAuthListener() {
				@Override
				public void onWeiboException(WeiboException e) 
				{
					Log.d("SWB", "sso onWeiboException() e=" + e);
				}
				@Override
				public void onCancel() 
				{
					Log.d("SWB", "sso onCancel()");
				}
				@Override
				public void onComplete(Bundle values) 
				{	
		            // 从 Bundle 中解析 Token
		            final Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		            if (accessToken != null && accessToken.isSessionValid()) 
		            {
		                //当前 Token 有效
		                AccessTokenKeeper.writeAccessToken(mActivity, accessToken);
			   			// The token is written before native code is notified, so the updateMe,
			   			// updateFriendList, sendRequest and publishStory calls made in response
			   			// read the new token.
			   			JNIonLogin(accessToken.getToken());
		            }
		            else
		            {
						Log.d("SWB", "sso onCompleted(), not valid");
	        			JNIonLogin(null);
		            }
				}
			});
		}
	}
	
	/**
	 * With a stored token, the server logout is requested and the local token is cleared on both
	 * outcomes. JNIonLogout is sent only from onComplete, not from onWeiboException.
	 */
	public void logout()
	{
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
        if (accessToken != null) 
        {
            LogoutAPI logoutAPI = new LogoutAPI(mActivity, APP_KEY, accessToken);
            logoutAPI.logout(new RequestListener()
            {
				@Override
				public void onWeiboException(WeiboException e) 
				{
					AccessTokenKeeper.clear(mActivity);
				}

				@Override
				public void onComplete(String response) 
				{
		            // 清空当前 Token
		            AccessTokenKeeper.clear(mActivity);
        			JNIonLogout();
				}
            });
        }
        else
        {
			// With no stored token, logout is reported immediately without a network request.
			JNIonLogout();
        }
	}
	
	/**
	 * Native result callbacks. In each, null arguments (or false) mean the request failed.
	 */
	private native void JNIonLogin(String token);
	private native void JNIonLogout();
	private native void JNIonMeUpdate(String uid, String name, String image, String screen_name);
	private native void JNIonFriendsUpdate(String[] uid, String[] name, String[] image, String[] screen_name);
	private native void JNIonRequestSent(String uid);
	private native void JNIonStoryPosted(boolean success);

	/**
	 * Fetches the signed-in user's profile. Nothing happens, and no callback is sent, when the
	 * stored token is missing or expired.
	 */
	public void updateMe()
	{
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken != null && accessToken.isSessionValid()) 
        {
            //当前 Token 有效
            UsersAPI usersAPI = new UsersAPI(mActivity, APP_KEY, accessToken);
            // The uid comes from the token as text. Long.parseLong throws NumberFormatException on
            // the calling thread if it is not a decimal number.
            long uid = Long.parseLong(accessToken.getUid().trim());

            usersAPI.show(uid, new RequestListener()
            {
                @Override
                public void onComplete(String response) 
                {
                	if(!TextUtils.isEmpty(response)) 
                	{
                		// This is a substring test on the raw body, so any response that contains
                		// "error_code" anywhere is treated as a failure.
                		if (response.contains("error_code"))
                		{
                			JNIonMeUpdate(null, null, null, null);
                		}
                		else
                		{
	                		String uid = null;
	                		String name = null;
	                		String screen_name = null;
	                		String image = null;
	                		try 
	                		{
								JSONObject obj = new JSONObject(response);
								// getString throws JSONException when a key is absent, which sends
								// the all-null callback below. screen_name is not read and reaches
								// native code as null.
								name = obj.getString("name");
								uid = obj.getString("idstr");
								image = obj.getString("avatar_large");
		                		JNIonMeUpdate(uid, name, image, screen_name);
							} 
	                		catch (JSONException e) 
							{
								e.printStackTrace();
								JNIonMeUpdate(null, null, null, null);
							}
                		}
                	} 
                	else 
                	{
            			JNIonMeUpdate(null, null, null, null);
                	}
                }

                @Override
                public void onWeiboException(WeiboException e) 
                {
        			JNIonMeUpdate(null, null, null, null);
        			Log.d("SWB", "updateMe onWeiboException e=" + e);
                }
            });
        }
	}
	
	/**
	 * Requests page 1 with a count of 50, so at most the first 50 entries are delivered in one
	 * callback.
	 */
	public void updateFriendList()
	{
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken != null && accessToken.isSessionValid()) 
        {
            //当前 Token 有效
        	FriendshipsAPI friendshipsAPI = new FriendshipsAPI(mActivity, APP_KEY, accessToken);
            long uid = Long.parseLong(accessToken.getUid().trim());
            
            friendshipsAPI.bilateral(uid, 50, 1, new RequestListener()
            {
                @Override
                public void onComplete(String response) 
                {
                	if(!TextUtils.isEmpty(response)) 
                	{
                		if (response.contains("error_code"))
                		{
                			JNIonFriendsUpdate(null, null, null, null);
                		}
                		else
                		{
                			JSONObject object = null;
							try 
							{
								object = new JSONObject(response);
								JSONArray userArray = object.getJSONArray("users");
								int size = userArray.length();
								// Four parallel arrays of the same length, indexed together. With
								// 3 users, index 2 of each array describes the third user.
								// screen_name entries stay null.
								String[] uid = new String[size];
								String[] name = new String[size];
								String[] screen_name = new String[size];
								String[] image = new String[size];
								for (int i=0;i<size;i++)
								{
									JSONObject obj = userArray.getJSONObject(i);
									uid[i] = obj.getString("idstr");
									name[i] = obj.getString("name");
									image[i] = obj.getString("avatar_large");
								}
                        		JNIonFriendsUpdate(uid, name, image, screen_name);
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
                        		// A parse failure delivers empty arrays, while an empty body, an
                        		// error body or an exception delivers nulls.
                        		JNIonFriendsUpdate(new String[0], new String[0], new String[0], new String[0]);
							}
                		}
                	} 
                	else 
                	{
        				JNIonFriendsUpdate(null, null, null, null);
            		}
                }

                @Override
                public void onWeiboException(WeiboException e) 
                {
    				JNIonFriendsUpdate(null, null, null, null);
    				Log.d("SWB", "updateFriendList exception, e=" + e);
                }
            });
        }
	}
	
	public void sendRequest(String text, String url, String to, boolean isClassic)
	{
		// url and isClassic are not used for Weibo invites
		
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken != null && accessToken.isSessionValid()) 
        {
	    	// Only text is taken from the caller. The url and invite_logo fields are always sent
	    	// empty.
	    	JSONObject json =new JSONObject();
	    	try 
	    	{
				json.put("text", text);
				json.put("url", "");
				json.put("invite_logo", "");
			} 
	    	catch (JSONException e1) 
	    	{
				// If put fails, the invite is still sent with whatever fields were already added.
				e1.printStackTrace();
			}
            
			new InviteAPI(mActivity, APP_KEY, accessToken).sendInvite(to, json, new RequestListener()
			{
				@Override
				public void onWeiboException(WeiboException e) 
				{
					JNIonRequestSent(null);
				}

				@Override
				public void onComplete(String response) 
				{
            		String recipient_id = null;
					// Success needs a non-empty body with no "error_code" and a parseable
					// recipient_id. The recipient id is then passed back to native code.
					if (!TextUtils.isEmpty(response) && !response.contains("error_code"))
					{    	
		                // 解析返回的 JSON 字符串
		            	try 
		            	{
							JSONObject obj = new JSONObject(response);
		                    recipient_id = obj.getString("recipient_id");
		            		JNIonRequestSent(recipient_id);

						} 
		            	catch (JSONException e) 
		            	{
							e.printStackTrace();
							JNIonRequestSent(null);
						}
					} 
	            	else 
	            	{
	            		// An empty body also lands here. Parsing it throws, and the exception is
	            		// caught, so every branch ends in the null callback.
	            		try 
	            		{
							JSONObject obj = new JSONObject(response);
							String error = obj.getString("error");
							String error_code = obj.getString("error_code");
							 
							String errorMessage = "error_code: " + error_code + "error_message: " + error;
	            		} catch (JSONException e) {
							e.printStackTrace();
						}
	            		
	            		JNIonRequestSent(null);
					}
				}
			});
		}
	}

	public void publishStory(String text, String url, String caption, String desc, String albumName, String photoAppText, boolean isClassic)
	{
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);

        if (accessToken != null && accessToken.isSessionValid()) 
        {
			String status = caption + desc + albumName;
			if (photoAppText != null && !photoAppText.isEmpty())
				status = "@" + photoAppText + " " + status;
			if (text != null && !text.isEmpty())
				status = status + " " + text;

			new StatusesAPI(mActivity, APP_KEY, accessToken).uploadUrlText(
						status,   
						url,               
						"",                  
						"",                  
						"", new RequestListener(){
							@Override
							public void onWeiboException(WeiboException e) {
		            			JNIonStoryPosted(false);
							}

							@Override
							public void onComplete(String response) 
							{
								
		                		// Posting counts as successful only when the body is non-empty and
		                		// contains no "error_code". Every other outcome reports false.
		                		if (!TextUtils.isEmpty(response) && !response.contains("error_code"))
		                		{    	
		                			JNIonStoryPosted(true);
		    					} 
		    	            	else 
		    	            	{
		    	            		try 
		    	            		{
		    							JSONObject obj = new JSONObject(response);
		    							String error = obj.getString("error");
		    							String error_code = obj.getString("error_code");
		    							 
		    							String errorMessage = "error_code: " + error_code + "error_message: " + error;
		    	            		} catch (JSONException e) {
		    							e.printStackTrace();
		    						}
		    	            		
		    	            		JNIonStoryPosted(false);
		    					}
							}
					});
        	}
	}
}
