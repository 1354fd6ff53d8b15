/*
 * Maps each reported rotation angle to one of four requested orientations and changes the request
 * only when it differs from the current one. The constructor's context is cast to Activity on
 * every callback, so it must be an Activity.
 */
package com.dordador.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.OrientationEventListener;

public class MyOrientationEventListener extends OrientationEventListener {
	
	Context ctx;
	String TAG = "yzd";

	public MyOrientationEventListener(Context context) {
		super(context);
		ctx = context;
	}
	public MyOrientationEventListener(Context context, int rate)
	{
		super(context, rate);
		ctx = context;

	}

	@Override
	public void onOrientationChanged(int rotation) {
		Activity activity = (Activity)ctx;
		
		// 根据角度，判断横竖屏状态
		int orientation = ctx.getResources().getConfiguration().orientation;// 获取屏幕状态
		// Upright means 0 to 44 or above 315. The exact boundaries 45, 135, 225 and 315 match no
		// branch, and neither does the -1 reported when the device lies flat.
		if (((rotation >= 0) && (rotation < 45)) || (rotation > 315)) {
			// This case is also skipped when the current configuration is already portrait, even
			// if another orientation was requested.
			if (orientation == Configuration.ORIENTATION_PORTRAIT || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// already portrait, nothing to do
			} else {
				Log.i(TAG,"竖屏");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
			}
		} else if ((rotation > 225) && (rotation < 315)) {
			// For example, rotation 270 lands here and requests landscape, while 90 lands in the
			// next branch and requests reverse landscape.
			Log.d(TAG, "横屏");
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制为横屏
			}
		} else if ((rotation > 45) && (rotation < 135)) {
			Log.d(TAG, "反向横屏");
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);// 强制为反向横屏
			}
		} else if ((rotation > 135) && (rotation < 225)) {
			Log.d(TAG, "反向竖屏");
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);// 强制为反向竖屏
			}
		}
		
	}
}
