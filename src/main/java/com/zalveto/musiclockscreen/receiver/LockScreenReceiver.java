/*
 * Broadcast hooks for the lock screen: each override supplies an app-specific setting or class to
 * the shared base receiver. Stored flags and delays are read through HelperClass using
 * string-resource keys. The lock activity is brought forward only when it has recorded a task id.
 */
package com.zalveto.musiclockscreen.receiver;

import android.app.ActivityManager;
import android.content.Context;

import com.zalveto.baselockscreen.BaseLockScreenReceiver;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.LockService;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.activities.LockScreenActivity;

public class LockScreenReceiver extends BaseLockScreenReceiver {
	private static long startTime = 0; 
	
	@Override
	public void startService(Context context) {
		boolean toStartActivity = HelperClass
				.readBooleanFromFile(R.string.FileValueStartOnBoot);
		// The stored start-on-boot flag is passed in negated form.
		startService(context, !toStartActivity);
	}

	@Override
	public void startLockActivity(Context context) {
		// -1 means no lock task is recorded, and then nothing is done here.
		if (LockScreenActivity.taskId != -1) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Brings the existing lock screen task to the front instead of creating a new one.
			activityManager.moveTaskToFront(LockScreenActivity.taskId, 0);
		}
	}

	@Override
	public int getDelayLockTime() {
		// Returns the stored automatic lock delay as is; this class does not convert its unit.
		return HelperClass
				.readIntFromFile(R.string.FileValueAutomaticallyDelayLock);
	}

	@Override
	public Class<?> getServiceClass() {
		return LockService.class;
	}

	@Override
	public Class<?> getLockActivityClass() {
		return LockScreenActivity.class;
	}
}
