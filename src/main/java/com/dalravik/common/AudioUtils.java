/*
 * Static helpers for the audio app: locating frame headers in sample streams, formatting device
 * ids, dates and device or app info, and wrappers for logging, Handler messages, toasts and
 * sleeping. The logging wrappers, and the null-Handler notice in sendMessage, print only while
 * AudioConfigurations.isDebug() is true.
 */
package com.dalravik.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.ralvomex.jkjc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AudioUtils
{
	/**
	 * Finds a header of exactly seven 0xaa values followed by 0xab. An eighth 0xaa pushes the
	 * count to 8, so the next 0xab fails the match and resets the count. For example, seven 0xaa
	 * at indices 0..6, then 0xab, then 3 at index 8 gives start 0 and end 0+7+1+1+3+1 = 13. The
	 * value after 0xab is read as a length. If no header is found, start and end are not set here.
	 * If the length value lies past the array, only start is set. The computed end is not checked
	 * against the array length.
	 */
	public static CmdInfo getCmdInfo(short[] src)
	{
		CmdInfo cmdInfo = new CmdInfo();
		int startIndex = -1;
		int aaCount = 0;
		int length = src.length;
		for (int i = 0; i < length; i++)
		{
			if (src[i] == 0xaa)
			{
				aaCount ++;
			}
			else if ((src[i] == 0xab) && ((aaCount == 7)))
			{
				startIndex = i - 7;
				break;
			}
			else
			{
				aaCount = 0;
			}
		}
		
		if (startIndex != -1)
		{
			cmdInfo.start = startIndex;
			if (startIndex + 7 + 1 < length)
			{
				cmdInfo.end = startIndex + 7 + 1 + 1 + src[startIndex + 7 + 1] + 1;
			}
		}
		
		return cmdInfo;
	}
	
	public static String getAppVersionName(Context context)
	{
		String versionName = "";
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			versionName = packInfo.versionName;
			// Both a null and an empty versionName come back as "", the same result as when the
			// package lookup throws.
			if (versionName != null && versionName.length() > 0)
			{
				return versionName;
			}
			return "";
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	
	public static String getCurrentDate()
	{
		// A new formatter is built on every call, using the default locale and time zone.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf1.format(new Date(System.currentTimeMillis()));
	}
	
	public static String getCurrentTime()
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		return sdf1.format(new Date(System.currentTimeMillis()));
	}

	public static String getMobileTypeName()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getMobileInfo()
	{
		String mobileInfo = "";
		mobileInfo += "Mobile Type:" + android.os.Build.MODEL + "\n";
		mobileInfo += "Release Version:" + android.os.Build.VERSION.RELEASE
				+ "\n";
		return mobileInfo;
	}

	public static String getAppInfo(Context context)
	{
		String appInfo = "";
		appInfo += "App Name:"
				+ context.getApplicationInfo().loadLabel(context.getPackageManager()) + "\n";
		appInfo += "App Version:" + getAppVersionName(context) + "\n";
		return appInfo;
	}
	
	public static String getLocalClassName(Activity activity) {
		String localClassName = activity.getLocalClassName();
		// Drops every dotted prefix, keeping only the text after the last dot, e.g. "ui.main.Home"
		// becomes "Home".
		while (localClassName.indexOf(".") != -1) {
			localClassName = localClassName.substring(localClassName.indexOf(".") + 1);
		}
		return localClassName;
	}
	
	public static void printInfo(String tag, String s)
	{
		if (AudioConfigurations.isDebug())
			System.out.println(tag + ":: " + s);
	}
	
	public static void printLogInfo(String tag, String s) {
		if (AudioConfigurations.isDebug())
			Log.i(tag, s);
	}
	
	public static void printLogErr(String tag, String s) {
		if (AudioConfigurations.isDebug())
			Log.e(tag, s);
	}
	
	/**
	 * A String argument selects this overload rather than the Object one, and the two behave
	 * identically. The message is queued on the Handler's thread.
	 */
	public static void sendMessage(String tag, Handler handler, int msgId, int arg1, int arg2, String msgStr)
	{
		if (handler != null)
		{
			handler.obtainMessage(msgId, arg1, arg2, msgStr).sendToTarget();
		}
		else
		{
			printLogInfo(tag, "send msg failed: handler == null");
		}
	}
	
	public static void sendMessage(String tag, Handler handler, int msgId, int arg1, int arg2, Object obj)
	{
		if (handler != null)
		{
			handler.obtainMessage(msgId, arg1, arg2, obj).sendToTarget();
		}
		else
		{
			printLogInfo(tag, "send msg failed: handler == null");
		}
	}
	
	/*
	 * hint user with toast
	 */
	public static void showToast(Context context, String content) {
		// A null context is ignored silently, and the toast is centred on screen.
		if (context != null) {
			Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	// returns the index after a run of at least seven 0xaa followed by 0xab, or -1
	public static int findStartofFrame(List<Short> details) {
		if (details != null)
		{
			int aaCounts = 0;
			int size = details.size();
			for (int i = 0; i < size; i++) {
				if(details.get(i) == 0xaa) {
					aaCounts++;
				} else if (aaCounts >= 7 && details.get(i) == 0xab) {
					return i + 1;
				} else {
					aaCounts = 0;
				}
			}
		}			
		return -1;
	}
	
	public static String translateDeviceId(List<Short> details) {
		StringBuffer sb = new StringBuffer("");
		// Lists of any size other than six yield "". Numbers are appended without zero padding, so
		// 5,3,8,2,1,44 gives "205", then 3, 8 and 2 with separator characters, then 1*256+44 =
		// 300.
		if(details != null && details.size() == 6) {
			sb.append("20");
			sb.append(details.get(0));
			sb.append("年");
			sb.append(details.get(1));
			sb.append("月");
			sb.append(details.get(2));
			sb.append("日");
			sb.append(details.get(3));
			sb.append("批");
			sb.append(details.get(4)*256+details.get(5));
		}
		return sb.toString();
	}
	
	public static String translateDeviceId(short[] id) {
		StringBuffer sb = new StringBuffer("");
		if(id != null && id.length == 6) {
			sb.append("20");
			sb.append(id[0]);
			sb.append("年");
			sb.append(id[1]);
			sb.append("月");
			sb.append(id[2]);
			sb.append("日");
			sb.append(id[3]);
			sb.append("批");
			sb.append(id[4]*256+id[5]);
		}
		return sb.toString();
	}
	
	public static void sleepThread(long miniSecond) {
		try
		{
			Thread.sleep(miniSecond);
		}
		catch (InterruptedException e)
		{
			// The stack trace is printed and the interrupt is not re-raised. The thread's
			// interrupt flag stays cleared, and the method returns early.
			e.printStackTrace();
		}
	}
}
