package com.talrevex.cake5app;

import android.app.Activity;

/**
 * Internet state bridge for the engine. Cake5App only builds it; nothing in the Java side calls
 * more.
 */
public class InternetStateProxy
{
	private Activity mActivity;

	/**
	 * Keeps the activity it was built with and no other state.
	 */
	public InternetStateProxy(Activity activity)
	{
		mActivity = activity;
	}
}
