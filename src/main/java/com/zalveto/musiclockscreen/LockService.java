/*
 * Supplies the app-specific pieces that BaseService declares: the notification's icons, ticker and
 * text, a tap target that opens SettingActivity, and whether to run at all, read from the stored
 * start-service flag. It also registers LockScreenReceiver for screen-on, screen-off and boot
 * broadcasts, and starts LockScreenActivity when asked.
 */
package com.zalveto.musiclockscreen;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalveto.baselockscreen.BaseService;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.activities.LockScreenActivity;
import com.zalveto.musiclockscreen.activities.SettingActivity;
import com.zalveto.musiclockscreen.receiver.LockScreenReceiver;

public class LockService extends BaseService {

	@Override
	protected PendingIntent buildLaunchIntent() {
		Intent intent = new Intent(getApplicationContext(),SettingActivity.class);
		// FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent with request code 0 and
		// refreshes its extras instead of creating another.
		return PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void setReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_BOOT_COMPLETED);
	    mReceiver = new LockScreenReceiver();
	    registerReceiver(mReceiver, filter);
	}

	@Override
	public void startService() {
		startService(new Intent(this, LockService.class));
	}

	@Override
	protected boolean toStartService() {
		return HelperClass.readBooleanFromFile(R.string.FileValueStartService);
	}

	@Override
	protected int getSmallIcon() {
		return R.drawable.ic_stat_notify_logo;
	}

	@Override
	protected int getLargeIcon() {
		return R.drawable.ic_launcher_logo;
	}

	@Override
	protected String getTicker() {
		return "Music Lock Started";
	}

	@Override
	protected String getContentText() {
		return getString(R.string.touchToOpen);
	}

	@Override
	protected String getAppName() {
		return getString(R.string.app_name);
	}

	@Override
	public void startLockActivity() {
		Intent activity = new Intent(this, LockScreenActivity.class);
    	// A Service has no task of its own, so starting an activity from it needs
    	// FLAG_ACTIVITY_NEW_TASK.
    	activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(activity);
	}

}
