/*
 * Exposes notifications and device data to the app's native layer. The constructor stores the
 * activity, runs the native JNIInit hook and asks for the phone-state permission. Notification
 * calls then delegate to AlarmReceiver with the app name as title. The device methods read the
 * model, the kernel version, a device identifier and the subscriber ID, which can be DES-encrypted
 * and hex-encoded.
 */
package com.talrevex.cake5app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppNotifProxy
{
	public static final int REQUEST_PHONE_STATE = 2002;

    private Activity mActivity;

	public AppNotifProxy(Activity activity)
	{
		mActivity = activity;
        JNIInit();
		requestPermission();
    }
	
	/* notifications */ 
	public void show(int id, String text)
	{
		String title = mActivity.getString(R.string.app_name);
		String ticker = title + ": " + text;
		AlarmReceiver.showNotification(mActivity, id, title, text, ticker);
	}
	
	/**
	 * month follows Calendar's zero-based numbering, so 0 is January, and all fields are read in
	 * the device's default time zone.
	 */
	public void schedule(int id, String text, int year, int month, int day, 
	                     int hour, int minutes, int seconds) {
		Calendar date = Calendar.getInstance();
		date.getTimeInMillis();
		date.set(year, month, day, hour, minutes, seconds);
		AlarmReceiver.scheduleNotification(mActivity, id, text, date);
	}
	
	public void cancel(int id) {
		AlarmReceiver.cancelNotification(mActivity, id);
	}

    /* notifications admin */
    private native void JNIInit();

	/* device data */
	public String getDeviceName() {
		return Build.MODEL;
	}
	
	public String getOSVersion() {
		return System.getProperty("os.version");
	}
	
	/**
	 * Prefers ANDROID_ID and falls back to the Wi-Fi MAC address only when that is null; either
	 * value is printed to standard output.
	 */
	public String getDeviceToken() {
		String androidId = 
				Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		if (androidId == null) {
			WifiManager wifiMan = (WifiManager) mActivity.getApplicationContext()
			     .getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			System.out.println("MAC address=" + macAddr);
			return macAddr;
		}
		
		System.out.println("AndroidId=" + androidId);
		return androidId;
	}
	
	/**
	 * Returns null when the phone-state permission is missing, when no subscriber ID is available
	 * or when encryption fails; with a null or empty key the raw ID is returned.
	 */
	public String getIMSI(String key) {
		String imsi = null;
		try {
			TelephonyManager tm = 
					(TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			if (imsi != null && key != null && key.length() != 0) {
				try {
					imsi = encryptDES(imsi, key);
				} catch (Exception e) {
					e.printStackTrace();
					imsi = null;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} 
		return imsi;
	}
	/**
	 * Key and input are turned into bytes with the platform default charset, and any key or cipher
	 * error is thrown to the caller.
	 */
	public static String encryptDES(String input, String key) throws Exception {
	      SecretKeySpec skeyspec=new SecretKeySpec(key.getBytes(), "DES");
	      Cipher cipher=Cipher.getInstance("DES/ECB/PKCS5Padding");
	      cipher.init(Cipher.ENCRYPT_MODE, skeyspec);
	      byte[] encryptedBytes=cipher.doFinal(input.getBytes());
	      return bytesToHex(encryptedBytes);
	}

	final protected static char[] hexArray = "0123456789abcdef".toCharArray();
	/**
	 * Writes two lowercase hex digits per byte, high nibble first; for example, byte -1 masks to
	 * 255 and gives ff, byte 0x3A gives 3a, and an empty array gives an empty string.
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	/**
	 * Returns true only when a request was launched, which happens on Android 6.0 or later when
	 * the permission is not yet granted; the answer arrives at the activity tagged with
	 * REQUEST_PHONE_STATE.
	 */
	private boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mActivity,
                    android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(mActivity,
                        new String[] {android.Manifest.permission.READ_PHONE_STATE},
                        REQUEST_PHONE_STATE);
                return true;
            }
        }
        return false;
    }
}
