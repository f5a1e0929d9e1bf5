/*
 * Posts a mission-check request built from device and app details and returns the server's parsed
 * reply. missionCheck builds a MissionData, whose constructor gathers a timestamp, the locale
 * country, an IPv4 address, a device ID and an MD5 key. Gson turns it into JSON, HttpRequestAsync
 * posts it, and the caller waits on get() for the Response. Interrupt and execution failures
 * become a Response with Code "-1".
 */
package com.quanemex;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.http.conn.util.InetAddressUtils;

public class QuanemexRequest
{
	private static String url = "https://api.mission-service.example/v2/api/Mission/MissionCheck";
	
	public static Response missionCheck(Context context, String strAdMissionID, String strMemo)
	{
		// Defaults dblDataNum to "0" and strDataVarChar to an empty string.
		return missionCheck(context, strAdMissionID, "0", "", strMemo);
	}
	
	public static Response missionCheck(Context context, String strAdMissionID, String dblDataNum, String strDataVarChar, String strMemo)
	{
		MissionData postData = new MissionData(context, strAdMissionID, dblDataNum, strDataVarChar, strMemo);
		HttpRequestAsync<Response> request = new HttpRequestAsync<Response>(Response.class, url, new Gson().toJson(postData), HttpRequestAsync.Method.POST);
		Response response;
		try
		{
			// get() holds the calling thread until the request's result is available.
			response = request.execute().get();
		}
		catch( InterruptedException e )
		{
			// Failures are turned into a Response carrying Code "-1" and the exception message
			// instead of being thrown.
			response = new Response();
			response.Code = "-1";
			response.Message = e.getMessage();
		}
		catch( ExecutionException e )
		{
			response = new Response();
			response.Code = "-1";
			response.Message = e.getMessage();
		}
		return response;
	}
	
	/**
	 * Gson uses these public field names as the JSON keys.
	 */
	private static class MissionData
	{
		public String strAdMissionID;
		public String dblDataNum;
		public String strDataVarChar;
		public long intTimestamp;
		public String strRegion;
		public String strMemo;
		public String strIPAddress;
		public String strDeviceID;
		public String strHashKey;
		
		public MissionData(Context context, String strAdMissionID, String dblDataNum, String strDataVarChar, String strMemo)
		{
			this.strAdMissionID = strAdMissionID;
			this.dblDataNum = dblDataNum;
			this.strDataVarChar = strDataVarChar;
			// Seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
			intTimestamp = getTimeStamp();
			strRegion = getRegion();
			this.strMemo = strMemo;
			strIPAddress = getIPAddress(true);
			strDeviceID = getDeviceID(context);
			// Must follow the strDeviceID assignment, since the key hashes the device ID, mission
			// ID and package name.
			strHashKey = MD5HashKey(strDeviceID + strAdMissionID + getPackageName(context));
		}

		String getRegion()
		{
			return Locale.getDefault().getCountry();
		}
		
		long getTimeStamp()
		{
			return System.currentTimeMillis() / 1000;
		}
		
		String getIPAddress(boolean useIPv4)
		{
			try
			{
				// Returns the first non-loopback address of the requested family in enumeration
				// order; no match or any exception gives an empty string.
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces)
				{
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs)
					{
						if (!addr.isLoopbackAddress())
						{
							String sAddr = addr.getHostAddress().toUpperCase();
							boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
							if (useIPv4)
							{
								if (isIPv4)
								{
									return sAddr;
								}
							}
							else
							{
								if (!isIPv4)
								{
									// drop the IPv6 zone suffix
									int delim = sAddr.indexOf('%');
									return delim < 0 ? sAddr : sAddr.substring(0, delim);
								}
							}
						}
					}
				}
			}
			catch (Exception ex)
			{
			}
			return "";
		}
		
		String getDeviceID(Context context)
		{
			// The telephony device ID is used only when ANDROID_ID is null or whitespace.
			String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (isNullOrBlank(androidID))
			{
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				androidID = telephonyManager.getDeviceId();
			}
			return androidID;
		}
		
		boolean isNullOrBlank(String param)
		{
			return param == null || param.trim().length() == 0;
		}

		String getPackageName(Context context)
		{
			return context.getApplicationContext().getPackageName();
		}

		String MD5HashKey(String hashKey)
		{
			try
			{
		        byte[] bytesOfMessage = hashKey.getBytes("UTF-8");
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        // Signum 1 makes the digest a positive number; toString(16) drops leading zeros,
		        // so a digest starting 0x0A yields 31 digits and the loop adds one "0".
		        String hashtext = new BigInteger(1, md.digest(bytesOfMessage)).toString(16);
		        while (hashtext.length() < 32)
		        {
		        	hashtext = "0" + hashtext;
		        }
		        return hashtext;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Reached only if hashing throws, leaving strHashKey null.
			return null;
		}
	}
}
