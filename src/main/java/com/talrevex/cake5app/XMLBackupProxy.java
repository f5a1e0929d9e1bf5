/*
 * Gives native code a public external-storage directory and the device's ANDROID_ID once write
 * permission to external storage is held. The constructor runs init once. On API 23 and later,
 * when the permission is missing, init requests it and returns false without calling native code,
 * so init must be called again after the user grants it.
 */
package com.talrevex.cake5app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.io.File;

public class XMLBackupProxy {

	public XMLBackupProxy(final Activity activity) {
		mActivity = activity;
		init();
	}

	public boolean init() {

		/* Permission check */
		if (requestPermission())
		{
			return false;
		}

		/* get Device info & Path info */
		String strPath = null;
		String strID = null;
		String strTel = null;
		try
		{
			File dataExtraDir = Environment.getExternalStoragePublicDirectory("mdbs.cake5");
			dataExtraDir.mkdirs();

			strPath = dataExtraDir.getAbsolutePath();
		    strID   = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

		    // No phone number is read, so native code always receives null here.
		    strTel = null;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		/* Call JNI */
		JNIInit(strPath, strTel, strID);

		/* Check result */
		if (strPath != null)
		{
			// The result depends only on the path; a null ID still gives true.
			return true;
		}
		else
		{
			return false;
		}

	}

	private boolean requestPermission()
	{
		// Below API 23, permissions are granted at install, so no runtime check is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
	        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	        		== PackageManager.PERMISSION_GRANTED)
	        {
	            // Permission がすでに許可されていたら
	            // なにもしない(特に処理は書く必要なし)
	        }
	        else
	        {
	        	ActivityCompat.requestPermissions(mActivity,
	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    REQUEST_EXTNERAL_STORAGE);

	            // True means a request is pending. The user's answer arrives in the activity's
	            // onRequestPermissionsResult with this request code.
	            return true;
	        }
		}
        return false;
	}

    private Activity mActivity;

    public static final int REQUEST_EXTNERAL_STORAGE = 2001;

    native private void JNIInit(String strPath, String strTel, String strID);

}
