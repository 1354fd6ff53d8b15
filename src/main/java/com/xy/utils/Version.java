/*
 * Reads the running app's version name from its own package info. Returns an empty string when the
 * name is null or empty or when the lookup throws, logging the exception under the tag
 * VersionInfo.
 */
package com.xy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class Version {

	// 得到当前应用程序版本
	public static String getAppVersionName(Context context){
		String versionName ="";
		try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                    return "";
            }
		}catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

}
